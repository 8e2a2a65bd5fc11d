/*
 * A FrameLayout that inflates loading_view. While loading, it turns the circle image once per
 * second and cycles a run of dots after the title text. startLoading builds the animator when none
 * exists and then starts it. stopLoading removes the listeners, cancels the animator and drops it,
 * so the next startLoading builds a new one.
 */
package com.tornetra.animal_elimination.dialog;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornetra.animal_elimination.R;

public class LoadingView extends FrameLayout {
    private ImageView circleView;
    private TextView titleView;
    private ValueAnimator animator;
    /**
     * Six suffixes, one for each 60-degree step of the rotation.
     */
    private String[] dots = {".", "..", "...", "....", ".....", "......"};

    public LoadingView(Context context) {
        super(context);
        initView();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The layout is inflated with no parent, so its root layout params are ignored. addView
        // then gives it FrameLayout's default match-parent params.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.loading_view, null);
        addView(view);
        // findViewById on this layout searches the child that was just added.
        circleView = findViewById(R.id.iv_circle);
        titleView = findViewById(R.id.tv_title);
    }

    public void startLoading() {
        // The animator is built on the first call and again after stopLoading dropped it; calls in
        // between only restart it.
        if (animator == null) {
            animator = ValueAnimator.ofInt(0, 360);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);
            // The value runs linearly from 0 to 360 over 1000 ms and restarts, so the image makes
            // one full turn per second.
            animator.setDuration(1000);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (circleView == null || titleView == null) {
                        return;
                    }
                    int value = (int) animation.getAnimatedValue();
                    circleView.setRotation(value);
                    // For example, 175 gives 175/60 = 2, then 2 % 6 = 2, which shows "...". The
                    // end value 360 gives 6 % 6 = 0, so the index never passes 5.
                    int index = value / 60 % 6;
                    titleView.setText("请稍等，正在加载中" + dots[index]);
                }
            });
        }
        // Calling start on an animator that is already running restarts it from 0.
        animator.start();
    }

    /**
     * Cancels the animation, detaches every listener and drops the animator. Calling it before
     * startLoading does nothing.
     */
    public void stopLoading() {
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }
}
