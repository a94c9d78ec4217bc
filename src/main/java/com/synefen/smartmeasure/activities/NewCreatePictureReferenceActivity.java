/*
 * Runs a WebView editor over a photo and saves what the page returns. The page is pushed its data
 * only after two events: the container gets a width, which loads the page in onLayoutChanged, and
 * the page reports full progress. For an existing markup the stored record from the 210 message
 * must also have arrived, and showMarkup waits until every needed part is in. On save, the page's
 * call is posted to the UI thread. There the JSON is stored on the record, drawn onto the photo as
 * two JPEGs, and sent as request 29 or 212. handleMessage then opens the detail screen or
 * finishes.
 */
package com.synefen.smartmeasure.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.AllProjectModel;
import com.synefen.smartmeasure.domain.MeasurementDetail;
import com.synefen.smartmeasure.domain.PictureReferenceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import unnamed.AppLogger;
import unnamed.MeasurementUtil;
import unnamed.UserSession;

/**
 * Photo markup editor: the page editor_js_compiled/pictureReference.html shows the photo, the user
 * adds labels and measured sides on it, and the page hands the markup back through
 * Android.save(dataUrl, json). A new markup is inserted (29), an existing one (cf_id) updated (212).
 */
public class NewCreatePictureReferenceActivity extends BaseActivity implements Handler.Callback {
    private static final String TAG = "BleCreatePicRefActivity";

    private WebView webView;
    private View container;
    /**
     * Ensures the page is loaded only once, however many layout passes run.
     */
    private boolean pageRequested = false;
    /**
     * Set at the first full-progress report; showMarkup does nothing until it is true.
     */
    private boolean pageLoaded = false;
    /**
     * 0 marks a new markup; any other value names the stored one that is fetched at start.
     */
    private int referenceId;
    /**
     * Inserted unquoted into the script call as true or false.
     */
    private boolean readOnly;
    /**
     * Path of the source photo for a new markup. After a failed insert it is reset to the moved
     * photo's path, so the next save reads the file from where it now is.
     */
    private String imageFile;
    private String fileName;
    /**
     * Null until the 210 message arrives or the first save runs. Whether it is set decides between
     * update (212) and insert (29) in saveMarkup.
     */
    PictureReferenceInfo pictureRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_picture_reference);
        Intent intent = getIntent();
        // When the extra is missing, 0 is read and the screen treats the markup as new.
        referenceId = intent.getIntExtra("cf_id", 0);
        readOnly = intent.getBooleanExtra("MARKUP_READONLY", false);
        imageFile = intent.getStringExtra("IMAGE_FILE");
        fileName = intent.getStringExtra("fileName");
        // The orientation is applied only when the extra exists, so the default passed to
        // getIntExtra is never used.
        if (intent.hasExtra("IMAGE_ORIENTATION"))
            setRequestedOrientation(intent.getIntExtra("IMAGE_ORIENTATION", 7));
        container = findViewById(R.id.picref_container);
        webView = findViewById(R.id.picref_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        // The page calls save() through the object name "Android"; only methods annotated with
        // @JavascriptInterface can be called this way.
        webView.addJavascriptInterface(this, "Android");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress can reach 100 more than once; pageLoaded makes this call showMarkup a
                // single time.
                if (newProgress == 100 && !pageLoaded) {
                    pageLoaded = true;
                    showMarkup();
                }
            }
        });
        container.getViewTreeObserver().addOnGlobalLayoutListener(new PictureReferenceLayoutListener(this));
        setupHandler(this);
        // Only an existing markup asks for its stored record; handleMessage reads the what 210
        // message as that record.
        if (referenceId != 0)
            requestHelper.sendRequest(210, referenceId);
    }

    /** Loads the page once the editor area has its size, so the page lays the photo out to fit. */
    static void onLayoutChanged(NewCreatePictureReferenceActivity activity) {
        // A width of 0 means layout has not happened yet, so the load waits for a later pass.
        if (!activity.pageRequested && activity.container.getWidth() > 0) {
            activity.pageRequested = true;
            activity.webView.loadUrl("file:///android_asset/editor_js_compiled/pictureReference.html");
        }
    }

    /** Hands the photo and the saved markup (if any) to the page once both are there. */
    private void showMarkup() {
        // Whichever of the page load and the stored record arrives second triggers the push. For
        // example, if the 210 message comes first, this returns and the progress callback calls it
        // again later.
        if (!pageLoaded || (referenceId != 0 && pictureRef == null)) return;
        // A null json is written into the script as the literal null.
        String json = pictureRef != null ? pictureRef.getJson() : null;
        String path = pictureRef != null ? pictureRef.getImagePath() : imageFile;
        // The call is built by string concatenation: the JSON is inlined as a script literal and
        // the path sits inside single quotes, so the path must not contain a quote.
        webView.loadUrl("javascript:loadPictureReference(" + json + ", 'file://" + path + "', " + readOnly + ");");
    }

    /** Called by the page with its rendering and the markup JSON. */
    @JavascriptInterface
    public void save(String dataUrl, final String json) {
        // JavaScript interface calls arrive off the UI thread, and saving touches views, so the
        // work is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                saveMarkup(json);
            }
        });
    }

    private void saveMarkup(String json) {
        PictureReferenceInfo info = pictureRef;
        // On the first save of a new markup, the record is built and the photo is moved into app
        // storage under a random name.
        if (info == null) {
            info = new PictureReferenceInfo();
            info.setName(fileName);
            File photo = new File(getFilesDir(), UUID.randomUUID().toString() + ".jpg");
            // The camera writes every capture to the same file, so the photo is moved out of the way
            new File(imageFile).renameTo(photo);
            info.setImagePath(photo.getAbsolutePath());
            info.setCanvasImagePath(MeasurementUtil.createImageFileName());
        }
        // Sizes are stored in dp; for example, a container 1080 px wide at density 3.0 stores 360.
        float density = getResources().getDisplayMetrics().density;
        info.setJson(json);
        info.setWidth((int) (container.getWidth() / density));
        info.setHeight((int) (container.getHeight() / density));
        try {
            Bitmap image = renderAnnotatedImage(new File(info.getImagePath()), json);
            String canvasPath = getFilesDir() + File.separator + info.getCanvasImagePath();
            // The full-size rendering is written to the canvas path with "_original" appended.
            writeJpeg(image, canvasPath + "_original");
            // The stored thumbnail is scaled to 256 px high with the same aspect ratio, using
            // integer division: 4000x3000 becomes 341x256.
            writeJpeg(Bitmap.createScaledBitmap(image, image.getWidth() * 256 / image.getHeight(), 256, true), canvasPath);
        } catch (IOException e) {
            AppLogger.logError(TAG, "Cannot write the markup image", e);
        }
        showProgress();
        // The choice reads pictureRef before the next line replaces it, so a new markup inserts on
        // its first save.
        requestHelper.sendRequest(pictureRef == null ? 29 : 212, info);
        pictureRef = info;
    }

    private static void writeJpeg(Bitmap image, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            image.compress(Bitmap.CompressFormat.JPEG, 85, out);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 210:
                pictureRef = (PictureReferenceInfo) msg.obj;
                showMarkup();
                break;
            case 29:
                dismissProgress();
                // obj must be an Integer; a negative id means the insert failed.
                int id = (Integer) msg.obj;
                if (id < 0) {
                    // Keeps the moved photo's path and clears the record, so the next save builds
                    // a fresh insert from that file.
                    imageFile = pictureRef.getImagePath();
                    pictureRef = null;
                    showFailureDialog(getString(R.string.save_failed_other));
                    break;
                }
                AllProjectModel model = new AllProjectModel();
                model.itemId = "" + id;
                model.itemType = 2;
                model.itemName = pictureRef.getName();
                model.imageName = pictureRef.getCanvasImagePath();
                Intent intent = new Intent(this, PhotomarkupDetailActivity.class);
                intent.putExtra("object", model);
                intent.putExtra("type", 2);
                intent.putExtra("IS_NEW", true);
                startActivity(intent);
                finish();
                break;
            case 212:
                dismissProgress();
                finish();
                break;
        }
        return false;
    }

    /**
     * Draws the markup JSON over the photo: each picref_text object's text at (x, y), each other
     * object's line from (x1, y1) to (x2, y2) with its measured sides; coordinates are fractions of
     * the photo's width and height.
     */
    public static Bitmap renderAnnotatedImage(File img, String json) {
        // decodeFile returns an immutable bitmap, so a mutable ARGB_8888 copy is drawn on. For an
        // unreadable file it returns null, and the copy call then throws.
        Bitmap image = BitmapFactory.decodeFile(img.getPath()).copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(image);
        float w = image.getWidth(), h = image.getHeight();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.YELLOW);
        // Stroke width and text size scale with the photo's width and have floors: 3000 px gives
        // 20 and 120, while 200 px gives 2 and 12.
        paint.setStrokeWidth(Math.max(2, w / 150));
        paint.setTextSize(Math.max(12, w / 25));
        String unitSystem = new UserSession(SMApp.getAppContext()).getUnitSystem();
        try {
            JSONArray objects = new JSONObject(json).optJSONArray("objects");
            // A missing objects array draws nothing, and the photo is returned as it is.
            for (int i = 0; objects != null && i < objects.length(); i++) {
                JSONObject o = objects.getJSONObject(i);
                // Type matching ignores case. A missing x or y makes optDouble return NaN, so the
                // coordinates become NaN.
                if ("picref_text".equalsIgnoreCase(o.optString("type"))) {
                    canvas.drawText(o.optString("text"), (float) o.optDouble("x") * w, (float) o.optDouble("y") * h, paint);
                    continue;
                }
                float x1 = (float) o.optDouble("x1") * w, y1 = (float) o.optDouble("y1") * h;
                float x2 = (float) o.optDouble("x2") * w, y2 = (float) o.optDouble("y2") * h;
                canvas.drawLine(x1, y1, x2, y2, paint);
                JSONObject details = o.optJSONObject("details");
                JSONArray sides = details != null ? details.optJSONArray("sides") : null;
                // Each side's label is stacked upward from the line's midpoint by one text height
                // per index, so the third side sits two heights above the first.
                for (int k = 0; sides != null && k < sides.length(); k++) {
                    MeasurementDetail detail = new MeasurementDetail();
                    detail.setMeasure(sides.getJSONObject(k).optString("measurement"));
                    canvas.drawText(MeasurementUtil.formatMeasurement(detail, unitSystem), (x1 + x2) / 2, (y1 + y2) / 2 - k * paint.getTextSize(), paint);
                }
            }
        } catch (JSONException e) {
            // A malformed element stops the drawing, but what is already drawn stays and the image
            // is still returned.
            AppLogger.logError(TAG, "Bad markup json", e);
        }
        return image;
    }
}
