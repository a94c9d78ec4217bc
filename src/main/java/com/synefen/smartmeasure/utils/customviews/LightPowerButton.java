/*
 * Inflates a light tile made of a background image, lamp image, power-switch image and a glow
 * view, then sizes and places them all from the screen width. The glow view's radius comes from
 * the same size value, so the glow circle matches the background image's edge. turnOff and
 * setGlowIntensity pass straight through to the glow view. The glow view itself redraws on
 * intensity changes.
 */
package com.synefen.smartmeasure.utils.customviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.synefen.smartmeasure.R;

public class LightPowerButton extends RelativeLayout {

    private static final String TAG = "LightPowerButton";

    public int size;
    public ImageView backgroundImage;
    public ImageView lampImage;
    public ImageView powerSwitchImage;
    public LightPowerButtonGlowEffect glowEffect;
    public FrameLayout lightContainer;
    /** Taking taps for the whole light. */
    public View clickTarget;
    View contentView;

    //SIZE AND RATIO VALUES
    private final int ringWidth = 2;
    final double widthRatio = 1.85;
    final double lampWidthRatio = 0.61;
    final double lampTopRatio = 0.254;
    final double switchSizeRatio = 0.11;
    final double switchTopRatio = 0.108;

    final int initialGlow = 0;

    public LightPowerButton(Context context) {
        super(context);
        initViews(context);
    }

    public LightPowerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public LightPowerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        contentView = inflate(context, R.layout.item_light_power_button, LightPowerButton.this);

        lightContainer = (FrameLayout) contentView.findViewById(R.id.fl_container_light_item);
        glowEffect = (LightPowerButtonGlowEffect) contentView.findViewById(R.id.tge_glow_effect);
        backgroundImage = (ImageView) contentView.findViewById(R.id.iv_status_image_light_background_item);
        lampImage = (ImageView) contentView.findViewById(R.id.iv_image_light_lamp_item);
        powerSwitchImage = (ImageView) contentView.findViewById(R.id.iv_image_light_power_switch_item);
        clickTarget = lightContainer;

        /*
        * FIND DISPLAY WIDTH
        * */
        Point windowSize = new Point();
        int screenWidth;
        // The cast needs the view to be created with an Activity context; any other Context type
        // throws ClassCastException here.
        WindowManager windowManager = ((Activity) getContext()).getWindowManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            windowManager.getDefaultDisplay().getSize(windowSize);
            screenWidth = windowSize.x;
        } else {
            screenWidth = windowManager.getDefaultDisplay().getWidth();
        }

        // For a 1080 px wide screen: 1080 / 1.85 = 583.78, cast to 583, plus 72 gives a square of
        // 655 px.
        size = (int) (screenWidth / widthRatio) + 72;

        /*
        * SET LIGHT SIZE AND POSITION
        * */
        RelativeLayout.LayoutParams imgLightParent = new RelativeLayout.LayoutParams(size, size);
        // Centres the square horizontally, e.g. (1080 - 655) / 2 = 212 px.
        imgLightParent.leftMargin = (screenWidth - size)/2;
        lightContainer.setLayoutParams(imgLightParent);
        glowEffect.setSize(size);
        this.invalidate();

        /*
        * SET BACKGROUND IMAGE
        * */
        int backgroundImageSize = size - 72;
        // The background image is 72 px smaller than the container, e.g. 583 px inside 655, and
        // centred in it.
        FrameLayout.LayoutParams imgLightParams = new FrameLayout.LayoutParams(backgroundImageSize, backgroundImageSize);
        imgLightParams.gravity = Gravity.CENTER;
        backgroundImage.setLayoutParams(imgLightParams);
        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        /*
        * SET LAMP IMAGE
        * */
        FrameLayout.LayoutParams imgLightAmpParams = new FrameLayout.LayoutParams((int) (backgroundImageSize*lampWidthRatio), FrameLayout.LayoutParams.WRAP_CONTENT);
        imgLightAmpParams.gravity = Gravity.CENTER_HORIZONTAL;
        // The lamp is 583 × 0.61 = 355 px wide with top margin 655 × 0.254 = 166 plus 36, giving
        // 202 px; the ratio uses size, not the background size.
        imgLightAmpParams.topMargin = (int)(size*lampTopRatio)+36;
        lampImage.setLayoutParams(imgLightAmpParams);
        lampImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

        /*
        * SET POWER SWITCH
        * */
        FrameLayout.LayoutParams imgLightPowerSwParams = new FrameLayout.LayoutParams((int) (backgroundImageSize*switchSizeRatio), (int) (backgroundImageSize*switchSizeRatio));
        imgLightPowerSwParams.gravity = Gravity.CENTER_HORIZONTAL;
        // The switch is 583 × 0.11 = 64 px square with top margin 583 × 0.108 = 62 plus 36, giving
        // 98 px.
        imgLightPowerSwParams.topMargin = (int)(backgroundImageSize*switchTopRatio)+36;
        powerSwitchImage.setLayoutParams(imgLightPowerSwParams);
        powerSwitchImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

    }

    /**
     * Zeroing the intensity brings both glow alphas to 0; setGlowIntensity also triggers the
     * redraw.
     */
    public final void turnOff() {
        glowEffect.setSize(0);
        setGlowIntensity(0);
    }

    public void setGlowIntensity(int intensity) {
        glowEffect.setGlowIntensity(intensity);
    }

}
