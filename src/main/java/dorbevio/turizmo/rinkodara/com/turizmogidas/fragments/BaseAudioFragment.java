/*
 * Shows a player for one raw audio resource: a play/pause image, a seek bar and an optional time
 * label, all driven by an AudioService bound from the host activity. A subclass supplies the
 * layout and may swap the icons, and a factory calls loadAudio before the fragment is shown.
 * onCreateView wires the views and binds the service with the resource id. Once connected, the
 * fragment registers prepare and finish callbacks and starts a Handler loop that refreshes the
 * position every 200 ms. Clicks and seek-bar releases go to the service, and onDestroy stops the
 * loop and unbinds.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.servises.AudioService;

import java.util.concurrent.TimeUnit;

public abstract class BaseAudioFragment extends Fragment {
    	private static final String TAG = BaseAudioFragment.class.getSimpleName();
    	private static final String TAG_SERVICE = "BaseAudioSERVICE";

        public static final String AUTOPLAY = "autoplay";

        /**
         * Icon states passed to updatePlayPauseIcon: PP_PLAY shows the play icon while idle or
         * paused, and PP_PAUSE shows the pause icon while playing. PP_REPEAT has no case there and
         * only logs an error.
         */
        protected static final int PP_PLAY = 1;
        protected static final int PP_PAUSE = 2;
        protected static final int PP_REPEAT = 3;

        /**
         * Label shown after the slash in the time text until setTotalDuration receives a positive
         * duration.
         */
        protected String totalDurationString = "----";

        protected AudioService audioService;
        protected boolean autoPlay;
        /**
         * Raw resource id set by loadAudio. A value of 0 or below makes onCreateView skip binding,
         * so the player stays inert.
         */
        protected int audioResId = 0;
        protected int callerSequence = -1;
        protected ImageView xmlAudioPlayPauseImg;
        protected SeekBar xmlAudioSeekBar;
        protected TextView xmlAudioProgressTextView;
        /**
         * isPrepared makes the onPrepared work run once per fragment. isBound records whether
         * bindService succeeded, so onDestroy unbinds only in that case.
         */
        private boolean isPrepared = false;
        private boolean isBound = false;

        Context context;
        protected View view;
        private AudioStatusListener statusListener = null;
        /**
         * The Handler is tied to the thread that creates the fragment, so mUpdateUI runs there and
         * may touch views. mHandlerStop ends the loop at its next tick.
         */
        private final Handler mHandler = new Handler();
        private boolean mHandlerStop = false;

        public interface AudioStatusListener{
                void onFinished();
        }

        protected abstract int getLayoutID();

        /**
         * Only stores the values. Nothing is loaded until onCreateView binds the service, so this
         * must be called before the view is created, as both factories do.
         */
        protected void loadAudio(int audioResId, boolean autoplay) {
            autoPlay = autoplay;
            this.audioResId = audioResId;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // Without an activity there is nothing to bind the service to, so no view is built.
            if (getActivity() == null){
                return null;
            }

            Log.d(TAG, "onCreateView(). Sequence: " + this.callerSequence);

            view = inflater.inflate(getLayoutID(), container, false);

            // The seek bar and the play/pause image are used without null checks, so every
            // subclass layout must contain them. The progress text view may be absent.
            xmlAudioSeekBar = view.findViewById(R.id.audio_player);
            xmlAudioSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener());
            xmlAudioSeekBar.setPadding(0,0,0,0);
            xmlAudioPlayPauseImg = view.findViewById(R.id.play_pause_img);
            xmlAudioProgressTextView = view.findViewById(R.id.time_progress);
            xmlAudioPlayPauseImg.setOnClickListener(new OnClickPlayPauseListener());

            Log.d(TAG, "audio_res_id: " + audioResId);
            Log.d(TAG, "autoPlay: " + autoPlay);

            // With no valid resource the view is returned unbound, so audioService stays null and
            // the click and seek listeners do nothing.
            if (audioResId <= 0){
                Log.e(TAG, "FAILED LOADING AUDIO FILE");
                onStop();

                return view;
            }

            // initial icon state
            updatePlayPauseIcon(PP_PLAY);

            // Start audio service and bind to it to handle player commands
            Intent intent = new Intent(getActivity(), AudioService.class);
            // AudioService reads the resource id from this extra. BIND_AUTO_CREATE creates the
            // service if it is not running.
            intent.putExtra(AudioService.AUDIO_RES_ID, audioResId);
            isBound = getActivity().bindService(intent, mServerConn, Context.BIND_AUTO_CREATE);

            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            Log.d(TAG, "onActivityCreated()");
        }

        /**
         * The connection callbacks arrive after bindService returns. audioService is null until
         * then, and again after the service disconnects.
         */
        protected ServiceConnection mServerConn = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                        Log.d(TAG, "onServiceConnected()");
                        // The binder is the service's local MyBinder, so the service object can be
                        // called directly.
                        audioService = ((AudioService.MyBinder) binder).getService();

                        audioService.setOnPreparedListener(new AudioService.OnPreparedListener() {
                                @Override
                                public void onPrepared() {
                                        Log.d(TAG, "onPrepared()");
                                        // Guards against a second onPrepared, so the duration is
                                        // not reset and autoplay does not restart playback.
                                        if (isPrepared) return;
                                        isPrepared = true;

                                        // The duration in milliseconds also becomes the seek bar
                                        // maximum, so seek bar progress and service positions
                                        // share the same units.
                                        setTotalDuration(audioService.getDuration());
                                        updateAudioSheetInfo(0);

                                        if (autoPlay){
                                            startPlaying();
                                        }
                                }
                                @Override
                                public void onFinished() {
                                        // The external listener is told first; then the view
                                        // rewinds to 00:00 and shows the play icon again.
                                        Log.d(TAG, "onFinished()");
                                        if (statusListener != null) {
                                            statusListener.onFinished();
                                        }

                                        updateAudioSheetInfo(0);
                                        updatePlayPauseIcon(PP_PLAY);
                                }
                        });

                        // start updating info in layout
                        mHandler.postDelayed(mUpdateUI, 1500);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                        // Clearing the reference makes the click and seek listeners ignore input
                        // until a new connection arrives.
                        Log.d(TAG_SERVICE, "onServiceDisconnected");
                        audioService = null;
                }
        };

        /**
         * Expects a connected service. It is reached only from onPrepared and from the click
         * listener after its null check.
         */
        protected void startPlaying(){
                Log.d(TAG, "startPlaying()");
                audioService.startPlay();
                updatePlayPauseIcon(PP_PAUSE);
        }

        protected void pausePlaying(){
                Log.d(TAG, "pausePlaying()");
                audioService.pausePlay();
                updatePlayPauseIcon(PP_PLAY);
        }

    /**
     * Formats a millisecond position as mm:ss plus the total label, and moves the seek bar there.
     * The seconds are the total seconds minus the whole minutes' worth: 125000 ms gives 2 minutes
     * and 125 - 120 = 5 seconds, shown as 02:05 / 03:30 for a 210000 ms track.
     */
    protected void updateAudioSheetInfo(int position){

            String timeProgress = String.format("%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(position),
                            TimeUnit.MILLISECONDS.toSeconds(position) -
                                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(position))
            );

            timeProgress = timeProgress + " / " + this.totalDurationString;

            // the progress view may be missing
            if (xmlAudioProgressTextView != null){
                xmlAudioProgressTextView.setText(timeProgress);
            }

            xmlAudioSeekBar.setProgress(position);
    }


    protected void setTotalDuration(int duration){
            Log.d(TAG, "setTotalDuration(): " + duration);

            // Non-positive durations are ignored, which leaves "----" and the seek bar's previous
            // maximum.
            if (duration <= 0){
                    return;
            }

            totalDurationString = String.format("%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(duration),
                            TimeUnit.MILLISECONDS.toSeconds(duration) -
                                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
            );

            xmlAudioSeekBar.setMax(duration);
    }

    /**
     * Icons come from getPlayIcon and getPauseIcon, so subclasses can restyle the button without
     * changing this switch.
     */
    protected void updatePlayPauseIcon(int state){
            Log.d(TAG,"updatePlayPauseIcon: " + state);

            switch (state){
                case PP_PLAY:
                    xmlAudioPlayPauseImg.setImageResource(getPlayIcon());
                    break;
                case PP_PAUSE:
                    xmlAudioPlayPauseImg.setImageResource(getPauseIcon());
                    break;
                default:
                    Log.d(TAG,"ERROR: unknown state: " + state);
                    break;
            }
    }

    protected int getPlayIcon(){
        return R.drawable.play_circle;
    }
    protected int getPauseIcon(){
        return R.drawable.pause_circle;
    }

    /**
     * Toggles by asking the service whether it is playing instead of tracking that here, so the
     * button follows the service's real state.
     */
    public class OnClickPlayPauseListener implements android.view.View.OnClickListener {
        public OnClickPlayPauseListener(){
        }

        @Override
        public void onClick(View v){
            Log.d(TAG, "onClickAudioPauseListener -> onCLICK");

            // Does nothing until the service is connected, and with no audio loaded it never is.
            if (audioService == null) return;
            if (audioService.isPlaying()){
                Log.d(TAG, "was isPlaying=true, now making it to Pause");
                pausePlaying();
            }else{
                Log.d(TAG, "was isPlaying=false, now making it to Play");
                startPlaying();
            }
        }
    }

    public class OnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            Log.d(TAG, "OnSeekBarChangeListener -> onStopTrackingTouch()");

            // Playback seeks only when the user releases the thumb. Dragging alone does not move
            // playback, and nothing seeks before the service is connected.
            if (audioService == null) return;
            // Progress is in milliseconds because setTotalDuration set the maximum to the
            // duration, so it passes straight to jumpTo.
            audioService.jumpTo(seekBar.getProgress());
            // Refreshes the label at once rather than waiting for the next 200 ms tick.
            updateAudioSheetInfo(seekBar.getProgress());
        }
    }

        /**
         * Self-rescheduling loop: each run shows the service's current position and posts itself
         * again 200 ms later, until onDestroy sets mHandlerStop. It is first posted 1.5 s after
         * the connection is made.
         */
        private final Runnable mUpdateUI = new Runnable() {
                @Override
                public void run() {
                        if (!mHandlerStop) {
                                updateAudioSheetInfo(audioService.getCurrentPosition());
                                mHandler.postDelayed(mUpdateUI, 200);
                        }
                }
        };

        @Override
        public void onAttach(Context context) {
                super.onAttach(context);
                this.context = context;
        }


	/**
	 * Only one listener is kept. A later call replaces the earlier one, and null turns the
	 * callback off.
	 */
	public void setOnAudioCompleteListener(AudioStatusListener statusListener) {
		this.statusListener = statusListener;
	}

	@Override
        public void onDestroy() {
                super.onDestroy();
                Log.d(TAG, "onDestroy()");
                // Stops mUpdateUI at its next run. A run already posted still fires once but does
                // nothing.
                mHandlerStop = true;
                // Unbinds also before the connection arrives, or a player replaced at once keeps
                // the service bound and the next player gets this file.
                if (isBound){
                        getActivity().unbindService(mServerConn);
                }
        }
}
