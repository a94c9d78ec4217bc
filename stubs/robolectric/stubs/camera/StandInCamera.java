package stubs.camera;

import android.graphics.Bitmap;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the phone's camera (replaces the device behind android.hardware.Camera): Robolectric's
 * camera shadow hands over an empty picture, this one a JPEG frame of the picture size set in the
 * camera's parameters (one plain grey frame, as the lens sees nothing here).
 */
@Implements(Camera.class)
public class StandInCamera extends ShadowCamera {
    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) shutter.onShutter();
        Camera.Size size = getParameters().getPictureSize();
        Bitmap frame = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xff909090);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        if (jpeg != null) jpeg.onPictureTaken(out.toByteArray(), camera);
    }
}
