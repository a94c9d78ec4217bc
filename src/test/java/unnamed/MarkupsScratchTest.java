package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MarkupsScratchTest {
    @Test
    public void probe() {
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff808080);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 85, out);
        byte[] bytes = out.toByteArray();
        System.out.println("PROBE jpeg bytes " + bytes.length + " head " + (bytes.length > 2 ? Integer.toHexString(bytes[0] & 0xff) + Integer.toHexString(bytes[1] & 0xff) : ""));
        Bitmap d = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        System.out.println("PROBE decoded " + (d == null ? null : d.getWidth() + "x" + d.getHeight() + " px " + Integer.toHexString(d.getPixel(1, 1))));
        Bitmap e = BitmapFactory.decodeByteArray(new byte[0], 0, 0);
        System.out.println("PROBE empty " + e);
        Camera c = Camera.open();
        System.out.println("PROBE camera " + c + " sizes " + c.getParameters().getSupportedPreviewSizes() + " flash " + c.getParameters().getSupportedFlashModes());
    }
}
