package com.fenvetra.soundfx;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Starts an animation on a view when run later, such as from a posted callback.
 */
final class AnimationStarter implements Runnable {
    private final Animation mAnim;
    private final WeakReference<View> mRootViewRef;

    public  AnimationStarter(View rootView, Animation anim) {
        mRootViewRef = new WeakReference<View>(rootView);
        mAnim = anim;
    }

    @Override
    public final void run() {
        // the view is held weakly so that a pending animation doesn't keep it alive
        View rootView = mRootViewRef.get();
        // Skips silently if the view has been collected, no animation is set, or the view is GONE.
        if ((rootView == null) || (mAnim == null) || (rootView.getVisibility() == View.GONE)) {
            return;
        }
        rootView.startAnimation(mAnim);
    }
}
