/*
 * Captures one photo with the CameraView and returns the saved file path, plus angle and
 * orientation extras, to the calling screen as an activity result. A shutter tap is gated by the
 * capturing flag. The first onPictureTaken stops the preview and writes the bytes to picture.jpg
 * on a background HandlerThread. A main-looper handler then turns the outcome into a result
 * Intent, or a toast, and finishes. The camera starts in onResume only once CAMERA permission is
 * granted; otherwise it shows a rationale dialog or requests the permission. An accelerometer
 * listener, registered in onResume and removed in onPause, tracks the device angle in 90-degree
 * steps, which rotates the flash icon and is recorded at capture time.
 */
package com.synefen.smartmeasure.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.media.MediaActionSound;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.utils.camera.view.CameraView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.BottomAlertDialogFragment;
import unnamed.AppLogger;

public class PhotoMarkupUpldCameraBActivity  extends BaseActivity{
    private static final String TAG = "BlePhotoMarkupUpldCameraActivity";

    /**
     * Resolved once, when the activity is constructed; every capture writes the same picture.jpg
     * here, so a new photo replaces the previous one.
     */
    private final File filesDir = SMApp.getAppContext().getFilesDir();

    ImageView flashOptionsView;
    private View flashOptionsContainer;
    private SensorManager sensorManager;
    private SensorEventListener sensorListener;
    /**
     * Last orientation handed to onDeviceTurned: 0, 90, 180 or 270.
     */
    int deviceRotation = 0;
    /**
     * Snapshot of deviceRotation taken at the shutter tap, so turning the phone while the file is
     * saved does not change the angle reported in the result.
     */
    int imageAngle = 0;
    /**
     * Filled from the display size on each shutter tap.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;

    private CameraView cameraView;
    /**
     * Background handler for the file write, created lazily on the first picture; resultHandler
     * runs on the main looper and receives the outcome.
     */
    private Handler handler;
    private Handler resultHandler;

    // auto, on, off
    private static final int[] flashModes = new int[]{3, 1, 0};
    /**
     * Index-aligned with flashModes and flashMessages: flashIndex picks the same position in all
     * three arrays, so their lengths must match.
     */
    private static final int[] flashIcons = new int[]{R.drawable.ic_flash_auto_white_24dp, R.drawable.ic_flash_on_white_24dp, R.drawable.ic_flash_off_white_24dp};
    private static final int[] flashMessages = new int[]{R.string.auto_flash_enabled_msg, R.string.forced_flash_enabled_msg, R.string.flash_disabled_msg};

    private int flashIndex = 0;
    /**
     * Set by the first shutter tap and cleared only when starting the capture throws; pictureTaken
     * is never cleared, so at most one picture is saved per activity instance.
     */
    private AtomicBoolean capturing = new AtomicBoolean(false);
    private AtomicBoolean pictureTaken = new AtomicBoolean(false);
    private ImageView takePhotoView;
    /**
     * Released in onDestroy.
     */
    private final MediaActionSound shutterSound = new MediaActionSound();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_markup_camera2);

        cameraView = (CameraView) findViewById(R.id.camera);
        if (cameraView != null)
            cameraView.callbackBridge.callbacks.add(cameraCallback);

        takePhotoView = (ImageView) findViewById(R.id.take_photo);
        // Shows the button at full opacity while pressed and at 0.8 after release or cancel;
        // returning false lets the click listener below still fire.
        takePhotoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(1f);
                        return false;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        v.setAlpha(0.8f);
                        return false;
                }
                return false;
            }
        });
        flashOptionsContainer = findViewById(R.id.flash_options_container);
        // Starts one capture: it records the display size and device angle, disables the button,
        // asks the camera for a picture and plays the shutter sound.
        takePhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // compareAndSet lets only the first tap through; the flag is cleared only when
                    // the capture fails to start, so later taps return at once.
                    if (takePhotoView == null || cameraView == null || !capturing.compareAndSet(false, true)) {
                        return;
                    }

                    // Display size in pixels at the moment of the tap, stored in screenWidth and
                    // screenHeight.
                    WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    Display display = windowManager.getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    screenWidth = size.x;
                    screenHeight = size.y;

                    // The button stays disabled for the rest of the capture and is re-enabled only
                    // in the failure branch below.
                    takePhotoView.setEnabled(false);
                    imageAngle = deviceRotation;
                    cameraView.cameraImpl.takePicture();
                    // Played only when takePicture returned without throwing.
                    shutterSound.play(MediaActionSound.SHUTTER_CLICK);
                } catch (Exception e) {
                    AppLogger.logDebug(TAG, "camera exception");
                    // Clearing the flag and re-enabling the button lets the user try again after
                    // the toast.
                    capturing.set(false);
                    takePhotoView.setEnabled(true);
                    Toast.makeText(PhotoMarkupUpldCameraBActivity.this, R.string.camera_not_ready, Toast.LENGTH_LONG).show();
                }
            }
        });
        flashOptionsView = (ImageView) findViewById(R.id.flash_options);
        flashOptionsView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(1f);
                        return false;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        v.setAlpha(0.8f);
                        return false;
                }
                return false;
            }
        });
        flashOptionsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles through the three modes, wrapping around: from index 2, (2+1)%3 gives 0.
                flashIndex = (flashIndex+1)%flashModes.length;
                flashOptionsView.setImageResource(flashIcons[flashIndex]);
                cameraView.setFlash(flashModes[flashIndex]);
                final String flashMessage = getString(flashMessages[flashIndex]);
                Toast.makeText(getApplicationContext(), flashMessage, Toast.LENGTH_SHORT).show();
            }
        });
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Turns raw accelerometer readings into one of four screen orientations and reports only
        // changes.
        sensorListener = new SensorEventListener() {
            // Starts at -1 so the first recognized reading always triggers onDeviceTurned.
            int lastOrientation = -1;
            @Override
            public void onSensorChanged(SensorEvent event) {
                float ax=event.values[0];
                float ay=event.values[1];
                int orient = -1;
                // Each test needs one axis beyond 5 m/s² of gravity and the other within ±5.
                // Upright portrait with ax about 0 and ay about 9.8 gives 0. A phone held near 45
                // degrees passes no test, stays -1 and is ignored.
                if (ax < 5 && ax > -5 && ay > 5) orient = 0; //Portrait
                else if (ax < -5 && ay < 5 && ay > -5) orient = 90; // Landscape clockwise
                else if (ax < 5 && ax > -5 && ay < -5) orient = 180; // Portrait upside down
                else if (ax > 5 && ay < 5 && ay > -5) orient = 270; // Landscape counter-clockwise
                if (orient != lastOrientation && orient != -1) {
                    lastOrientation = orient;
                    onDeviceTurned(lastOrientation);
                }
            }
            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        // The spinner stays up until onCameraOpened dismisses it.
        showProgress();
    }

    private CameraView.Callback cameraCallback = new CameraView.Callback() {
        boolean handled = false;

        @Override
        public void onCameraOpened() {
            // Removes the spinner shown at the end of onCreate.
            dismissProgress();
            AppLogger.logDebug(TAG, "onCameraOpened");
        }

        @Override
        public void onCameraClosed() {
            AppLogger.logDebug(TAG, "onCameraClosed");
        }

        @Override
        public void onPictureTaken(CameraView view, final byte[] data) {
            AppLogger.logDebug(TAG, "onPictureTaken " + data.length);

            // Only the first delivered picture is processed; any later callback returns here.
            if (!pictureTaken.compareAndSet(false, true))
                return;
            // This spinner stays up until the result message reaches resultHandler.
            showProgress();
            // Stops the preview so the screen no longer shows live frames once a picture has been
            // received.
            if (view != null)
                view.cameraImpl.stopPreview();

            // Because of the pictureTaken gate, this setup runs at most once.
            if (handler == null) {
                HandlerThread thread = new HandlerThread("background");
                thread.start();

                handler = new Handler(thread.getLooper());
                // The result touches views and finishes the screen, so it is handled on the main thread
                resultHandler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            // 110 is the code used by both the success and the failure message
                            // posted from the write task.
                            case 110:
                                dismissProgress();
                                // arg1 is 0 when the write succeeded and 1 when it threw; arg2
                                // carries imageAngle.
                                if (msg.arg1 == 0) {
                                    final String imageFile = (String) msg.obj;
                                    Intent data = new Intent();
                                    data.putExtra("IMAGE_FILE", imageFile);
                                    data.putExtra("IMAGE_SOURCE", "CAMERA");
                                    data.putExtra("IMAGE_ANGLE", imageAngle);
                                    // A landscape angle maps to ORIENTATION_ROTATE_90; 0 or 180
                                    // maps to ORIENTATION_TRANSVERSE. For example, imageAngle 270
                                    // sends ROTATE_90.
                                    if(msg.arg2==270 || msg.arg2==90)
                                        data.putExtra("IMAGE_ORIENTATION", ExifInterface.ORIENTATION_ROTATE_90);
                                    else
                                        data.putExtra("IMAGE_ORIENTATION", ExifInterface.ORIENTATION_TRANSVERSE);
                                    setResult(RESULT_OK, data);
                                    finish();
                                }
                                else {
                                    // No setResult on failure, so the caller receives the default
                                    // cancelled result.
                                    Toast.makeText(getApplicationContext(), "Sorry, We are unable to take a photo using the Camera", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                                break;
                        }
                    }
                };
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Fixed name in the app files directory; an existing file is overwritten.
                    File file = new File(filesDir, "picture.jpg");
                    AppLogger.logDebug(TAG, "writing to " + file.getAbsolutePath());
                    OutputStream os = null;
                    try {
                        os = new FileOutputStream(file);
                        os.write(data);
                        os.flush();
                        os.close();
                        // Nulled after a successful close so the finally block does not close the
                        // stream a second time.
                        os = null;
                        System.gc();
                        // onDestroy sets handler to null, and in that case no result message is
                        // posted.
                        if (handler != null) {
                            // Message.obtain(target, what, arg1, arg2, obj): code 110, success
                            // flag 0, the captured angle and the absolute file path.
                            Message msg = Message.obtain(resultHandler, 110, 0, imageAngle, file.getAbsolutePath());
                            if (msg != null)
                                msg.sendToTarget();
                        }
                    }
                    catch (IOException e) {
                        AppLogger.logError(TAG, "Cannot write to " + file, e);
                        if (handler != null) {
                            // Failure message: arg1 is 1 and obj is null.
                            Message msg = Message.obtain(resultHandler, 110, 1, imageAngle, null);
                            if (msg != null)
                                msg.sendToTarget();
                        }
                    }
                    finally {
                        file.exists();
                        // Reached with a live stream only when write or flush threw before the
                        // close above.
                        if (os != null) {
                            try {
                                os.close();
                            } catch (IOException e) {
                                AppLogger.logDebug(TAG, "os closed");
                            }
                        }
                    }
                }
            });
        }
    };

    /**
     * Animates the flash icon between the old and new orientation. Only 90-degree neighbours are
     * handled, e.g. deviceRotation 0 and orient 270 spin the icon from 0 to 90. A direct 0 to 180
     * flip matches no branch and gets no animation.
     */
    private void onDeviceTurned(int orient) {
        AppLogger.logDebug(TAG, "onDeviceTurned " + orient);
        if (getSupportFragmentManager() == null)
            return;
        if (deviceRotation == 0 && orient == 0) {
            //no change
        } else if (deviceRotation == 0 && orient == 270) {
            rotateView(flashOptionsView, 0, 90);
        } else if (deviceRotation == 270 && orient == 0) {
            rotateView(flashOptionsView, 90, 0);
        } else if (deviceRotation == 0 && orient == 90) {
            rotateView(flashOptionsView, 0, -90);
        } else if (deviceRotation == 90 && orient == 0) {
            rotateView(flashOptionsView, -90, 0);
        } else if (deviceRotation == 90 && orient == 180) {
            // Starts from 270, which points the same way as -90, and spins back 90 degrees to 180.
            rotateView(flashOptionsView, 270, 180);
        } else if (deviceRotation == 180 && orient == 90) {
            rotateView(flashOptionsView, 180, 270);
        } else if (deviceRotation == 180 && orient == 270) {
            rotateView(flashOptionsView, 180, 90);
        } else if (deviceRotation == 270 && orient == 180) {
            rotateView(flashOptionsView, 90, 180);
        }
        // Updated even when no branch matched, so the next turn is measured from the new angle.
        deviceRotation = orient;
    }

    /**
     * Animates the view from one angle to another over 300 ms, pivoting at its top-left corner.
     * setFillAfter keeps the end angle drawn after the animation, while the view's own rotation
     * property stays unchanged.
     */
    public static void rotateView(View view, int from, int to) {
        RotateAnimation rotateAnim = new RotateAnimation(from, to);
        rotateAnim.setDuration(300);
        rotateAnim.setFillAfter(true);
        view.startAnimation(rotateAnim);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.logDebug(TAG, "onResume");
        // The camera is started only with permission; without it the camera stays closed and the
        // progress spinner stays up.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            try{
                cameraView.cameraImpl.start();
            }
            catch (Exception e) {
                AppLogger.logDebug(TAG, "camera start exception", e);
                showErrorDialog(getString(R.string.camera_not_ready));
            }
            catch (Error e) {
                AppLogger.logDebug(TAG, "camera start error", e);
                showErrorDialog(getString(R.string.camera_not_ready));
            }
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                // Passes request code 1, the code that onRequestPermissionsResult handles.
                PhotoMarkupUpldActivity.PermissionRationaleDialog.newInstance(new String[]{Manifest.permission.CAMERA}, 1).show(getSupportFragmentManager(), "fragment_dialog");
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            }
        }
        // Registered whatever the permission state; onPause unregisters it.
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Shows a bottom error dialog whose texts are filled in by onReady and whose OK button
     * finishes the activity.
     */
    private void showErrorDialog(final String message) {
        final BottomAlertDialogFragment fragment = BottomAlertDialogFragment.newInstance(0);
        fragment.setupListener = new BottomAlertDialogFragment.OnDialogReadyListener() {
            @Override
            public void onReady() {
                fragment.titleView.setText(getString(R.string.error_alert_label));
                fragment.descView.setText(message);
                fragment.positiveButton.setText(getString(R.string.ok_dialog_button));
            }
        };
        fragment.positiveClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                fragment.dismissAllowingStateLoss();
            }
        };
        try {
            // Any exception from show is logged, and the dialog is simply not shown.
            fragment.show(getSupportFragmentManager(), "FailureDialog");
        } catch (Exception e) {
            AppLogger.logDebug(TAG, "failure dialog exception");
        }
    }

    @Override
    public void onPause() {
        AppLogger.logDebug(TAG, "onPause");
        // Stops the camera and the sensor before super.onPause, matching the start and
        // registration done in onResume.
        if (cameraView != null)
            cameraView.cameraImpl.stop();
        if (sensorManager != null && sensorListener != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.logDebug(TAG, "onDestroy");
        shutterSound.release();
        if (handler != null) {
            // On API 18 and later, quitSafely lets messages that are already due, such as a queued
            // file write, run before the thread stops; quit drops pending messages.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                handler.getLooper().quitSafely();
            else handler.getLooper().quit();
            // Cleared so a write still running does not post its result.
            handler = null;
        }
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        // Back always reports RESULT_CANCELED with an empty Intent.
        setResult(RESULT_CANCELED, data);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Anything other than exactly one permission with one result counts as declined,
                // e.g. empty arrays. A grant shows nothing here, and the camera start is left to
                // onResume.
                if (permissions.length == 1 &&
                        grantResults.length == 1) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(getApplicationContext(), R.string.camera_permission_declined, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.camera_permission_declined, Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
}
