/*
 * Draws a white glow as stacked circles centred in the view: an outer shadow ring and a tighter
 * inner one. Their alphas scale with an intensity set by setGlowIntensity. setSize sets the radius
 * from the same size value LightPowerButton computes, e.g. size 655 gives radius (655 - 72) / 2 =
 * 291, half the background image side. Software layering is turned on so Paint shadow layers
 * render on circles.
 */
package com.synefen.smartmeasure.utils.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LightPowerButtonGlowEffect extends View {

    final String TAG = LightPowerButtonGlowEffect.class.getSimpleName();

    Paint outerPaint;
    Paint innerPaint;
    Context context;
    private int glowIntensity;
    private int radius = 0;
    final int minSize = 0;
    private final int alphaFactor = 2;
    public final double intensityScale = 2.5;
    public final int maxAlpha = 255;
    final double multiplier = 2.0;

    public LightPowerButtonGlowEffect(Context context) {
        super(context);
        initPaints(context);
    }

    public LightPowerButtonGlowEffect(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    public LightPowerButtonGlowEffect(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    private void initPaints(Context context) {
        this.context = context;

        //OUTER Glow Paint
        outerPaint = new Paint();
        outerPaint.setShadowLayer(36,0,0,Color.WHITE);

        //INNER Glow Paint
        innerPaint = new Paint();
        innerPaint.setShadowLayer(14,0,0,Color.WHITE);

        // The Paint argument only sets how the layer is composited; each call replaces the
        // previous one, so the layer ends up using innerPaint.
        setLayerType(View.LAYER_TYPE_SOFTWARE,outerPaint);
        setLayerType(View.LAYER_TYPE_SOFTWARE,innerPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The width and height are divided as integers before widening to float, so odd sizes drop
        // half a pixel.
        float centerX = canvas.getWidth()/2;
        float centerY = canvas.getHeight()/2;

        /*
        * OUTTER GLOW
        * */
        int outerAlpha = (int) (glowIntensity * multiplier);
        // Outer alpha is twice the intensity, e.g. 50 gives 100.
        outerPaint.setAlpha(outerAlpha);

        // Each repeated draw composites over the last one, so the translucent shadow builds up
        // brighter than a single pass.
        canvas.drawCircle(centerX,centerY,radius,outerPaint);
        canvas.drawCircle(centerX,centerY,radius,outerPaint);
        canvas.drawCircle(centerX,centerY,radius,outerPaint);
        canvas.drawCircle(centerX,centerY,radius,outerPaint);

        /*
        * INNER GLOW
        * */
        int innerAlpha = glowIntensity*12;
        // Inner alpha rises 12 per unit and is capped at 255: intensity 20 gives 240, and 22 gives
        // 264, clamped to 255.
        if(innerAlpha >= maxAlpha) innerAlpha=maxAlpha;
        innerPaint.setAlpha(innerAlpha);
        canvas.drawCircle(centerX,centerY,radius,innerPaint);
        canvas.drawCircle(centerX,centerY,radius,innerPaint);


    }

    public void setSize(int size) {
        // The radius is half of size minus 72, using integer division, e.g. 655 gives 291.
        radius = (size - (72))/2;
    }

    public void setGlowIntensity(int glowIntensity) {
        this.glowIntensity = glowIntensity;
        invalidate();
    }
}
