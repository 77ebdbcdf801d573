/*
 * Adds a timed text banner to the community fragment base. A TextView drops into place while
 * fading in, stays for one second, then slides up while fading out and is set to GONE. An optional
 * second view is shaken sideways first, and the banner starts only when that shake ends. The end
 * of the fade-in posts a message to a handler owned by the fragment, which runs the fade-out, and
 * onDestroyView drops any such message still waiting. One callback field is shared by every call
 * and runs when a fade-out finishes.
 */
package com.lanlelia.nvchuang.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.lanlelia.nvchuang.community.BaseCommunityFragment;

/**
 * Fragment的基类
 */
public class AnimatedFragment extends BaseCommunityFragment {

    // 视图区域
    // ###############################################################################

    /**
     * 当Fragment被初始化时被调用 <br />
     *
     * @param savedInstanceState 保存的数据
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 调用该面板 <br />
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return super
                .onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Drops a fade-out still waiting in the one-second pause so it does not run after the
        // fragment's views are torn down; a fade-out already playing is not stopped.
        animationHandler.removeMessages(0);
        super.onDestroyView();
    }

    /**
     * 显示动画文本，在动画执行完后回调接口 <br />
     *
     * @param textView 文本视图
     * @param text     显示的内容
     * @param callback 动画结束时的回调接口
     */
    public void showTextWithCallback(TextView textView, String text,
                                     Callback callback) {
        // No shake view is passed, so the banner starts at once, and the callback runs about 2
        // seconds later: 500 ms in, a 1000 ms pause, then 500 ms out.
        showAnimatedText(null, textView, text, callback);
    }

    /**
     * 显示动画文本 <br />
     *
     * @param zoomImg  放大镜图标
     * @param textView 文本视图
     * @param text     显示的内容
     */
    public void showTextWithAnimation(View zoomImg, TextView textView,
                                      String text) {
        // Passing a null callback also clears any callback stored by a banner still on screen,
        // because showAnimatedText overwrites the shared field.
        showAnimatedText(zoomImg, textView, text, null);
    }

    /**
     * 放大镜的移动动画 <br />
     *
     * @param zoomImg  放大镜图标
     * @param textView 文本视图
     * @param text     显示的内容
     */
    public void showAnimatedText(View zoomImg, TextView textView, String text,
                                 Callback callback) {
        // A null textView does nothing at all, and the callback is not stored either.
        if (textView != null) {
            // The field is shared, so a second call before an earlier banner has faded replaces
            // it, and every fade-out that ends afterwards runs the newer callback.
            this.animationCallback = callback;

            TranslateAnimation zoomAnimation = null;

            if (zoomImg != null) {
                // The deltas are absolute pixels: 10 px left to 10 px right, held 1 px down. At 5
                // ms per pass, 15 repeats give 16 passes, about 80 ms of shaking, and fillAfter
                // false puts the view back afterwards.
                zoomAnimation = new TranslateAnimation(-10, 10, 1, 1);
                zoomAnimation.setDuration(5);
                zoomAnimation.setRepeatCount(15);
                zoomAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                zoomAnimation.setFillAfter(false);

                zoomImg.startAnimation(zoomAnimation);
            }

            // The fade and the drop play together for 500 ms, and fillAfter keeps the view opaque
            // at its laid-out spot until the fade-out replaces the animation.
            AnimationSet animationSet = new AnimationSet(true);

            AlphaAnimation alpha = new AlphaAnimation(0, 1);
            alpha.setDuration(500);
            alpha.setInterpolator(new DecelerateInterpolator());
            alpha.setFillAfter(true);
            animationSet.addAnimation(alpha);

            // Y starts at -1.0 of the view's own height, so the banner begins one full height
            // above its place and slides down to offset 0.
            TranslateAnimation translate = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            translate.setDuration(500);
            translate.setInterpolator(new AccelerateDecelerateInterpolator());
            translate.setFillAfter(true);
            animationSet.addAnimation(translate);

            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // The fade-out starts one second later through the handler. handleMessage acts
                    // only on what 0, and obj carries the view to hide.
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = textView;
                    animationHandler.sendMessageDelayed(msg, 1000);
                }
            });

            // With a shake view the banner waits for the shake to end, and the text is set in that
            // same callback before the first animated frame is drawn.
            if (zoomAnimation != null) {
                zoomAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        textView.startAnimation(animationSet);
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(text);
                    }
                });
            } else {
                // Without a shake view the banner starts within this call, and setVisibility shows
                // a view that an earlier fade-out left GONE.
                textView.startAnimation(animationSet);
                textView.setVisibility(View.VISIBLE);
                textView.setText(text);
            }
        }
    }

    /**
     * The no-argument constructor binds the handler to the looper of the thread that constructs
     * the fragment, and delayed fade-outs run there.
     */
    private Handler animationHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    fadeOutAndHide((View) msg.obj);
                    break;
                default:
                    break;
            }
        }

    };

    /** 动画的回调 **/
    private Callback animationCallback;

    /**
     * 做向上消失的动画 <br />
     *
     * @param obj 动画的View对象
     */
    private void fadeOutAndHide(View obj) {
        // This mirrors the entrance. Alpha goes from 1 to 0 and Y from 0 to -1.0 of the view's
        // height over 500 ms, so the banner rises by its own height as it fades.
        if (obj != null) {
            AnimationSet animationSet = new AnimationSet(true);

            AlphaAnimation alpha = new AlphaAnimation(1, 0);
            alpha.setDuration(500);
            alpha.setInterpolator(new AccelerateDecelerateInterpolator());
            alpha.setFillAfter(true);
            animationSet.addAnimation(alpha);

            TranslateAnimation translate = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
            translate.setDuration(500);
            translate.setInterpolator(new AccelerateDecelerateInterpolator());
            translate.setFillAfter(true);
            animationSet.addAnimation(translate);

            obj.startAnimation(animationSet);

            // The listener is attached after startAnimation but in the same turn of the thread,
            // and the animation only starts on a later frame, so its end still reaches the
            // listener.
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // GONE frees the layout space, and clearAnimation removes the filled-after end
                    // state that would otherwise leave the view transparent and raised when it is
                    // next shown.
                    obj.setVisibility(View.GONE);
                    obj.clearAnimation();
                    // This runs whatever callback the latest showAnimatedText stored, which may
                    // not be the one passed with this view.
                    if (animationCallback != null) {
                        animationCallback.onFinished();
                    }
                }
            });

        } // end if
    }

    /**
     * Implemented by callers that need to act once a banner has fully faded out; it takes no
     * arguments, so it does not say which banner ended.
     */
    public interface Callback {
        /**
         * 回调方法 <br />
         */
        void onFinished();
    }

}
