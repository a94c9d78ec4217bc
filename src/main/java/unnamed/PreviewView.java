/*
 * Base for camera preview surfaces. Subclasses supply the view, surface type and availability, and
 * call onSurfaceReady to notify the single registered callback.
 */
package unnamed;

import android.view.View;

/**
 * A camera preview surface; tells its callback when the surface can be used.
 */
public abstract class PreviewView {
    public interface Callback {
        void onSurfaceChanged();
    }

    private Callback callback;
    protected int width;
    protected int height;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public abstract View getView();

    public abstract Class getSurfaceType();

    public abstract boolean isAvailable();

    /**
     * Does nothing while no callback is set; each setCallback call replaces the previous callback.
     */
    protected void onSurfaceReady() {
        if (callback != null) callback.onSurfaceChanged();
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    public Object getSurfaceTexture() {
        return null;
    }
}
