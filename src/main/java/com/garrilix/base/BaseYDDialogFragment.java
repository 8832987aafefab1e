/*
 * Base for full-width, centred dialogs that carry an ad. onCreate raises a global dialog-showing
 * flag that onDismiss clears. onCreateView styles the window, inflates the subclass layout and
 * runs initView, then fills an optional feed-ad container, installs a back-key filter and calls
 * initData. When the app config enables it, a three-second countdown hides the close button until
 * it ends. Closing goes through dismissDialog, which notifies the close listener, posts a
 * RewardEvent carrying the tag given to show, and stops the animation and timer; show falls back
 * to forceShow when a normal show throws.
 */
package com.garrilix.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.garrilix.ad.msdk.presenter.BestInterFullRewardAdPresenter;
import com.garrilix.ad.msdk.presenter.ExpressAdPresenter;
import com.garrilix.common.app.AppConfig;
import com.garrilix.common.bean.GoldBean;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

import unnamed.OnDialogCloseListener;
import unnamed.RewardEvent;
import unnamed.LogUtil;
import unnamed.RewardListener;

public abstract class BaseYDDialogFragment extends DialogFragment implements RewardListener {
    protected String logTag = "BaseDialogFragment";
    /**
     * Read by loadExpressAd while the view is created, so a subclass sets these fields before
     * then.
     */
    protected String adTag;
    protected String adPositionId;
    protected View contentView;
    protected Activity hostActivity;
    /**
     * Assigned by the subclass in initView; if it stays null, the close countdown never starts.
     */
    protected ImageView closeButton;
    protected LottieAnimationView animationView;

    /**
     * False by default, so the back key is swallowed and the dialog stays open.
     */
    protected boolean canDismissByBack;
    protected boolean viewCreated;
    /**
     * Tag from the last show call, posted in every RewardEvent from dismissDialog.
     */
    private String showTag;
    private OnDialogCloseListener closeListener;
    /**
     * Stops startCloseCountdown from running twice; cancelCountdown clears it.
     */
    private boolean countingDown;
    private CountDownTimer closeCountDownTimer;

    private int countdownSeconds;
    private Object extra;

    /**
     * Runs more than once, as dismissDialog and then onDismiss both call it; the null check skips
     * the timer the second time.
     */
    private void cancelCountdown() {
        LogUtil.d(logTag, "cancelTimerOut");
        countingDown = false;
        if (closeCountDownTimer != null) {
            closeCountDownTimer.cancel();
            closeCountDownTimer = null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super so the flag is up as soon as the fragment starts; onDismiss clears it.
        AppConfig.Companion.setDialogShowing(true);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        hostActivity = getActivity();
        Window window = dialog.getWindow();
        if (hostActivity != null && window != null) {
            // Outside taps and cancel both start off; setDialogCancelable can turn them back on.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(0.82f);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        // The layout comes from the subclass, and initView must run before loadExpressAd and
        // startCloseCountdown, which look up views in it and read closeButton.
        contentView = inflater.inflate(getLayoutResId(), container, false);
        initView(contentView);
        viewCreated = true;
        loadExpressAd(contentView);
        // The listener returns true for every BACK event, so the dialog never cancels itself; it
        // closes only when canDismissByBack is set, and then it skips dismissDialog, so there is
        // no listener call and no RewardEvent.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (canDismissByBack) {
                        dismissAllowingStateLoss();
                    }
                    return true;
                }
                return false;
            }
        });
        initData();

        BestInterFullRewardAdPresenter.Companion.getInstance(hostActivity);

        if (AppConfig.Companion.isCountdownEnabled()) {
            startCloseCountdown();
        }
        return contentView;
    }

    /**
     * 加载express广告
     *
     * @param contentView
     */
    private void loadExpressAd(View contentView) {
        FrameLayout flAd = contentView.findViewById(R.id.tt_express_container);
        if (null == flAd) {
            return;
        }
        if (AppConfig.Companion.isVip()) {
            // INVISIBLE rather than GONE keeps the container's space, so the layout does not shift
            // for VIP users.
            flAd.setVisibility(View.INVISIBLE);
            return;
        }

        //加载信息流
        ExpressAdPresenter expressAdPresenter = ExpressAdPresenter.getInstance(hostActivity);
        expressAdPresenter.loadAd(true, adPositionId, adTag);
        //展示广告
        expressAdPresenter.showAd(hostActivity, flAd);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Runs on every way of dismissing, including the back key, so the global flag and the
        // timer are reset even when dismissDialog was skipped.
        viewCreated = false;
        cancelCountdown();
        AppConfig.Companion.setDialogShowing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        LogUtil.i(tag, "===上报模块===");
        showTag = tag;
        try {
            // Removing this instance first keeps it from being added twice; if the commit or show
            // throws, for example after the host saved its state, forceShow retries.
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
        } catch (Exception e) {
            forceShow(manager, tag);
        }
    }

    public void forceShow(FragmentManager manager, String tag) {
        try {
            // Reflection sets the flags that DialogFragment.show would set (not dismissed, shown
            // by this fragment), so a later dismiss works; a missing field is only logged.
            Field dismissed = DialogFragment.class.getDeclaredField("mDismissed");
            dismissed.setAccessible(true);
            dismissed.set(this, false);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }

        try {
            Field shownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            shownByMe.setAccessible(true);
            shownByMe.set(this, true);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // commitAllowingStateLoss lets the add go through even after the host's state was saved.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onGoldReceived(GoldBean goldBean, String source) {

    }

    @Override
    public void onRewardError(String source) {
        // Only the full-screen reward video error closes the dialog, and it counts as a user
        // close, so the close listener fires.
        if ("RewardVideoErrorFull".equals(source)) {
            dismissDialog(true);
        }
    }

    /**
     * fromClose decides only whether the close listener runs; the RewardEvent is posted on every
     * call. Any exception is printed and swallowed, so a failure can leave the dialog shown.
     */
    protected void dismissDialog(boolean fromClose) {
        try {
            if (closeListener != null && fromClose) {
                closeListener.onClose();
            }
            EventBus.getDefault().post(new RewardEvent(showTag, extra));
            if (animationView != null) {
                animationView.cancelAnimation();
                animationView = null;
            }
            cancelCountdown();
            viewCreated = false;
            dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes the non-cancelable defaults from onCreateView; does nothing before the dialog exists.
     */
    protected void setDialogCancelable(boolean cancelable) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.setCancelable(cancelable);
        }
    }

    protected void initData() {

    }

    abstract protected int getLayoutResId();

    abstract protected void initView(View view);

    public void setCloseListener(OnDialogCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * 开启关闭按钮倒计时
     */
    private void startCloseCountdown() {
        // The optional text view shows the seconds left; without closeButton from initView there
        // is no countdown.
        final TextView closeCountDownTv = contentView.findViewById(R.id.closeCountDownTv);
        if (closeButton == null || countingDown) {
            return;
        }
        cancelCountdown();
        countingDown = true;
        closeButton.setVisibility(View.INVISIBLE);
        countdownSeconds = 3;
        if (closeCountDownTv != null) {
            closeCountDownTv.setVisibility(View.VISIBLE);
            closeCountDownTv.setText("" + countdownSeconds);
        }
        // countdownSeconds starts at 3, which is already shown. With 3500 ms and 1000 ms ticks
        // from the start, the ticks show 3, 2 and 1 as the count falls, and onFinish after about
        // 3.5 s reveals the close button.
        closeCountDownTimer = new CountDownTimer(3500, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (closeCountDownTv != null) {
                    closeCountDownTv.setText("" + countdownSeconds);
                    // Decrements only when the text view exists, since the count is used just for
                    // display.
                    countdownSeconds--;
                }
            }

            @Override
            public void onFinish() {
                if (closeButton != null) {
                    closeButton.setVisibility(View.VISIBLE);
                }
                if (closeCountDownTv != null) {
                    closeCountDownTv.setVisibility(View.GONE);
                }
                // Clears countingDown so that a later start can run again.
                cancelCountdown();
            }
        };

        closeCountDownTimer.start();
    }

    /**
     * True when the host is null, destroyed or finishing, or when the fragment is not added or is
     * detached.
     */
    protected boolean isActivityGone() {
        if (hostActivity == null || hostActivity.isDestroyed() || hostActivity.isFinishing()) {
            return true;
        }
        if (!isAdded() || isDetached()) {
            return true;
        }
        return false;
    }

}
