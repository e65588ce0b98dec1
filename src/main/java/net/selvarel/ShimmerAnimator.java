package net.selvarel;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;

/**
 * 闪烁动画类
 */

public class ShimmerAnimator {
    private int repeatCount = -1;
    private long duration = 1000;
    private long startDelay = 0;
    // 为1时从右向左扫过
    private int direction = 0;
    private ObjectAnimator animator;
    private Animator.AnimatorListener listener;


    /**
     * 停止动画
     */
    public void stop(){
        if(animator!=null){
            animator.cancel();
        }
    }

    /**
     *  启动动画
     */
    public <V extends View & Shimmerable> void start(final V view){
        if(isRunning())return;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                view.setShimmering(true);

                float fromPosition = 0;
                float toPosition = view.getWidth();
                if (direction == 1) {
                    fromPosition = toPosition;
                    toPosition = 0;
                }
                animator = ObjectAnimator.ofFloat(view, "gradientX", fromPosition, toPosition);
                animator.setRepeatCount(repeatCount);
                animator.setDuration(duration);
                animator.setStartDelay(startDelay);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setShimmering(false);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            view.postInvalidate();
                        } else {
                            view.postInvalidateOnAnimation();
                        }
                        animator = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                if (listener != null) {
                    animator.addListener(listener);
                }
                animator.start();
            }
        };
        if (view.isReady()) {
            runnable.run();
        } else {
            view.setAnimationSetupCallback(new ShimmerDrawer.SetupCallback() {
                @Override
                public void onSetup(View v) {
                    runnable.run();
                }
            });
        }

    }

    public boolean isRunning(){
        return animator != null && animator.isRunning();
    }

}
