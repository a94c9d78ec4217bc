/*
 * Confirmation screen for a captured or gallery photo before markup. onCreateView reads the
 * source, the file path and, for camera images, an angle from the arguments, and sets an
 * orientation lock. It decodes the file through buildImageOptions with that rotation and writes
 * the result back over the same file, so later loads start from the rotated image. A three-entry
 * list then lets the user rotate the preview in 90-degree steps, accept it, or go back. Accepting
 * draws the ImageView into the file with saveViewAsImage and passes the path to the host
 * PhotoMarkupUpldActivity, which the exit button finishes.
 */
package unnamed;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.activities.PhotoMarkupUpldActivity;
import com.synefen.smartmeasure.domain.ListDialogFragmentModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public final class BlePhotoMarkupConfirmFragment extends BlueBaseFragment implements View.OnClickListener {
    /**
     * Menu entries for the list view; the item-click handler reads an entry by position and
     * dispatches on its listId.
     */
    ArrayList<ListDialogFragmentModel> listModels;
    ImageView imageView;
    private ListPopupAdapter listAdapter;
    /**
     * Either "CAMERA" or "GALLERY" from the arguments; analytics events and labels branch on it,
     * and any other value logs no analytics event.
     */
    String imageSource;
    /**
     * Path of the image; the file is overwritten in place both when the screen loads and when the
     * image is used.
     */
    String imageFile;
    private int spareIntA = 0;
    private int spareIntB = 0;
    /**
     * Stays -1 unless the source is CAMERA, when it comes from the IMAGE_ANGLE argument; it is
     * also passed on to the markup editor.
     */
    int imageAngle = -1;
    /**
     * Display size in pixels, refreshed by each saveViewAsImage call.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    private final File downloadsDir;
    /**
     * Extra preview rotation chosen through the rotate entry, always one of 0, 90, 180 or 270,
     * applied on top of the image already written to imageFile.
     */
    int rotationDegrees;

    public BlePhotoMarkupConfirmFragment() {
        downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        rotationDegrees = 0;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_markup_confirmation, container, false);
        imageView = (ImageView) view.findViewById(R.id.captured_image);
        // The arguments carry IMAGE_SOURCE and IMAGE_FILE; IMAGE_ANGLE is read only when the
        // source is CAMERA.
        final Bundle args = getArguments();
        imageSource = args.getString("IMAGE_SOURCE");
        imageFile = args.getString("IMAGE_FILE");
        DisplayImageOptions displayOptions;
        listModels = new ArrayList<>();
        if ("CAMERA".equals(imageSource)) {
            imageAngle = args.getInt("IMAGE_ANGLE");
            boolean isForward;
            // Angles 0, 180 and -1 need no extra rotation and lock sensor portrait. Any other
            // angle rotates by that angle and locks sensor landscape.
            if (imageAngle == 0 || imageAngle == 180 || imageAngle == -1) {
                isForward = true;
            } else {
                isForward = false;
            }
            if (isForward) {
                displayOptions = buildImageOptions(0);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                displayOptions = buildImageOptions(imageAngle);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } else {
            displayOptions = buildImageOptions(0);
            // Gallery images follow the sensor, with no lock.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        try {
            // The synchronous decode runs the rotation preprocessor from displayOptions, and
            // compressing at quality 100 back to the same path makes the stored file match the
            // preview; for example, a camera image with IMAGE_ANGLE 90 and EXIF rotation 0 is
            // saved turned 90 degrees.
            final Bitmap image = SMApp.getImageLoader().loadImageSync("file://" + new File(imageFile).getPath(), null, displayOptions);
            if (image == null) {
                throw new IllegalStateException("no bitmap");
            }
            OutputStream outputStream = new FileOutputStream(new File(imageFile));
            try {
                image.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            } finally {
                outputStream.close();
            }
            imageView.setImageBitmap(image);
        } catch (Exception e) {
            // A null bitmap fails before the file is opened and lands here too; the error is only
            // logged and the view keeps its placeholder.
            AppLogger.logError("BlePhotoMarkupConfirmFragment", "bitmap error");
        }
        // Insertion order fixes list positions 0, 1 and 2; the handler dispatches on listId rather
        // than position, so the order can change as long as the ids stay the same.
        listModels.add(new ListDialogFragmentModel("ROTATE_IMAGE", getString(R.string.rotate_image_label), "", false));
        listModels.add(new ListDialogFragmentModel("USE_IMAGE", getString(R.string.use_image_label), 0, false));
        // Only the label differs by source; both variants share one id and both lead back in the
        // click handler.
        if ("CAMERA".equals(imageSource)) {
            listModels.add(new ListDialogFragmentModel("RATAKE_IMAGE", getString(R.string.retake_image_label), 0, false));
        } else {
            listModels.add(new ListDialogFragmentModel("RATAKE_IMAGE", getString(R.string.take_a_new_image_label), 0, false));
        }
        listAdapter = new ListPopupAdapter(listModels);
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each case compares the hash first and then confirms with equals; an id that
                // matches none leaves i at -1 and the click does nothing, so each constant must
                // equal the hashCode of the literal checked under it.
                String str = (listModels.get(position)).listId;
                Bundle params = new Bundle();
                params.putString("screen_name", "Photomarkup");
                int i = -1;
                switch (str.hashCode()) {
                    case -787647389:
                        if (str.equals("USE_IMAGE")) {
                            i = 0;
                        }
                        break;
                    case 1773984498:
                        if (str.equals("RATAKE_IMAGE")) {
                            i = 1;
                        }
                        break;
                    case 891893079:
                        if (str.equals("ROTATE_IMAGE")) {
                            i = 2;
                        }
                        break;
                    default:
                        break;
                }
                switch (i) {
                    case 0:
                        if ("CAMERA".equals(imageSource)) {
                            FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("PM_CapturePhoto_UseImage", params);
                        } else if ("GALLERY".equals(imageSource)) {
                            FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("PM_UploadPhoto_UseImage", params);
                        }
                        // Writes the ImageView, including any preview rotation, over imageFile
                        // before the editor opens that file.
                        boolean b = saveViewAsImage(imageView);
                        if (b) {
                            // Configuration orientation 2 is landscape; it and the values 0, 6, 8
                            // and 11 pass 6 to startMarkupEditor, while portrait (1) or any other
                            // value passes 7.
                            int orientation = getResources().getConfiguration().orientation;
                            if (orientation == 2 || orientation == 0 || orientation == 6 || orientation == 8 || orientation == 11) {
                                ((PhotoMarkupUpldActivity) getActivity()).startMarkupEditor(imageFile, imageSource, imageAngle, 6);
                            } else {
                                ((PhotoMarkupUpldActivity) getActivity()).startMarkupEditor(imageFile, imageSource, imageAngle, 7);
                            }
                        } else {
                            Toast.makeText(getActivity(), R.string.error_retry, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 1:
                        if ("CAMERA".equals(imageSource)) {
                            FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("PM_CapturePhoto_TakeNewImage", params);
                        } else if ("GALLERY".equals(imageSource)) {
                            FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("PM_UploadPhoto_TakeNewImage", params);
                        }
                        // Leaves this screen so a new image can be taken or chosen; imageFile is
                        // not touched on this path.
                        getActivity().onBackPressed();
                        break;
                    case 2:
                        if ("CAMERA".equals(imageSource)) {
                            FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("PM_CapturePhoto_RotateImage", params);
                        } else if ("GALLERY".equals(imageSource)) {
                            FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("PM_UploadPhoto_RotateImage", params);
                        }
                        // Steps 0 to 90 to 180 to 270 and wraps 270 back to 0; the step is taken
                        // before loading so the failure and cancel callbacks can undo it.
                        rotationDegrees = rotationDegrees != 270 ? rotationDegrees + 90 : 0;
                        ImageLoader imageLoader = SMApp.getImageLoader();
                        String uri = "file://" + new File(imageFile).getPath();
                        final ImageView imageView = BlePhotoMarkupConfirmFragment.this.imageView;
                        // The new options add rotationDegrees to the EXIF rotation the file
                        // reports, and they apply to the file as already rewritten in
                        // onCreateView.
                        DisplayImageOptions imageOptions = buildImageOptions(rotationDegrees);
                        // Rolls the rotation back when the rotated image could not be shown
                        ImageLoadingListener listener = new ImageLoadingListener() {
                            
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                showLoading();
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                // Undoes the increment: 0 goes back to 270 and any other value
                                // drops by 90, e.g. a failed step from 270 to 0 returns to 270.
                                rotationDegrees = rotationDegrees == 0 ? 270 : rotationDegrees - 90;
                                hideLoading();
                                Toast.makeText(getActivity(), R.string.error_retry, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap arg0) {
                                hideLoading();
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                // Same undo as on failure, but without a toast.
                                rotationDegrees = rotationDegrees == 0 ? 270 : rotationDegrees - 90;
                                hideLoading();
                            }
                        };
                        // Asynchronous: the listener callbacks, not this call, hide the loading
                        // indicator and settle rotationDegrees.
                        imageLoader.displayImage(uri, new ImageViewAware(imageView), imageOptions, listener);
                }
            }
        });
        Button cancelButton = (Button) view.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this);
        cancelButton.setText(R.string.onboarding_exit_label);
        TextView titleTextView = (TextView) view.findViewById(R.id.title);
        titleTextView.setAllCaps(true);
        titleTextView.setTypeface(FontCache.getOpenSansBold());
        if ("GALLERY".equals(imageSource)) {
            titleTextView.setText(R.string.camera_roll_image_label);
        } else {
            titleTextView.setText(R.string.new_image_label);
        }
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // onCreateView has already run by now, so a null path means IMAGE_FILE was absent from the
        // arguments and the screen is left.
        if (imageFile == null) {
            getActivity().onBackPressed();
        }
    }

    final DisplayImageOptions buildImageOptions(final int angle) {
        // The EXIF rotation is read on every call, so each set of options reflects the file as it
        // is at that moment.
        final int exifRotation = MeasurementUtil.getExifRotation(imageFile);
        // With no rotation at all no preprocessor is attached; otherwise both angles are summed
        // into one rotation, e.g. angle 90 with EXIF 90 gives 180.
        if (angle == 0 && exifRotation == 0) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageOnLoading(R.drawable.add_image);
            builder.showImageOnFail(R.drawable.add_image);
            // With no memory cache, every load decodes the file again and runs the preprocessor,
            // so each new rotation takes effect.
            builder.cacheInMemory(false);
            // Power-of-two downsampling together with RGB_565 limits the size of the decoded
            // bitmap.
            builder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
            return builder.bitmapConfig(Bitmap.Config.RGB_565).build();
        } else {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageOnLoading(R.drawable.add_image);
            builder.showImageOnFail(R.drawable.add_image);
            builder.cacheInMemory(false);
            builder.preProcessor(new BitmapProcessor() {
                                @Override
                                public Bitmap process(Bitmap bitmap) {
                                    Matrix matrix = new Matrix();
                                    // For a 90 or 270 total the new bitmap has width and height
                                    // swapped; the filter flag smooths the rotated pixels.
                                    matrix.postRotate(angle + exifRotation);
                                    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                }
                            });
            builder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
            return builder.bitmapConfig(Bitmap.Config.RGB_565).build();
        }
    }

    /**
     * Renders the view at the full display size into an RGB_565 bitmap and replaces imageFile with
     * it as JPEG quality 85. Returns false only when the file cannot be opened or written; any
     * other exception reaches the caller.
     */
    public final boolean saveViewAsImage(View view) {
        // The bitmap takes the whole display size rather than the view's own size, e.g. 1080 by
        // 1920 pixels on such a screen.
        Display display = ((WindowManager) getActivity().getSystemService("window")).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        viewWidth = size.x;
        viewHeight = size.y;
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            // Sets the view's bounds to the full bitmap so draw fills the canvas, whatever size
            // the view had on screen.
            view.layout(0, 0, viewWidth, viewHeight);
            view.draw(canvas);
            File file = new File(imageFile);
            // A failed delete is not an error here, since FileOutputStream truncates an existing
            // file anyway.
            if (file.exists() && file.delete()) {
                AppLogger.logDebug("BlePhotoMarkupConfirmFragment", "deleted succeeded");
            }
            OutputStream outputStream = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
            } finally {
                outputStream.close();
            }
            bitmap.recycle();
            return true;
        } catch (FileNotFoundException e) {
            AppLogger.logError("BlePhotoMarkupConfirmFragment", "Bitmap creation error ", e);
        } catch (IOException e) {
            AppLogger.logError("BlePhotoMarkupConfirmFragment", "Bitmap creation error ", e);
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        return false;
    }

    @Override
    public final void onClick(View view) {
        // Only the cancel button is handled; a click from any other view does nothing.
        Bundle params = new Bundle();
        params.putString("screen_name", "Photomarkup");
        if (view.getId() == R.id.cancel_button) {
            if ("CAMERA".equals(imageSource)) {
                FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("PM_CapturePhoto_Exit", params);
            } else if ("GALLERY".equals(imageSource)) {
                FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("PM_UploadPhoto_Exit", params);
            }
            ((PhotoMarkupUpldActivity) getActivity()).finish();
        }
    }
}
