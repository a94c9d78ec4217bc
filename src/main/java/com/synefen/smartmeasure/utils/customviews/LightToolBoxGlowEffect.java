/*
 * Draws a rounded square glow centred in the view, glowSize dp per side, with white shadow layers.
 * The shadow alpha and radius grow with the intensity from setGlowIntensity. Layered shadow passes
 * are drawn first and a black fill last on top. setSize and setGlowIntensity both invalidate, so
 * each change triggers onDraw to rebuild the geometry.
 */
package com.synefen.smartmeasure.utils.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class LightToolBoxGlowEffect extends View {

    final String TAG = LightToolBoxGlowEffect.class.getSimpleName();

    Paint shadowPaint;
    Paint fillPaint;
    Context context;
    private int glowIntensity;

    public final int maxAlpha = 255;

    /**
     * Side length in dp; it is converted to px on every draw, so setSize takes dp.
     */
    private int glowSize = 80;

    public LightToolBoxGlowEffect(Context context) {
        super(context);
        initPaints(context);
    }

    public LightToolBoxGlowEffect(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    public LightToolBoxGlowEffect(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    private void initPaints(Context context) {
        this.context = context;

        shadowPaint = new Paint();
        shadowPaint.setShadowLayer(15,0,0,Color.WHITE);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.BLACK);


        setLayerType(View.LAYER_TYPE_SOFTWARE, shadowPaint);
        setLayerType(View.LAYER_TYPE_SOFTWARE, fillPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Alpha is intensity × 2.55, truncated, e.g. 100 gives 255 and 40 gives 102.
        int shadowAlpha = (int) (glowIntensity * 2.55);
        shadowPaint.setAlpha(shadowAlpha);

        float parentWidth = canvas.getWidth();
        float parentHeight = canvas.getHeight();

        // At 480 dpi, dpToPx(80) is 240; in a 400 px wide view x1 = (400 - 240) / 2 = 80 and x2 =
        // 320.
        int x1 = (int) ((parentWidth - dpToPx(glowSize)) / 2);
        int x2 = dpToPx(glowSize) + x1;
        int y1 = (int) ((parentHeight - dpToPx(glowSize)) / 2);
        int y2 = dpToPx(glowSize) + y1;
        float r1 = dpToPx(6);
        float r2 = dpToPx(6);

        // The outer blur radius is intensity × 0.15 + 15, e.g. 100 gives 30 and 0 gives 15.
        int shadowRadius = (int)(glowIntensity * 0.15) + 15;
        shadowPaint.setShadowLayer(shadowRadius,0,0,Color.WHITE);

        //OUTTER SHADOW
        RectF outerRectangle = new RectF(x2,y1,x1,y2);
        canvas.drawRoundRect(outerRectangle, r1, r2, shadowPaint);

        RectF outerRectangle2 = new RectF(x2,y1,x1,y2);
        canvas.drawRoundRect(outerRectangle2, r1, r2, shadowPaint);

        // The inner pass uses the outer radius minus 15, e.g. 15 at intensity 100; at intensity 0
        // this is 0, which removes the shadow layer for these draws.
        shadowPaint.setShadowLayer(shadowRadius-15,0,0,Color.WHITE);
        //INNER SHADOW
        RectF rectangle = new RectF(x2,y1,x1,y2);
        canvas.drawRoundRect(rectangle,r1,r2, shadowPaint);
        canvas.drawRoundRect(rectangle,r1,r2, shadowPaint);
        canvas.drawRoundRect(rectangle,r1,r2, shadowPaint);
        canvas.drawRoundRect(rectangle,r1,r2, shadowPaint);

        // Restores full alpha on shadowPaint before the next onDraw sets it again.
        shadowPaint.setAlpha(maxAlpha);
        //FILL WITH BLACK
        RectF rectangle2 = new RectF(x2,y1,x1,y2);
        // Drawn last with an opaque black fill, so it covers the shapes inside and only the
        // blurred edge stays visible around the square.
        canvas.drawRoundRect(rectangle2,r1,r2, fillPaint);

    }

    public void setGlowIntensity(int glowIntensity) {
        this.glowIntensity = glowIntensity;
        invalidate();
    }

    private int dpToPx(int dp) {
        float density = context.getResources().getDisplayMetrics().densityDpi;
        // Scales by densityDpi / 160 and truncates, e.g. 6 dp at 420 dpi is 15.75, giving 15 px.
        float px = dp * (density / DisplayMetrics.DENSITY_DEFAULT);
        return (int) (px);
    }

    public void setSize(int size) {
        glowSize = size;
        invalidate();
    }
}
