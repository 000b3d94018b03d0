package dorbevio.turizmo.rinkodara.com.turizmogidas.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root of a game carousel page. Its children are drawn scaled about the centre by the scale the
 * pager sets while swiping; layout and touch areas keep their unscaled size.
 */
public class CarouselLinearLayout extends LinearLayout {
    private float scale = 1f;

    public CarouselLinearLayout(Context context) {
        super(context);
    }

    public CarouselLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Same factor on both axes, e.g. 1.8 draws the page 80% larger.
     */
    public void setScaleBoth(float scale) {
        this.scale = scale;
        this.invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.scale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
