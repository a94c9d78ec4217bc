/*
 * Turns device motion into display rotation in degrees for subclasses. Sensor events are read only
 * once orientationListener has been enabled through the OrientationEventListener API. Events are
 * ignored until display is assigned. Each new display rotation is mapped through ROTATION_DEGREES
 * and passed to setDegrees, which stores it and calls onRotationChanged.
 */
package unnamed;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;

public abstract class OrientationHelper {

    public int degrees = 0;
    public Display display;
    public final OrientationEventListener orientationListener;
    public static final SparseIntArray ROTATION_DEGREES = new SparseIntArray();

    static {
        OrientationHelper.ROTATION_DEGREES.put(Surface.ROTATION_0, 0);
        OrientationHelper.ROTATION_DEGREES.put(Surface.ROTATION_90, 90);
        OrientationHelper.ROTATION_DEGREES.put(Surface.ROTATION_180, 180);
        OrientationHelper.ROTATION_DEGREES.put(Surface.ROTATION_270, 270);
    }

    public OrientationHelper(Context context) {
        this.orientationListener = new OrientationEventListener(context) {

            // Starts at -1, a value no Surface rotation constant matches, so the first valid event
            // always reports.
            private int lastRotation = -1;

            @Override
            public final void onOrientationChanged(int orientation) {
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN || OrientationHelper.this.display == null) {
                    return;
                }
                int rotation = OrientationHelper.this.display.getRotation();
                // Sensor angles change constantly, but subclasses hear only about real display
                // rotation changes.
                if (this.lastRotation == rotation) {
                    return;
                }
                this.lastRotation = rotation;
                OrientationHelper.this.setDegrees(OrientationHelper.ROTATION_DEGREES.get(rotation));
            }
        };
    }

    /**
     * Can also be called directly; it stores the value first so onRotationChanged sees degrees
     * already updated.
     */
    public final void setDegrees(int degrees) {
        OrientationHelper.this.degrees = degrees;
        OrientationHelper.this.onRotationChanged(degrees);
    }

    public abstract void onRotationChanged(int degrees);

}
