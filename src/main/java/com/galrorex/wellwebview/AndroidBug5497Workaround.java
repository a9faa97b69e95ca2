package com.galrorex.wellwebview;

import android.app.Activity;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

//Fits the frame to the visible part of the window while the soft keyboard covers it
//(an adjustResize that works in fullscreen), and gives back the set height when it is gone
class AndroidBug5497Workaround {
    private final FrameLayout frame;
    private final Activity activity;
    private int HeightFrame = ViewGroup.LayoutParams.MATCH_PARENT;

    public static AndroidBug5497Workaround assistFrameLayout(FrameLayout frame, Activity activity) {
        return new AndroidBug5497Workaround(frame, activity);
    }

    private AndroidBug5497Workaround(FrameLayout frame, Activity activity) {
        this.frame = frame;
        this.activity = activity;
        frame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    public void SetHeightFrame(int height) {
        HeightFrame = height;
    }

    private void possiblyResizeChildOfContent() {
        Rect visible = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visible);

        int windowHeight = activity.getWindow().getDecorView().getRootView().getHeight();
        int keyboardHeight = windowHeight - visible.bottom;

        ViewGroup.LayoutParams params = frame.getLayoutParams();
        int height = HeightFrame;

        //the keyboard takes more than a quarter of the window: fit the frame above it
        if (keyboardHeight > windowHeight / 4)
            height = Math.min(visible.bottom - (int) frame.getY(), HeightFrame > 0 ? HeightFrame : Integer.MAX_VALUE);

        if (params.height != height) {
            params.height = height;
            frame.setLayoutParams(params);
        }
    }
}
