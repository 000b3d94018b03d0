/*
 * A seek bar whose thumb also works as a play/pause button. A touch that lands on the thumb,
 * widened by 50 pixels on each side, starts a thumb press. Small moves during the press are
 * swallowed, and a lift while it still counts as a press flips the playing flag, swaps the icon
 * and reports onThumbClicked. A wider move turns the press into an ordinary drag, and a lift off
 * the thumb lets the base seek bar apply the position before reporting seekTo. Each thumb swap
 * re-reads getThumb() into the cached thumb used for hit testing.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Views;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

public class AudioPlayer extends AppCompatSeekBar {
    private static final String TAG = "AudioPlayer";

    /**
     * Set in init to twice the system touch slop. It is the horizontal distance a thumb press may
     * drift before it becomes a drag.
     */
    private int scaledTouchSlop = 0;
    private float initTouchX = 0;
    private Drawable thumb;
    private boolean thumbPressed = false;
    private CustomSeekBarTouchListener listener;
    /**
     * Starts true. When true the thumb shows the pause icon, and when false it shows the play
     * icon.
     */
    private boolean thumbAudioPlayerIsPlaying = true;

    public AudioPlayer(Context context) {
        super(context);
        init(context);
    }

    public AudioPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudioPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setListener(CustomSeekBarTouchListener listener) {
        this.listener = listener;
    }

    public void setToStart() {
        thumbAudioPlayerIsPlaying = true;
        setProgress(0);
        setThumb(getResources().getDrawable(R.drawable.pause_circle));
        // Re-caches the new drawable so the next ACTION_DOWN tests against its bounds.
        thumb = getThumb();
    }

    private void init(Context context) {
        // For example, a system slop of 8 px lets a thumb press move up to 16 px.
        scaledTouchSlop = (ViewConfiguration.get(context).getScaledTouchSlop() * 2);
        thumb = this.getThumb();
    }

    public void stopThumbImage() {
        setProgress(0);
        thumbAudioPlayerIsPlaying = false;
        setThumb(getResources().getDrawable(R.drawable.play_circle));
        thumb = this.getThumb();
    }

    /**
     * Resets progress and the flag but, unlike stopThumbImage, keeps the current icon.
     */
    public void stopState() {
        setProgress(0);
        thumbAudioPlayerIsPlaying = false;
    }

    public void changeImageToStopped() {
        thumbAudioPlayerIsPlaying = false;
        setThumb(getResources().getDrawable(R.drawable.play_circle));
        thumb = this.getThumb();
    }

    public void changeImageToActive() {
        thumbAudioPlayerIsPlaying = true;
        setThumb(getResources().getDrawable(R.drawable.pause_circle));
        thumb = this.getThumb();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (thumb != null) {
                    // The hit area is the thumb bounds grown by 50 px per side. A 40-wide thumb at
                    // left 100 accepts x from 50 to 190.
                    RectF touchBounds = new RectF(thumb.getBounds());
                    touchBounds.left -= 50;
                    touchBounds.top -= 50;
                    touchBounds.right += 50;
                    touchBounds.bottom += 50;
                    Log.d(TAG, touchBounds.left + " " + touchBounds.top + " " + touchBounds.right + " " + touchBounds.bottom);
                    Log.d(TAG, event.getX() + " " + event.getY());

                    thumbPressed = touchBounds.contains(event.getX(), event.getY());

                    if (thumbPressed) {
                        initTouchX = event.getX();
                        // Returns without calling super, so the base seek bar does not get this
                        // down and does not move progress to the touch point.
                        return true;
                    }
                }

                break;

            case MotionEvent.ACTION_MOVE:
                if (listener != null) {
                    // Fires on every move, thumb press or not, before the slop check.
                    listener.onProgressChanged(getProgress());
                }

                if (thumbPressed) {
                    // With a slop of 16 and a down at x=120, a move to 130 is swallowed, while a
                    // move to 140 (distance 20) ends the press and becomes a drag.
                    if (Math.abs(initTouchX - event.getX()) > scaledTouchSlop) {
                        initTouchX = 0;
                        thumbPressed = false;
                        // From here on the base seek bar handles the gesture, and the lift takes
                        // the non-thumb branch.
                        return super.onTouchEvent(event);
                    } else {
                        Log.d("Thumb", "move blocked");
                        return true;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                Log.d(TAG, "ACTION_UP thumbPressed: " + thumbPressed);
                if (thumbPressed) {
                    if (listener != null) {
                        // The flag flips only when a listener is set. Without one, the icon below
                        // is re-applied from the unchanged flag.
                        thumbAudioPlayerIsPlaying = !thumbAudioPlayerIsPlaying;
                        listener.onThumbClicked(thumbAudioPlayerIsPlaying);
                    }

                    if (thumbAudioPlayerIsPlaying) {
                        setThumb(getResources().getDrawable(R.drawable.pause_circle));
                    } else {
                        setThumb(getResources().getDrawable(R.drawable.play_circle));
                    }

                    thumb = this.getThumb();

                    thumbPressed = false;
                    return true;
                } else // IF WE DONT TOUCH THUMB JUST CHECK OUT WHERE THE USER HAS STOPPED THE TOUCH
                {
                    if (listener != null) {
                        // Super handles the lift first, so getProgress reflects where the finger
                        // stopped before seekTo reports it.
                        super.onTouchEvent(event);
                        listener.seekTo(getProgress(), thumbAudioPlayerIsPlaying);
                        return true;
                    }
                }
                break;
        }

        // Reached for unhandled actions and for lifts when no listener is set.
        return super.onTouchEvent(event);
    }

    public interface CustomSeekBarTouchListener {
        void onProgressChanged(int progress);

        void onThumbClicked(boolean active);

        void seekTo(int progress, boolean audioIsMoving);
    }
}
