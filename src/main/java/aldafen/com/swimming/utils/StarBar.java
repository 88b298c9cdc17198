/*
 * Draws five stars in a row. Each star is a square as tall as the view's content height, with a
 * quarter of that height as the gap between stars. Each star is drawn in grey, then drawn again in
 * orange, clipped to the fraction of its width that the mark covers. setStarMark clamps the mark
 * and redraws, and measuring and drawing use the same size and gap formula.
 */
package aldafen.com.swimming.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 五颗星的评分条，按 setStarMark 的分数（0-5，可有小数）填色。
 */
public class StarBar extends View {

    private static final int FILLED = Color.parseColor("#FFB400");
    private static final int EMPTY = Color.parseColor("#DDDDDD");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    /**
     * Kept within 0 to 5 by setStarMark; starts at 0, so a new bar shows five empty stars.
     */
    private float starMark;

    public StarBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStarMark(float mark) {
        starMark = Math.max(0, Math.min(5, mark));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the exact height when the parent fixes it, otherwise 14 dp converted to pixels.
        int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec)
                : (int) (14 * getResources().getDisplayMetrics().density);
        // Example: a size of 40 gives gaps of 10, so 5·40 + 4·10 = 240 plus horizontal padding;
        // resolveSize then applies the parent's width limit.
        int width = 5 * size + 4 * (size / 4) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), size + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = getHeight() - getPaddingTop() - getPaddingBottom();
        // Casting to int before dividing matches onMeasure's integer size / 4, so the drawn stars
        // fit the measured width.
        float gap = (int) size / 4;
        for (int i = 0; i < 5; i++) {
            float left = getPaddingLeft() + i * (size + gap);
            buildStar(left, getPaddingTop(), size);
            paint.setColor(EMPTY);
            canvas.drawPath(star, paint);
            // Example: a mark of 3.5 fills stars 0 to 2 fully and star 3 by half; star 4 gets
            // nothing, since 3.5 - 4 is clamped to 0.
            float fill = Math.max(0, Math.min(1, starMark - i));
            if (fill > 0) {
                // save and restore keep this clip from narrowing the stars drawn after it.
                canvas.save();
                canvas.clipRect(left, getPaddingTop(), left + size * fill, getPaddingTop() + size);
                paint.setColor(FILLED);
                canvas.drawPath(star, paint);
                canvas.restore();
            }
        }
    }

    /** 以 (left, top) 为左上角、边长 size 的正方形内的五角星 */
    private void buildStar(float left, float top, float size) {
        // One Path is reused for every star, so it is reset and rebuilt before each draw.
        star.reset();
        float cx = left + size / 2;
        float cy = top + size / 2;
        float outer = size / 2;
        float inner = outer * 0.4f;
        for (int k = 0; k < 10; k++) {
            // Ten points 36 degrees apart, starting at the top (90°), alternating between outer
            // tips and inner corners at 0.4 of the radius; y is subtracted because canvas y grows
            // downward.
            double angle = Math.PI / 2 + k * Math.PI / 5;
            float r = k % 2 == 0 ? outer : inner;
            float px = cx + (float) (r * Math.cos(angle));
            float py = cy - (float) (r * Math.sin(angle));
            if (k == 0) {
                star.moveTo(px, py);
            } else {
                star.lineTo(px, py);
            }
        }
        star.close();
    }
}
