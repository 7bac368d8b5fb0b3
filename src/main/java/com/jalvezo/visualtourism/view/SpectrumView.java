/*
 * Draws a horizontal row of rounded vertical bars with random heights, centred on the view's
 * middle line. maxLines sets both the bar count and, through onMeasure, the width. The heights
 * picked on the first draw are kept in lineHeights, so later redraws repeat them.
 */
package com.jalvezo.visualtourism.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jalvezo.visualtourism.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SpectrumView extends View {
    private int mXCenter, mYCenter; // 中心坐标
    private int corner; // 圆角大小
    private int centerMargin; // 矩形间距
    int maxLines = 0;
    /**
     * Bar heights in pixels by index; the list grows as needed and is never trimmed, so lowering
     * maxLines and raising it again reuses the old heights.
     */
    List<Integer> lineHeights = new ArrayList<>();
    Paint paint;
    Context context;

    public SpectrumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initVariable();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width gives each bar a 5 dp slot, matching the spacing in onDraw; for example, 10 bars
        // measure 50 dp. Height is the parent's offered size whatever the mode.
        setMeasuredDimension(
                Utils.dip2px(context, maxLines * 5),
                MeasureSpec.getSize(heightMeasureSpec)
        );
    }

    /**
     * 初始化控件样式值
     */
    private void initVariable() {
        paint = new Paint();
        paint.setAntiAlias(true); // 设置是否抗锯齿
        paint.setColor(Color.parseColor("#f73b5f"));// 设置画笔颜色
        //设置画笔Style为FILL,会填充颜色的,如果为STROKE,就不会填充
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Random random = new Random();
        // 第一个条形的中心横坐标
        mXCenter = Utils.dip2px(context, 3.5F);
        mYCenter = getHeight() / 2;
        centerMargin = Utils.dip2px(context, 5);
        corner = Utils.dip2px(context, 2);
        RectF rect = new RectF();// 创建一个RectF对象
        for (int i = 0; i < maxLines; i++) {
            int lineHeight;
            // Reuses a stored height when one exists for this index; otherwise it picks 14 to 43
            // dp and stores it.
            if (lineHeights.size() - 1 >= i) {
                lineHeight = lineHeights.get(i);
            } else {
                lineHeight = Utils.dip2px(context, (random.nextInt(30) + 14));
                lineHeights.add(lineHeight);
            }
            // Each bar is 3 dp wide around its centre; centres start at 3.5 dp and step 5 dp.
            rect.left = mXCenter - Utils.dip2px(context, 1.5F); // 左上右下轴
            rect.top = mYCenter - lineHeight / 2; // 左上右下轴
            rect.right = mXCenter + Utils.dip2px(context, 1.5F); // 左上右下轴
            rect.bottom = mYCenter + lineHeight / 2; // 左上右下轴
            canvas.drawRoundRect(rect, corner, corner, paint);// 第二个参数是x半径，第三个参数是y半径
            mXCenter = mXCenter + centerMargin;
        }
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        // Asks for a new measure and a redraw, so the width and the bars follow the new count.
        requestLayout();
        invalidate();
    }
}
