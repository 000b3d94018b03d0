/*
 * Audio player variant with the question layout, using arrow and pause icons in place of the base
 * circles. As with the default player, newInstance must be used so that loadAudio runs before
 * onCreateView binds the service.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragments;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

public class QuestionAudioFragment extends BaseAudioFragment {
    private static final String TAG = "QuestionAudioFragment";

    public static QuestionAudioFragment newInstance(int audioRes, boolean autoplay) {
        QuestionAudioFragment questionAudioFragment = new QuestionAudioFragment();
        questionAudioFragment.loadAudio(audioRes, autoplay);
        return questionAudioFragment;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.question_audio_player;
    }

    @Override
    protected int getPlayIcon() {
        return R.drawable.ic_play_arrow_black_24dp;
    };

    @Override
    protected int getPauseIcon() {
        return R.drawable.ic_pause_black_24dp;
    }


}
