/*
 * Lazily loads Typeface objects from the app's font assets through SMApp's application context,
 * and keeps each one in a static field so later calls reuse it. Each getter creates its typeface
 * on the first call and returns the stored one after that. The two Alt getters load the same files
 * as their plain counterparts but into their own fields, so they hand out separate Typeface
 * instances of the same font.
 */
package unnamed;

import android.graphics.Typeface;

import com.synefen.smartmeasure.SMApp;

public final class FontCache {
    private static Typeface openSansLight = null;
    private static Typeface openSansRegular = null;
    private static Typeface openSansBold = null;
    private static Typeface ledFont = null;
    private static Typeface openSansLightAlt = null;
    private static Typeface openSansBoldAlt = null;

    /**
     * All members are static, so an instance holds no state.
     */
    public FontCache() {
    }

    public static Typeface getOpenSansLight() {
        if(openSansLight == null) {
            openSansLight = Typeface.createFromAsset(SMApp.getAppContext().getAssets(), "fonts/OpenSans-Light.ttf");
        }

        return openSansLight;
    }

    public static Typeface getOpenSansLightAlt() {
        if(openSansLightAlt == null) {
            openSansLightAlt = Typeface.createFromAsset(SMApp.getAppContext().getAssets(), "fonts/OpenSans-Light.ttf");
        }

        return openSansLightAlt;
    }

    public static Typeface getOpenSansBold() {
        if(openSansBold == null) {
            openSansBold = Typeface.createFromAsset(SMApp.getAppContext().getAssets(), "fonts/OpenSans-Bold.ttf");
        }

        return openSansBold;
    }

    public static Typeface getOpenSansRegular() {
        if(openSansRegular == null) {
            openSansRegular = Typeface.createFromAsset(SMApp.getAppContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        }

        return openSansRegular;
    }

    public static Typeface getOpenSansBoldAlt() {
        if(openSansBoldAlt == null) {
            openSansBoldAlt = Typeface.createFromAsset(SMApp.getAppContext().getAssets(), "fonts/OpenSans-Bold.ttf");
        }

        return openSansBoldAlt;
    }

    public static Typeface getLedFont() {
        if(ledFont == null) {
            // The asset path contains spaces and a hyphen and must match the file name under
            // assets exactly.
            ledFont = Typeface.createFromAsset(SMApp.getAppContext().getAssets(), "fonts/Fortune - AF-LED7Seg-3.ttf");
        }

        return ledFont;
    }
}
