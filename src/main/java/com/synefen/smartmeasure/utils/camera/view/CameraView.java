/*
 * Wraps android.hardware.Camera in a FrameLayout whose preview draws through a TextureSurface; the
 * outer view owns the surface and the inner CameraImpl owns the Camera. cameraImpl.start() opens
 * and configures the camera and stop() releases it; in between, the surface's change callback
 * re-attaches the preview, and takePicture delivers the JPEG bytes. Each event is passed to the
 * Callback objects in callbackBridge.callbacks, in list order. The flash choice lives in
 * CameraImpl.flash and start reapplies it, so it can be set before the camera opens.
 */
package com.synefen.smartmeasure.utils.camera.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

import unnamed.AspectDefaults;
import unnamed.IntSize;
import unnamed.PreviewView;
import unnamed.RatioGroups;
import unnamed.TextureSurface;

/**
 * Camera preview over android.hardware.Camera, in 4:3; tells its callbacks when the camera opens,
 * closes and when a JPEG picture is taken.
 */
public class CameraView extends FrameLayout {

    public abstract static class Callback {
        public abstract void onCameraOpened();

        public abstract void onCameraClosed();

        public abstract void onPictureTaken(CameraView view, byte[] jpeg);
    }

    /**
     * The list is public and mutable: callers add and remove Callback objects directly, and each
     * event goes to whatever is in it when the event fires.
     */
    public static final class CallbackBridge {
        public final List<Callback> callbacks = new ArrayList<>();
    }

    /** Flash values: 0 off, 1 on, 2 torch, 3 auto. */
    private static final String[] FLASH_MODES = {Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_ON,
            Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_AUTO};

    public final CallbackBridge callbackBridge = new CallbackBridge();
    public final CameraImpl cameraImpl = new CameraImpl();
    private final PreviewView preview;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new TextureSurface(context, this);
        // Fires when the TextureSurface's surface changes. attachPreview ignores it while no
        // camera is open, and start calls attachPreview itself for a surface that was ready
        // earlier.
        preview.setCallback(new PreviewView.Callback() {
            @Override
            public void onSurfaceChanged() {
                cameraImpl.attachPreview();
            }
        });
    }

    /**
     * flash indexes FLASH_MODES directly, so it must be 0 to 3. With no open camera the value is
     * only stored, and start applies it later.
     */
    public void setFlash(int flash) {
        cameraImpl.flash = flash;
        cameraImpl.applyFlash();
    }

    public final class CameraImpl {
        private Camera camera;
        int flash = 3;

        public void start() {
            camera = Camera.open();
            Camera.Parameters params = camera.getParameters();
            // The preview size and the picture size are chosen separately, each from its own
            // supported list. When a list has no size in the DEFAULT_RATIO group, the driver's
            // current size is kept.
            IntSize size = largest43(params.getSupportedPreviewSizes());
            if (size != null) params.setPreviewSize(size.width, size.height);
            size = largest43(params.getSupportedPictureSizes());
            if (size != null) params.setPictureSize(size.width, size.height);
            camera.setParameters(params);
            applyFlash();
            // Rotates the preview display 90 degrees clockwise; this changes only what is shown,
            // not the JPEG bytes.
            camera.setDisplayOrientation(90);
            attachPreview();
            for (Callback callback : callbackBridge.callbacks) callback.onCameraOpened();
        }

        public void stop() {
            // stop does nothing when no camera is open, so onCameraClosed fires once per opened
            // camera.
            if (camera == null) return;
            camera.stopPreview();
            camera.release();
            camera = null;
            for (Callback callback : callbackBridge.callbacks) callback.onCameraClosed();
        }

        public void takePicture() {
            // The shutter and raw callbacks are null, so only the JPEG callback is registered, and
            // its bytes go unchanged to each Callback.
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    for (Callback callback : callbackBridge.callbacks) callback.onPictureTaken(CameraView.this, data);
                }
            });
        }

        public void stopPreview() {
            if (camera != null) camera.stopPreview();
        }

        void attachPreview() {
            if (camera == null) return;
            try {
                // The texture is set only while the surface is available. An IOException from
                // setPreviewTexture is rethrown unchecked.
                if (preview.isAvailable()) camera.setPreviewTexture((SurfaceTexture) preview.getSurfaceTexture());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            camera.startPreview();
        }

        void applyFlash() {
            if (camera == null) return;
            Camera.Parameters params = camera.getParameters();
            List<String> modes = params.getSupportedFlashModes();
            // If the device lists no flash modes (null), or not the chosen one, the parameters are
            // left as they are and the previous mode stays.
            if (modes != null && modes.contains(FLASH_MODES[flash])) {
                params.setFlashMode(FLASH_MODES[flash]);
                camera.setParameters(params);
            }
        }

        private IntSize largest43(List<Camera.Size> sizes) {
            if (sizes == null) return null;
            RatioGroups groups = new RatioGroups();
            for (Camera.Size s : sizes) groups.add(new IntSize(s.width, s.height));
            SortedSet<IntSize> group = groups.getGroup(AspectDefaults.DEFAULT_RATIO);
            // last() is the final element in the group by IntSize's ordering; a missing group
            // gives null.
            return group == null ? null : group.last();
        }
    }
}
