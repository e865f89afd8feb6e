// Stand-in for MiniEqualizer's EqualizerView: three bars in the theme's accent colour that rise and
// fall while animating (a()) and stand still after e().
package es.claucookie.miniequalizerlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class EqualizerView extends View {

    private static final int BARS = 3;
    private static final float[] STILL_HEIGHTS = {0.6f, 0.35f, 0.8f};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean animating;

    public EqualizerView(Context context) {
        this(context, null);
    }

    public EqualizerView(Context context, AttributeSet attrs) {
        // Only the theme accent sets the bar colour in this stub, unlike MiniEqualizer, which
        // reads its foregroundColor and animDuration attributes from attrs.
        super(context, attrs);
        paint.setColor(accentColor(context));
    }

    private static int accentColor(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return 0xFF888888;
    }

    /** Starts the bars moving. */
    public void a() {
        animating = true;
        invalidate();
    }

    /** Stops the bars where they stand still. */
    public void e() {
        animating = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float slot = width / BARS;
        float gap = slot / 4;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < BARS; i++) {
            float level = STILL_HEIGHTS[i];
            if (animating) {
                // Each bar follows its own wave, so they move out of step.
                double angle = 2 * Math.PI * now / (400 + 150 * i);
                level = 0.2f + 0.8f * (float) ((Math.sin(angle) + 1) / 2);
            }
            float left = getPaddingLeft() + i * slot + gap / 2;
            float bottom = getPaddingTop() + height;
            canvas.drawRect(left, bottom - level * height, left + slot - gap, bottom, paint);
        }
        if (animating && isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
