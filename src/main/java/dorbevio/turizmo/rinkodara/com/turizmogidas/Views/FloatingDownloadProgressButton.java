/*
 * A round compound button that shows either an icon or a download progress bar. The constructor
 * inflates its layout into itself and reads the oval and progress-background colors from styled
 * attributes. It tints the oval, colors the progress bar's background layer, and starts in the
 * download state. setState switches the icon and bar visibility and records the state. onClick
 * dispatches on that recorded state, calling download() or play() on the single registered
 * listener, while callers feed setDownloadProgress during a download.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

public class FloatingDownloadProgressButton extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = FloatingDownloadProgressButton.class.getSimpleName();
    private ImageView mPlayDownloadImageView;
    private ProgressBar mProgressBar;

    public static final int STATE_DOWNLOAD = 1;
    public static final int STATE_DOWNLOAD_IN_PROGRESS = 2;
    public static final int STATE_PLAY = 3;
    /**
     * Read by onClick to decide which listener method a tap triggers.
     */
    private int currentState = STATE_DOWNLOAD;


    private int mOvalColor;
    private int mProgressBgColor;


    private static final int DEFAULT_OVAL_BG_COLOR = Color.BLACK;
    private static final int DEFAULT_PROGRESS_COLOR = Color.WHITE;
    /**
     * Color.alpha(0) is 0, which as a color int is fully transparent.
     */
    private static final int DEFAULT_PROGRESS_BG_COLOR = Color.alpha(0);

    private onClickListener listener = null;

    public FloatingDownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d(TAG, "(Context context, @Nullable AttributeSet attrs)");

        // With attachToRoot true the returned root is this view, so the click listener covers the
        // whole button.
        View root = LayoutInflater.from(context).inflate(R.layout.floating_download_progress_view, this, true);
        root.setFocusable(true);
        root.setOnClickListener(this);
        mPlayDownloadImageView = root.findViewById(R.id.floatingButtonPlayDownload);
        mProgressBar = root.findViewById(R.id.floatingButtonProgressBar);

        // define colors
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FloatingDownloadProgressButton, 0, 0);

        try {
            // Background on initial/download state
            mOvalColor = a.getColor(R.styleable.FloatingDownloadProgressButton_fdpb_ovalColor, DEFAULT_OVAL_BG_COLOR);
            mProgressBgColor = a.getColor(R.styleable.FloatingDownloadProgressButton_fdpb_progressBgColor, DEFAULT_PROGRESS_BG_COLOR);
            a.getColor(R.styleable.FloatingDownloadProgressButton_fdpb_progressColor, DEFAULT_PROGRESS_COLOR);
            Log.d(TAG, "colors received mOvalColor: " + mOvalColor);

        } finally {
            // Recycled in finally so the TypedArray is released even if reading a color throws.
            a.recycle();
        }

        root.findViewById(R.id.oval).setBackgroundTintList(ColorStateList.valueOf(mOvalColor));

        Log.d(TAG, "po oval");
        // The casts require the progress drawable to be a LayerDrawable whose layer with id
        // background is a GradientDrawable. Any other drawable throws ClassCastException here.
        LayerDrawable layerDrawable = (LayerDrawable) mProgressBar.getProgressDrawable();
        // progress background
        GradientDrawable background = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.background);
        background.setColor(mProgressBgColor);

        setState(STATE_DOWNLOAD);
    }

    /**
     * A value other than the three constants is stored but changes no view, and onClick then
     * ignores taps.
     */
    public void setState(int state) {
        currentState = state;
        Log.d(TAG, "setState()");
        switch (state) {
            case STATE_DOWNLOAD:
                mPlayDownloadImageView.setVisibility(VISIBLE);
                mPlayDownloadImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_download));
                mProgressBar.setVisibility(GONE);
                break;
            case STATE_DOWNLOAD_IN_PROGRESS:
                // Zeroed on entry so each new download starts from an empty bar.
                resetProgressBar();
                mPlayDownloadImageView.setVisibility(GONE);
                mProgressBar.setVisibility(VISIBLE);
                break;
            case STATE_PLAY:
                mPlayDownloadImageView.setVisibility(VISIBLE);
                mPlayDownloadImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_arrow_black_24dp));
                mProgressBar.setVisibility(GONE);
                break;
        }
    }

    public void setDownloadProgress(int progress) {
        Log.d(TAG, "setDownloadProgress(): " + progress);
        // The animated overload is used only on N_MR1 and newer, and older releases set the value
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            Log.d(TAG, "setProgress(progress, true);");
            mProgressBar.setProgress(progress, true);
        } else {
            Log.d(TAG, "setProgress(progress);");
            mProgressBar.setProgress(progress);
        }
    }

    private void resetProgressBar() {
        mProgressBar.setProgress(0);
    }

    @Override
    public void onClick(View v) {
        if (listener == null)
            return;

        // STATE_DOWNLOAD_IN_PROGRESS has no case, so taps during a download do nothing.
        switch (currentState) {
            case STATE_DOWNLOAD:
                listener.download();
                break;
            case STATE_PLAY:
                listener.play();
        }
    }

    /**
     * Holds one listener, and a later call replaces the earlier one.
     */
    public void addOnClickListener(onClickListener listener) {
        this.listener = listener;
    }

    public interface onClickListener {
        void download();

        void play();
    }

}
