/*
 * An image view whose drawing is clipped to a rounded rectangle covering the whole view, with
 * corners of radius 5 px.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class RoundRectCornerImageView extends AppCompatImageView {
    /**
     * The corner radius in pixels, used for both the x and y radius.
     */
    private float radius = 5.0f;
    private Path path;
    private RectF rect;

    public RoundRectCornerImageView(Context context) {
        super(context);
        init();
    }

    public RoundRectCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundRectCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Created on the first draw and set to the current size on each draw.
        if (rect == null)
            rect = new RectF();
        rect.set(0, 0, this.getWidth(), this.getHeight());
        // The path is rebuilt on each draw from the rect.
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // The clip is applied before super.onDraw, so the image is painted only inside the rounded
        // path.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
