/*
 * Plain audio player that uses the default player layout and the base class's circle icons.
 * newInstance stores the resource and the autoplay flag before the view exists, as the base class
 * requires.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragments;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

public class DefaultAudioFragment extends BaseAudioFragment {
    private static final String TAG = "DefaultAudioFragment";

    public static DefaultAudioFragment newInstance(int audioRes, boolean autoplay) {
        DefaultAudioFragment defaultAudioFragment = new DefaultAudioFragment();
        defaultAudioFragment.loadAudio(audioRes, autoplay);
        return defaultAudioFragment;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_audio_player;
    }
}
