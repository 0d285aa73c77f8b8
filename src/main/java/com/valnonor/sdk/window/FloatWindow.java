/*
 * Shows a small draggable floating button above the host window and opens MainWindow when it is
 * tapped. getInstance creates one shared object whose constructor runs init: init builds the
 * layout parameters, adds the inflated view to the WindowManager hidden, and then calls initLogo
 * to wire the image's listeners. The touch listener reuses init's layoutParams and screen size to
 * move the window under the finger and, on release, dock it half off the nearer side edge.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valnonor.sdk.util.DensityUtil;
import com.valnonor.sdk.util.ImageLoader;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.UConstants;

/**
 * 悬浮窗口
 */
public class FloatWindow {

    public final Context context;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public int screenWidth;
    public int screenHeight;
    public View floatView;

    /**
     * Shared object handed out by getInstance; remove resets it to null.
     */
    public static FloatWindow instance;

    /**
     * 初始化
     */
    public FloatWindow(Context context) {
        this.context = context;
        init();
    }

    /**
     * The context is used only when no instance exists; later calls return the existing object
     * whatever context they pass.
     */
    public static FloatWindow getInstance(Context context) {
        if (instance == null) {
            synchronized (FloatWindow.class) {
                instance = new FloatWindow(context);
            }
        }
        return instance;
    }

    public final void init() {
        Logger.msg("初始化悬浮窗");
        screenWidth = DensityUtil.getScreenWidth(context);
        screenHeight = DensityUtil.getScreenHeight(context);
        layoutParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        layoutParams.format = PixelFormat.RGBA_8888;
        // FLAG_LAYOUT_NO_LIMITS lets the window sit partly outside the screen, which the
        // half-off-screen docking on release relies on.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // With START|TOP gravity, x and y are offsets from the top-left corner, as the drag and
        // docking arithmetic assumes.
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        floatView = inflater.inflate(MResource.getLayoutId(context, "valnonor_view_float"), null);
        // 隐藏浮窗
        floatView.setVisibility(View.GONE);
        // 添加悬浮窗的视图
        windowManager.addView(floatView, layoutParams);
        initLogo();
    }

    /**
     * Returns false for every event so the view's own handling still runs and the click and
     * long-click listeners from initLogo receive the gesture.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // 判断是否在屏幕左半边
            boolean isLeft = event.getRawX() < screenWidth / 2;
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE: // 拖动时跟随手指
                    v.setAlpha(1f);
                    // Centres the button on the finger: with raw x 500 and a measured width of
                    // 100, x becomes 450.
                    layoutParams.x = (int) event.getRawX() - v.getMeasuredWidth() / 2;
                    layoutParams.y = (int) event.getRawY() - v.getMeasuredHeight() / 2;
                    windowManager.updateViewLayout(floatView, layoutParams);
                    break;
                case MotionEvent.ACTION_UP:// 松开后贴边
                    v.setAlpha(.5f);
                    UConstants.LEFT_WINDOW = isLeft;
                    // Docks half the button off the edge: with a width of 100, x is -50 on the
                    // left, or 1030 on a 1080-pixel-wide screen on the right.
                    if (isLeft) {
                        layoutParams.x = -v.getWidth() / 2;
                    } else {
                        layoutParams.x = screenWidth - v.getWidth() / 2;
                    }
                    // Keeps the button vertically on screen, between 0 and screenHeight minus its
                    // measured height.
                    if (layoutParams.y < 0) {
                        layoutParams.y = 0;
                    } else {
                        layoutParams.y = Math.min(screenHeight - v.getMeasuredHeight(), layoutParams.y);
                    }
                    windowManager.updateViewLayout(floatView, layoutParams);
                    break;
            }
            return false;
        }
    };


    public final void initLogo() {
        ImageView img = findView("iv_float");
        // UNSPECIFIED specs give the measured width and height usable values while the view is
        // still hidden; the drag and clamp code reads them.
        floatView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ImageLoader.load(UConstants.URL_WINDOW_LOGO, img, 0);
        img.setOnTouchListener(touchListener);
        // Consuming the long click stops a press held past the long-press timeout from also firing
        // the click on release.
        img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MainWindow(context);
                hide();
            }
        });
    }

    /**
     * 显示悬浮按钮
     */
    public void show() {
        // Nothing appears while UConstants.SHOW_WINDOW is false or after remove has cleared
        // floatView.
        if (floatView != null && UConstants.SHOW_WINDOW) {
            floatView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏悬浮按钮
     */
    public void hide() {
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
        }
    }

    /**
     * 删除悬浮按钮
     */
    public void remove() {
        // Clearing instance lets the next getInstance add a new view; show and hide on this object
        // then do nothing.
        windowManager.removeView(floatView);
        floatView = null;
        instance = null;
    }

    public final <V extends View> V findView(String idName) {
        return (V) floatView.findViewById(MResource.getViewId(context, idName));
    }

}
