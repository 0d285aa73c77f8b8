/*
 * Base for the SDK's pop-up panels, which are added directly to the WindowManager. The constructor
 * runs a fixed sequence: inflate the subclass layout, read the orientation, attach and size the
 * panel, wire back and outside taps, register with UConstants, call initViews, then slide in. In
 * portrait the panel is a 500dp bottom sheet; in landscape it is a 360dp full-height strip
 * entering from the left. dismiss plays the reverse slide, and only then detaches, unregisters and
 * calls the CloseListener.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.util.DensityUtil;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.UConstants;

public abstract class BaseWindow {
    public Context context;
    public WindowManager windowManager;
    public View view;
    public final int widthDp=360, heightDp=500;
    public boolean isPortrait;
    public CloseListener closeListener;

    public long lastClickTime=0L;

    /**
     * Initializers run after this super constructor returns, so subclass fields assigned in
     * initViews must have none or they will be overwritten. isPortrait must be set before
     * addToWindow because adjustSize reads it.
     */
    public BaseWindow(Context context) {
        this.context = context;
        inflateLayout();
        isPortrait = this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        addToWindow();
        if (findView("iv_back") != null) {
            findView("iv_back").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        //防止点击内容布局隐藏弹窗
        if (findView("ll_window") != null) {
            findView("ll_window").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        UConstants.addWindow(this);
        initViews();
        slideIn();
    }

    public abstract String getLayoutName();

    public View getView() {
        return view;
    }

    public abstract void initViews();

    /**
     * Resolves the name to an id through MResource on every call. The cast is unchecked, so a
     * mismatched type only fails with ClassCastException where the caller assigns the result.
     */
    public <V extends View> V findView(String idStr) {
        return (V) view.findViewById(MResource.getViewId(getView().getContext(), idStr));
    }

    public BaseWindow setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
        return this;
    }
    /**
     * Swallows any failure, such as a missing view or one that is not a TextView, and only logs
     * it, returning this either way.
     */
    public BaseWindow setText2(String idStr, String text) {
        try {
            ((TextView) findView(idStr)).setText(text);
        } catch (Exception e) {
            Logger.msg(e.getLocalizedMessage());
        }
        return this;
    }

    public BaseWindow setHidden(String idStr, boolean isHide) {
        View view = findView(idStr);
        view.setVisibility(isHide ? View.GONE : View.VISIBLE);
        return this;
    }

    public void setClickListener(View.OnClickListener onClickListener, String... viewIdStrs) {
        for (String viewIdStr : viewIdStrs)
            findView(viewIdStr).setOnClickListener(onClickListener);
    }

    /**
     * Inflating with attachToRoot true returns the new FrameLayout wrapper, not the layout itself.
     * So view is that wrapper and the layout is its child 0, which is why other methods cast to
     * FrameLayout and call getChildAt(0). A tap on the wrapper outside the content goes to
     * UConstants.removeAllWindows.
     */
    public void inflateLayout() {
        final LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(MResource.getLayoutId(context, getLayoutName()), new FrameLayout(context), true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UConstants.removeAllWindows();
            }
        });
    }

    public void addToWindow() {
        // This constructor leaves width and height at MATCH_PARENT, so the wrapper covers the
        // screen and catches outside taps. FLAG_NOT_TOUCH_MODAL lets touches beyond the window's
        // bounds pass to windows behind it.
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(view, layoutParams);

        // Gravity and size go on the inner layout's params, not the window's, so the full-screen
        // wrapper stays and only the content is sized.
        ViewGroup.LayoutParams windowParams = ((FrameLayout) view).getChildAt(0).getLayoutParams();
        ((FrameLayout.LayoutParams) windowParams).gravity = Gravity.BOTTOM;
        adjustSize(windowParams);
    }

    public void adjustSize(ViewGroup.LayoutParams windowParams) {
        if (isPortrait) {
            windowParams.height = DensityUtil.dpToPx(context, heightDp);
            windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            windowParams.width = DensityUtil.dpToPx(context, widthDp);
        }
    }

    public void showToast(CharSequence text) {
        if (!TextUtils.isEmpty(text))
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public void removeFromWindow() {
        windowManager.removeView(getView());
        windowManager = null;
    }

    public boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        Logger.msg("currentTime: " + currentTime+"\tlastClickTime: "+lastClickTime);
        // Rejects a click within 1000 ms of the last accepted one, and lastClickTime moves only on
        // accepted clicks. For clicks at 5000, 5600 and 6100 ms: 5000 passes, 5600 is fast, and
        // 6100 passes since 6100-5000 >= 1000.
        if (currentTime - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void slideIn() {
        Animation animation;
        if (isPortrait) {
            animation = new TranslateAnimation(0, 0, DensityUtil.dpToPx(context, heightDp), 0);
        } else {
            animation = new TranslateAnimation(-DensityUtil.dpToPx(context, widthDp), 0, 0, 0);
        }
        animation.setDuration(300);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        ((ViewGroup) view).getChildAt(0).startAnimation(animation);
    }

    public void dismiss() {
        // Clearing the root listener first keeps an outside tap during the 300 ms exit from also
        // triggering removeAllWindows.
        getView().setOnClickListener(null);
        Animation animation;
        if (isPortrait) {
            animation = new TranslateAnimation(0, 0, 0, DensityUtil.dpToPx(context, heightDp));
        } else {
            animation = new TranslateAnimation(0, -DensityUtil.dpToPx(context, widthDp), 0, 0);
        }
        animation.setDuration(300);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        ((FrameLayout) view).getChildAt(0).startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                removeFromWindow();
                UConstants.removeWindow();
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public interface CloseListener {
        void onClose();
    }
}
