package unnamed;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
    private static final String TAG = "ayr";

    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is flushed or closed here.
     * An error is logged and rethrown unchecked, so the caller never takes a partial copy for a full one.
     */
    public static void copy(InputStream inputStream, OutputStream outputStream) {
        try {
            byte[] byteBuf = new byte[1024];

            int bytesToWriteRead;
            while((bytesToWriteRead = inputStream.read(byteBuf, 0, byteBuf.length)) != -1) {
                outputStream.write(byteBuf, 0, bytesToWriteRead);
            }
        } catch (Exception ex) {
            Log.e(TAG, "copy stream issue", ex);
            throw new RuntimeException("copy stream issue", ex);
        }
    }
}
