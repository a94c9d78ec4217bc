/*
 * Runnable holding two ValueAnimators, so one scheduled or direct run cancels both, the outer
 * animator before the inner one.
 */
package unnamed;

import android.animation.ValueAnimator;

final class AnimatorCancelTask implements Runnable { // Cancels both animators
    private final ValueAnimator outerAnimator;
    private final ValueAnimator innerAnimator;

    @Override
    public final void run() {
        outerAnimator.cancel();
        innerAnimator.cancel();
    }
    
    AnimatorCancelTask(ValueAnimator outerValueAnimator, ValueAnimator innerValueAnimator) {
        outerAnimator = outerValueAnimator;
        innerAnimator = innerValueAnimator;
    }
}
