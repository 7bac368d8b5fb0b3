package com.jalvezo.visualtourism.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * adjustResize does not work when the content draws under a transparent status bar. This watches
 * the window's visible area and sets the content view's height to it, so an input bar at the
 * bottom stays above the keyboard.
 */
public class SoftKeyboardFixerForFullscreen {

    private final View childOfContent;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new SoftKeyboardFixerForFullscreen(activity);
    }

    private SoftKeyboardFixerForFullscreen(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom;
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = childOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            ViewGroup.LayoutParams lp = childOfContent.getLayoutParams();
            if (heightDifference > usableHeightSansKeyboard / 4) {
                // keyboard shown
                lp.height = usableHeightSansKeyboard - heightDifference;
            } else {
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            childOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
