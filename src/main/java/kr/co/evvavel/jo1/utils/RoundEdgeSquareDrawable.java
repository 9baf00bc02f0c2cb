package kr.co.evvavel.jo1.utils;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * RoundEdgeSquareDrawable
 *
 */
public class RoundEdgeSquareDrawable extends Drawable {

    public static final int SIDES = 6;

    /**
     * RoundEdgeSquare path that is drawn
     */
    private Path roundedgesqure = new Path();

    /**
     * Reused for each shape build to avoid allocating a path per bounds change.
     */
    private Path temporal = new Path();

    /**
     * Fill paint
     */
    private Paint paint;

    /**
     * @param color the color of the square to be filled
     */
    public RoundEdgeSquareDrawable(int color) {
        super();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // Even-odd fill leaves overlapping regions of the path unpainted.
        roundedgesqure.setFillType(Path.FillType.EVEN_ODD);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(roundedgesqure, paint);
    }

    @Override
    public void setAlpha(int i) {
        paint.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Anti-aliased rounded edges leave some pixels partly transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The path depends on the bounds, so rebuild it and request a redraw.
        computeHex(bounds);
        invalidateSelf();
    }

    /**
     *Set up the path of the square
     * to be drawn
     *
     * @param bounds The bounds of the drawable.
     */
    public void computeHex(Rect bounds) {
        int width = bounds.width();
        int height = bounds.height();
        int size = Math.min(width, height);
        // Center of the bounds; left 10 with width 200 gives 110.
        int xPt = bounds.left + (width / 2);
        int yPt = bounds.top + (height / 2);

        // establish square path
        roundedgesqure.reset();

        roundedgesqure.addPath(createRoundEdgeSquare(size, xPt, yPt));
    }

    /**
     * A square as large as the smaller side of the bounds, centred on (midX, midY), with corner
     * radius 100.
     *
     * @param radius Size of the bounds
     * @param midX   Center x coordinate.
     * @param midY   Center y coordinate.
     * @return the square path
     */
    private Path createRoundEdgeSquare(int radius, int midX, int midY) {
        radius = radius / 2;

        RectF rect = new RectF(midX - radius, midY - radius, midX + radius, midY + radius);

        temporal.reset();
        // addRoundRect starts its own closed contour, so this start point does not move the shape.
        temporal.moveTo(midX, midY);
        temporal.addRoundRect(rect, 100, 100, Path.Direction.CW);
        temporal.close();

        // The shared scratch path is returned; addPath copies its contours before the next reset.
        return temporal;
    }

}
