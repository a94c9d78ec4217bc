/*
 * Plays a timed full-screen success animation and then closes itself. The window background first
 * fades from alpha 0 to 204 (of 255) over 200 ms. The success image then zooms up from its centre
 * over 500 ms and fades out over 800 ms. Finally the background fades back to 0 over 800 ms before
 * dismissAllowingStateLoss, about 2300 ms in all. Each stage starts from the end callback of the
 * stage before, so the order is fixed; back is ignored, and pausing the fragment dismisses it at
 * once.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.graphics.ColorUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.synefen.smartmeasure.R;

public final class SuccessDialogFragment extends DialogFragment {

    public static SuccessDialogFragment newInstance() {
        return new SuccessDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Anonymous subclass with an empty onBackPressed so the back key cannot cut the animation
        // short.
        Dialog dialog = new Dialog(getContext(), R.style.AppTheme_FullscreenTransparentDialog) {

            @Override
            public void onBackPressed() {
                // disable back button
            }

        };
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // The window must draw the system bar backgrounds for the setStatusBarColor calls here and
        // in the animations to take effect.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // This is only the starting colour; the first animation frame replaces it with a
        // ColorDrawable at the animated alpha.
        dialog.getWindow().setBackgroundDrawableResource(R.color.sm_extra_light_gray_80);
        dialog.getWindow().setStatusBarColor(getResources().getColor(R.color.sm_extra_light_gray_80));

        return dialog;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_success_layout, container, false);

        final ImageView successImage= (ImageView) v.findViewById(R.id.dialog_success_img);
        // Only the alpha changes during the fades; setAlphaComponent keeps this colour's red,
        // green and blue.
        final int color = getResources().getColor(R.color.sm_extra_light_gray);

        // Animated as a float; each frame rounds it to an int alpha, so for example 101.6 becomes
        // 102.
        ValueAnimator alphaAnimation = ValueAnimator.ofFloat(0,204);
        alphaAnimation.setDuration(200);
        alphaAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                // The dialog may already be gone, for instance after onPause dismissed it, and in
                // that case the frame does nothing.
                if (getDialog() == null) {
                    return;
                }
                final int alpha = Math.round((float)animation.getAnimatedValue());
                final int colorWithAlpha = ColorUtils.setAlphaComponent(color, alpha);

                android.view.Window win = getDialog().getWindow();
                if (win != null)
                {
                    win.setBackgroundDrawable(new ColorDrawable(colorWithAlpha));
                    win.setStatusBarColor(colorWithAlpha);
                }
            }
        });
        alphaAnimation.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Scales both axes from 0 to full size, pivoting at half width and half height, so
                // the image grows from its centre.
                ScaleAnimation zoomIn = new ScaleAnimation(
                        0.0f, 1.0f, 0.0f, 1.0f,  Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                zoomIn.setDuration(500);
                zoomIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                       // The image becomes visible only when the zoom actually begins.
                       successImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Starts once the zoom ends and takes the image from fully opaque to
                        // transparent.
                        AlphaAnimation fadeOut = new AlphaAnimation(1.0f , 0.0f);
                        fadeOut.setDuration(800);
                        fadeOut.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                try {
                                    // The image is hidden explicitly because a finished view
                                    // animation does not keep it transparent.
                                    successImage.setVisibility(View.INVISIBLE);

                                    // A new animator that reuses the name: the reverse of the
                                    // first fade, going from 204 down to 0 over 800 ms.
                                    ValueAnimator alphaAnimation = ValueAnimator.ofFloat(204, 0);
                                    alphaAnimation.setDuration(800);
                                    alphaAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            if (getDialog() == null) {
                                                return;
                                            }

                                            try {
                                                final int alpha = Math.round((float) animation.getAnimatedValue());
                                                final int colorWithAlpha = ColorUtils.setAlphaComponent(color, alpha);

                                                Window win = getDialog().getWindow();
                                                if (null != win) {
                                                    win.setBackgroundDrawable(new ColorDrawable(colorWithAlpha));
                                                    win.setStatusBarColor(colorWithAlpha);
                                                }

                                            } catch (Exception e) {
                                                AppLogger.logDebug("SuccessDialog", "Error in animation update", e);
                                            }
                                        }


                                    });
                                    alphaAnimation.addListener(new ValueAnimator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            try {
                                                // Closes only after the background is fully
                                                // transparent; allowing state loss lets the close
                                                // run even if the activity has already saved state.
                                                dismissAllowingStateLoss();
                                            } catch (Exception e) {
                                                AppLogger.logDebug("SuccessDialog", "Error in animation end", e);
                                            }
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }
                                    });

                                    alphaAnimation.start();

                                } catch (Exception e) {
                                    AppLogger.logDebug("SuccessDialog","Error");
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        try {
                            successImage.startAnimation(fadeOut);
                        } catch (Exception e) {
                            AppLogger.logDebug("SuccessDialog","Error start alpha");
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                try {
                    successImage.startAnimation(zoomIn);
                } catch (Exception e) {
                    AppLogger.logDebug("SuccessDialog","Error start scale anim");
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        try {
            // Starts the whole chain during view creation; a failure to start is only logged.
            alphaAnimation.start();
        } catch (Exception e) {
            AppLogger.logDebug("SuccessDialog","Error start alpha2");
        }

        return v;
    }

    @Override
    public void onPause() {
        // Leaving the screen ends the success display at once; later animation frames that find no
        // dialog return early.
        super.onPause();
        try {
            dismiss();
        } catch (Exception e) {
            AppLogger.logDebug("SuccessDialog","Error dismiss");
        }
    }
}
