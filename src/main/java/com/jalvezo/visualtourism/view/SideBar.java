/*
 * The view divides its height into equal slots, one for each entry of LETTERS, and both onDraw and
 * dispatchTouchEvent map between slot and index with the same division. choose holds the
 * highlighted index, or -1 while no finger is down. Touches change it and call invalidate, and
 * onDraw colors that letter differently. dispatchTouchEvent takes every event itself and returns
 * true, so onTouchEvent and listeners set with setOnTouchListener never receive them.
 */
package com.jalvezo.visualtourism.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical index bar of the area-code list: "A".."Z" and "#". Touching or sliding over it reports
 * the letter under the finger, once per change, and shows it in the TextView given with
 * setTextView, if any.
 */
public class SideBar extends View {

    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private OnTouchingLetterChangedListener listener;
    private TextView textDialog;
    /**
     * -1 means nothing is chosen; because a lift resets it, touching the same letter again reports
     * it again.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public void setTextView(TextView textDialog) {
        this.textDialog = textDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        // Example: a height of 540 px gives 27 slots of 20 px each.
        float slot = getHeight() / (float) LETTERS.length;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#F73B5F") : Color.parseColor("#94929D"));
            float x = (width - paint.measureText(LETTERS[i])) / 2f;
            // This centers each glyph vertically in its slot. Ascent is negative, so the
            // subtraction pushes the baseline down. With slot 20, ascent -8 and descent 2, the
            // first letter's baseline is 10 + 3 = 13.
            float y = slot * i + slot / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // This uses the same slot arithmetic as onDraw: with a height of 540, y = 105 gives 105 /
        // 540 * 27 = 5.25, which is index 5, "F". Positions below the bottom give 27 or more and
        // are dropped by the range test further down.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                if (textDialog != null) {
                    textDialog.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
            default:
                // The letter is reported only when the index changes, so sliding within one slot
                // fires once, and out-of-range indexes leave the current choice as it is.
                if (index != choose && index >= 0 && index < LETTERS.length) {
                    choose = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    if (textDialog != null) {
                        textDialog.setText(LETTERS[index]);
                        textDialog.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
        }
        // Returning true for every action, including ACTION_DOWN, keeps the MOVE and UP events of
        // the gesture coming to this view.
        return true;
    }
}
