/*
 * Draws a record button with a filled shape in the middle, a background ring around it, and a
 * progress ring out of 100. While recording, the centre is a rounded square; otherwise it is a
 * circle. Each saved stop records a segment boundary as a parallel pair of start angle and
 * progress. The progress ring is drawn as one arc from every boundary to the current progress,
 * with a one-degree mark before each later boundary. deleteLastData removes boundaries, but the
 * first one, at the top with progress 0, is always kept.
 */
package com.jalvezo.visualtourism.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.utils.LogF;

import java.util.ArrayList;
import java.util.List;

/**
 * 录制按钮progressbar
 */
public class CircleProgressBar extends View {

    private int mCircleColor, mRingBgColor, mRingColor, mBreakColor;

    private float mRadius, mStrokeWidth, mStrokePadding, mRectRadus, mRectCorner;
    private float mRingRadius;

    private Paint mCirclePaint, mRingPaint, mRingPaintBg, mTextPaint, mBreakPaint;

    private float mTxtHeight, mTxtWidth;

    private int mXCenter;
    private int mYCenter;
    private boolean isShowTxt;
    private boolean isStart = false;

    /**
     * Progress that fills the full 360 degrees.
     */
    private int mTotalProgress = 100;
    private int mProgress;


    /**
     * Parallel to startProgressList: index i holds the angle for the progress stored at the same
     * index.
     */
    private List<Float> startAngles = new ArrayList<>();
    private List<Integer> startProgressList = new ArrayList<>();

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        startAngles.add(-90f);
        startProgressList.add(0);
        initAttrs(context, attrs);
        initVariable();

    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TasksCompletedView, 0, 0);
        // If an attribute is missing, these defaults are used as raw pixel values.
        mRadius = typedArray.getDimension(R.styleable.TasksCompletedView_tcvRadius, 80);
        mStrokeWidth = typedArray.getDimension(R.styleable.TasksCompletedView_tcvStrokeWidth, 10);
        mStrokePadding = typedArray.getDimension(R.styleable.TasksCompletedView_tcvStrokePadding, 0);
        mRectRadus = typedArray.getDimension(R.styleable.TasksCompletedView_tcvRectRadius, 30);
        mRectCorner = typedArray.getDimension(R.styleable.TasksCompletedView_tcvRectCorner, 0);

        mCircleColor = typedArray.getColor(R.styleable.TasksCompletedView_tcvCircleColor, 0xFFFFFFFF);
        mRingColor = typedArray.getColor(R.styleable.TasksCompletedView_tcvRingColor, 0xFFFFFFFF);
        mRingBgColor = typedArray.getColor(R.styleable.TasksCompletedView_tcvRingBgColor, 0xFFFFFFFF);
        mBreakColor = typedArray.getColor(R.styleable.TasksCompletedView_tcvBreakColor, 0xFFFFFFFF);
        isShowTxt = typedArray.getBoolean(R.styleable.TasksCompletedView_tcvShowTxt, true);

        // This is the radius of the ring's stroke centre line, so the stroke's inner edge sits
        // mStrokePadding outside the circle. For example, radius 80, stroke 10 and padding 0 give
        // 85, with the inner edge at 80.
        mRingRadius = mRadius + mStrokeWidth / 2 + mStrokePadding;
    }

    private void initVariable() {
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(mCircleColor);
        mCirclePaint.setStyle(Paint.Style.FILL);

        mRingPaintBg = new Paint();
        mRingPaintBg.setAntiAlias(true);
        mRingPaintBg.setColor(mRingBgColor);
        mRingPaintBg.setStyle(Paint.Style.STROKE);
        mRingPaintBg.setStrokeWidth(mStrokeWidth);

        mRingPaint = new Paint();
        mRingPaint.setAntiAlias(true);
        mRingPaint.setColor(mRingColor);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mStrokeWidth);

        mBreakPaint = new Paint();
        mBreakPaint.setAntiAlias(true);
        mBreakPaint.setColor(mBreakColor);
        mBreakPaint.setStyle(Paint.Style.STROKE);
        mBreakPaint.setStrokeWidth(mStrokeWidth);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(mRingColor);
        // The label text is half the circle's radius in size.
        mTextPaint.setTextSize(mRadius / 2);

        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Full text height rounded up; onDraw offsets the baseline by a quarter of it to roughly
        // centre the label.
        mTxtHeight = (int) Math.ceil(fm.descent - fm.ascent);

    }

    /**
     * Recomputes the centre on every draw so the view follows size changes. The shapes are drawn
     * in this order: centre, background ring, progress arcs, then the label.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        mXCenter = getWidth() / 2;
        mYCenter = getHeight() / 2;

        if (isStart) {//按下
            //正方形
            RectF rect = new RectF();
            // The square is 2 × mRectRadus wide, and its corners are rounded by mRectCorner.
            rect.left = mXCenter - mRectRadus;
            rect.top = mYCenter - mRectRadus;
            rect.right = mXCenter + mRectRadus;
            rect.bottom = mYCenter + mRectRadus;
            canvas.drawRoundRect(rect, mRectCorner, mRectCorner, mCirclePaint);
        } else {//非按下
            RectF rect = new RectF();
            rect.left = mXCenter - mRadius;
            rect.top = mYCenter - mRadius;
            rect.right = mXCenter + mRadius;
            rect.bottom = mYCenter + mRadius;
            // A corner radius equal to half the side turns the rounded rectangle into a circle.
            canvas.drawRoundRect(rect, mRadius, mRadius, mCirclePaint);

        }

        //底层环
        RectF rectBg = new RectF();
        // The right and bottom work out to centre + mRingRadius, giving a square bounding the
        // ring.
        rectBg.left = mXCenter - mRingRadius;
        rectBg.top = mYCenter - mRingRadius;
        rectBg.right = mXCenter - mRingRadius + mRingRadius * 2;
        rectBg.bottom = mYCenter - mRingRadius + mRingRadius * 2;
        canvas.drawArc(rectBg, 0, 360, false, mRingPaintBg);

        if (mProgress > 0) {
            //前景进度环
            RectF oval = new RectF();
            oval.left = mXCenter - mRingRadius;
            oval.top = mYCenter - mRingRadius;
            oval.right = mXCenter - mRingRadius + mRingRadius * 2;
            oval.bottom = mYCenter - mRingRadius + mRingRadius * 2;

            for (int i = 0; i < startAngles.size(); i++) {
                // Each arc sweeps from its boundary to the current progress, so later arcs overlap
                // earlier ones in the same colour. For example, with boundaries at 0 and 25 and
                // progress 40, the first sweeps 144° from -90°, and the second sweeps 54° from 0°.
                canvas.drawArc(oval, startAngles.get(i), (float) (mProgress - startProgressList.get(i)) / mTotalProgress * 360, false, mRingPaint);
                // The first boundary is the ring's start, so it gets no break mark.
                if (i > 0) {
                    // A one-degree arc in the break colour, ending exactly at the boundary.
                    canvas.drawArc(oval, startAngles.get(i) - 1, 1, false, mBreakPaint);
                }
            }
            // The raw progress value is printed; it reads as a percentage only because the total
            // is 100.
            if (isShowTxt) {
                //中心字体
                String progressStr = mProgress + "%";
                mTxtWidth = mTextPaint.measureText(progressStr, 0, progressStr.length());
                canvas.drawText(progressStr, mXCenter - mTxtWidth / 2, mYCenter + mTxtHeight / 4, mTextPaint);

            }
        }

    }

    /**
     * postInvalidate lets this be called off the UI thread.
     */
    public void setProgress(final int progress) {
        this.mProgress = progress;
        postInvalidate();
    }

    /**
     * Drops the newest boundary but never the first. It does not redraw, so the change shows on
     * the next setProgress or setStart.
     */
    public void deleteLastData() {
        LogF.d("VisualTourism_log", "delete startAngles 1 = " + startAngles.toString());
        if (startAngles.size() > 1) {
            startAngles.remove(startAngles.size() - 1);
            startProgressList.remove(startProgressList.size() - 1);
        }
        LogF.d("VisualTourism_log", "delete startAngles 2 = " + startAngles.toString());
    }

    /**
     * Starting only switches the centre to the square. Stopping computes a boundary from the
     * current progress, and adds it only when save is true. For example, progress 50 gives 50/100
     * × 360 − 90 = 90°.
     */
    public void setStart(boolean start, boolean save) {
        this.isStart = start;
        if (!isStart) {
            float startAngle = (float) mProgress / mTotalProgress * 360 - 90;
            if (save) {
                this.startAngles.add(startAngle);
                startProgressList.add(mProgress);
            }
            LogF.d("VisualTourism_log", "startAngles = " + startAngles.toString());

        }
        postInvalidate();
    }
}
