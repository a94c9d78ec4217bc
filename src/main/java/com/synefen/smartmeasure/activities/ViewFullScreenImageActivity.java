/*
 * Displays one project image full screen in a zoomable view and hands a delete or update request
 * back to the caller as an activity result. onCreate reads the AllProjectModel from the "object"
 * extra and, by the "PHOTO_TYPE" extra, builds a path under the app's files directory from the
 * floor-plan or attachment image name, loading it only if that file exists. onClick returns a
 * result tagged "DELETE" or "UPDATE", or for a floor-plan item opens the picture-reference editor,
 * and then finishes. The "type" and "FROM" extras decide which image variant is shown and which
 * edit path is taken.
 */
package com.synefen.smartmeasure.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.domain.AllProjectModel;

import java.io.File;

import unnamed.AppLogger;
import unnamed.MeasurementUtil;

/**
 * Shows a project image full screen, with delete and edit actions.
 */

public class ViewFullScreenImageActivity extends BaseActivity implements
        View.OnClickListener {

    private SubsamplingScaleImageView imageView;
    private AllProjectModel project;
    private ImageButton trashButton;
    private Button editButton;
    private String fromScreen = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_full_screen_image_layout);
        // hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        trashButton = findViewById(R.id.trash_image_id);
        trashButton.setImageDrawable(MeasurementUtil.tintDrawable(getResources().getDrawable(R.drawable.ic_delete_forever_black_24dp)));
        trashButton.setOnClickListener(this);
        editButton = findViewById(R.id.edit_btn_id);
        editButton.setOnClickListener(this);
        imageView = findViewById(R.id.image);

        // get intent data
        AppLogger.logDebug("BleFullImageActivity", "onCreate");
        if (getIntent() == null)
            finish();
        // type defaults to -1 when the extra is absent; only the value 2 changes behaviour, here
        // and again in onClick.
        int type = getIntent().getIntExtra("type", -1);
        @SuppressWarnings("deprecation")
        Object tmp = getIntent().getSerializableExtra("object");
        // The cast succeeds for null, so a missing "object" extra falls through to the finish() in
        // the final else branch.
        project = (AllProjectModel) tmp;
        if (project != null) {
            String photoType = getIntent().getStringExtra("PHOTO_TYPE");
            if (photoType == null)
                finish();
            fromScreen = getIntent().getStringExtra("FROM");
            AppLogger.logDebug("BleFullImageActivity", "photoType " + photoType);
            if ("FLOORPLAN".equals(photoType)) {
                if (project != null && project.imageName != null) {
                    try {
                        String path = null;
                        path = getFilesDir().toString() + File.separator
                                + project.imageName;
                        // For floor plans the variant follows the model's own itemType, not the
                        // "type" extra: itemType 2 loads imageName plus "_original", so "plan1"
                        // becomes "plan1_original".
                        if (project.itemType == 2)
                            path += "_original";
                        // A missing file leaves the view empty rather than failing, and any
                        // exception while building or loading the path is only logged.
                        if ((new File(path)).exists()) {
                            imageView.setImage(ImageSource.uri(path));
                            AppLogger.logDebug("BleFullImageActivity",
                                    "Using imageviewtouch " + path);
                        }
                    } catch (Exception e) {
                        AppLogger.logError("BleFullImageActivity",
                                "Error while getting the markup image", e);
                    }
                }
            } else if ("PHOTO".equals(photoType)) {
                if (project.imageAttachmentName != null) {
                    String path = null;
                    path = getFilesDir().toString() + File.separator
                            + project.imageAttachmentName;
                    // For photos the "type" extra picks the variant: 2 appends "_original", while
                    // any other value keeps the plain name and relabels the edit button with the
                    // edit-photo text.
                    if (type == 2) {
                        path += "_original";
                    } else {
                        editButton.setText(getString(R.string.edit_photo_label));
                    }
                    if ((new File(path)).exists()) {
                        AppLogger.logDebug("BleFullImageActivity",
                                "Using imageviewtouch " + path);
                        imageView.setImage(ImageSource.uri(path));

                    }

                }
            }

        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.trash_image_id:
                // An item with no itemId has not been stored, so delete is refused with a toast,
                // and the screen stays open because return skips the finish() at the end.
                if (project.itemId == null || project.itemId.isEmpty()) {
                    Toast.makeText(this, getString(R.string.toast_not_saved_yet), Toast.LENGTH_LONG).show();
                    return;
                } else {
                    // The model is wrapped in a Bundle under "object", and that Bundle is stored
                    // under "object" in the result. The caller must therefore read the extra as a
                    // Bundle and then take the serializable out of it.
                    Intent intent = new Intent();
                    intent.putExtra("ARG_RETURN", "DELETE");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("object", project);
                    intent.putExtra("object", bundle);
                    setResult(Activity.RESULT_OK, intent);
                }
                break;
            case R.id.edit_btn_id:
                String photoType = getIntent().getStringExtra("PHOTO_TYPE");
                AppLogger.logDebug("BleFullImageActivity", "photoType=" + photoType);
                // Photos, and items of itemType 3 opened from the "PROJECT_BROWSE" screen
                // (compared ignoring case), are handed back to the caller for updating instead of
                // opening an editor here.
                if ("PHOTO".equals(photoType) || ("PROJECT_BROWSE".equalsIgnoreCase(fromScreen) && project.itemType == 3)) {
                    Intent intent = new Intent();
                    intent.putExtra("ARG_RETURN", "UPDATE");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("object", project);
                    intent.putExtra("object", bundle);
                    setResult(Activity.RESULT_OK, intent);
                } else {
                    int type = getIntent().getIntExtra("type", -1);
                    if (type == 2) {
                        // The model is read again from the intent rather than from the project
                        // field; its itemId must hold decimal integer text because it is parsed
                        // into the "cf_id" int extra.
                        AllProjectModel model = (AllProjectModel) getIntent().getSerializableExtra("object");
                        if (model.itemId == null || model.itemId.isEmpty()) {
                            Toast.makeText(this, getString(R.string.toast_not_saved_yet), Toast.LENGTH_LONG).show();
                            return;
                        }
                        Intent intent = new Intent(this,
                                NewCreatePictureReferenceActivity.class);
                        intent.putExtra("cf_id",
                                Integer.parseInt(model.itemId));
                        intent.putExtra("cf_edit", true);
                        startActivity(intent);

                    }
                    // Unless the item is not saved yet, this branch ends with finish(), whether
                    // or not the editor was started.
                    break;
                }
                break;
            default:
                // Clicks on any other view neither set a result nor close the screen.
                return;
        }
        // Reached by every handled case except the unsaved-item toasts; when no result was set,
        // the caller receives RESULT_CANCELED.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar up arrow is treated as a back press.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
