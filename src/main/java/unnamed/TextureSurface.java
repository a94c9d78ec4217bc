/*
 * Preview surface backed by a TextureView inflated into the given parent. The SurfaceTexture
 * listener records the view size, reapplies the rotation transform and signals readiness each time
 * the texture appears or is resized. When the texture is destroyed the size is reset to zero.
 * isAvailable and getSurfaceTexture both read the TextureView's current texture, which is null
 * before it appears.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.synefen.smartmeasure.R;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public final class TextureSurface extends PreviewView {
    private final TextureView textureView;

    private int rotation;

    public TextureSurface(Context context, ViewGroup parent) {
        View view = View.inflate(context, R.layout.texture_view, parent);
        this.textureView = (TextureView) view.findViewById(R.id.texture_view);
        this.textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                TextureSurface.this.setSize(width, height);
                TextureSurface.this.applyTransform();
                TextureSurface.this.onSurfaceReady();
            }

            @Override
            public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                TextureSurface.this.setSize(width, height);
                TextureSurface.this.applyTransform();
                TextureSurface.this.onSurfaceReady();
            }

            @Override
            public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                TextureSurface.this.setSize(0, 0);
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public final void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
    }

    @Override
    public final View getView() {
        return textureView;
    }

    @Override
    public final Class getSurfaceType() {
        return SurfaceTexture.class;
    }

    @Override
    public final boolean isAvailable() {
        return textureView.getSurfaceTexture() != null;
    }

    final void applyTransform() {
        Matrix matrix = new Matrix();
        // Only rotations of 90 or 270 change the matrix; otherwise an identity matrix clears any
        // earlier transform.
        if ((this.rotation % 180) == 90) {
            int width = this.width;
            int height = this.height;
            float[] coordinates = new float[8];
            coordinates[0] = 0.0F;
            coordinates[1] = 0.0F;
            coordinates[2] = width;
            coordinates[3] = 0.0F;
            coordinates[4] = 0.0F;
            coordinates[5] = height;
            coordinates[6] = width;
            coordinates[7] = height;
            float[] swapped;
            if (this.rotation == 90) {
                // Corners in the order top-left, top-right, bottom-left, bottom-right map to
                // bottom-left, top-left, bottom-right, top-right. This turns the image a quarter
                // turn inside the same width and height.
                swapped = new float[]{0.0F, height, 0.0F, 0.0F, width, height, width, 0.0F};
            } else {
                // For 270 the corners map to top-right, bottom-right, top-left, bottom-left, which
                // is the opposite quarter turn.
                swapped = new float[]{width, 0.0F, width, height, 0.0F, 0.0F, 0.0F, height};
            }
            matrix.setPolyToPoly(coordinates, 0, swapped, 0, 4);
        }
        this.textureView.setTransform(matrix);
    }

    @Override
    public final Object getSurfaceTexture() {
        return this.textureView.getSurfaceTexture();
    }
}
