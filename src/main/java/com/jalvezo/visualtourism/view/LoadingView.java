package com.jalvezo.visualtourism.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Buffering indicator of the video pages: a line that grows from the centre to both edges and
 * fades out, repeated while the view is shown.
 */
public class LoadingView extends View {

    private static final long PERIOD = 800;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float t = (SystemClock.uptimeMillis() % PERIOD) / (float) PERIOD;
        float half = getWidth() / 2f * t;
        paint.setColor(Color.WHITE);
        paint.setAlpha((int) (255 * (1 - t)));
        canvas.drawRect(getWidth() / 2f - half, 0, getWidth() / 2f + half, getHeight(), paint);
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
