/*
 * Hosts the fragments of the photo-selection flow and hands the chosen photo to the markup editor.
 * onCreate adds PhotoMarkupMainFragment once. openGallery handles the storage permission before it
 * opens the picker, using a rationale dialog that asks for the permission again. onActivityResult
 * turns a camera or gallery result into arguments for BlePhotoMarkupConfirmFragment.
 * startMarkupEditor passes the confirmed photo and the fileName extra on to
 * NewCreatePictureReferenceActivity and closes this screen. Code 2 is used both for the storage
 * permission request and, in onActivityResult, for a gallery pick.
 */
package com.synefen.smartmeasure.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.synefen.smartmeasure.R;

import java.io.File;
import java.util.UUID;

import unnamed.BlePhotoMarkupConfirmFragment;
import unnamed.MeasurementUtil;
import unnamed.PhotoMarkupMainFragment;

/**
 * Starts a photo markup: take a photo (PhotoMarkupUpldCameraBActivity, request 1) or pick one
 * (request 2), confirm or rotate it, then open the markup editor.
 */
public class PhotoMarkupUpldActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_markup_upld);
        // This runs only on a fresh start. After recreation the fragment manager restores the
        // fragment itself, so adding it again would stack a duplicate.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new PhotoMarkupMainFragment()).commit();
    }

    /** Opens the gallery picker once reading storage is allowed. */
    public void openGallery() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            MeasurementUtil.openImagePicker(this);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // The rationale dialog carries the permission and code 2 and requests them from its OK
            // button, so its result also reaches onRequestPermissionsResult.
            PermissionRationaleDialog.newInstance(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2).show(getSupportFragmentManager(), "fragment_dialog");
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for any other request code are ignored.
        if (requestCode != 2) return;
        // An empty grantResults, which Android reports when the request is interrupted, counts as
        // declined.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            MeasurementUtil.openImagePicker(this);
        else
            Toast.makeText(this, R.string.sm_photomarkup_storage_declined, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or a missing intent ends here with no message to the user.
        if (resultCode != Activity.RESULT_OK || data == null) return;
        Bundle args = new Bundle();
        if (requestCode == 1) {
            // The camera result's extras are copied as they are into the confirm fragment's
            // arguments.
            args.putAll(data.getExtras());
        } else if (requestCode == 2 && data.getData() != null) {
            // The random UUID gives each pick its own file name; a null file ends the flow with a
            // toast.
            File file = MeasurementUtil.getFileFromUri(data.getData(), this, UUID.randomUUID().toString());
            if (file == null) {
                Toast.makeText(this, R.string.invalid_gallery_error_msg, Toast.LENGTH_SHORT).show();
                return;
            }
            args.putString("IMAGE_FILE", file.getAbsolutePath());
            args.putString("IMAGE_SOURCE", "GALLERY");
        } else {
            return;
        }
        Fragment confirm = new BlePhotoMarkupConfirmFragment();
        confirm.setArguments(args);
        // addToBackStack lets back return from the confirm fragment to the main fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, confirm).addToBackStack(null).commit();
    }

    /** Opens the markup editor on the confirmed photo; orient is the screen orientation it keeps. */
    public void startMarkupEditor(String file, String source, int angle, int orient) {
        Intent intent = new Intent(this, NewCreatePictureReferenceActivity.class);
        intent.putExtra("IMAGE_FILE", file);
        intent.putExtra("IMAGE_SOURCE", source);
        intent.putExtra("IMAGE_ANGLE", angle);
        intent.putExtra("IMAGE_ORIENTATION", orient);
        // fileName is forwarded from this screen's own intent; the editor uses it as the name of a
        // new record.
        intent.putExtra("fileName", getIntent().getStringExtra("fileName"));
        startActivity(intent);
        // Finishing here means back from the editor does not return to this screen.
        finish();
    }

    /** Says why a permission is needed, then asks for it. */
    public static class PermissionRationaleDialog extends DialogFragment {

        /**
         * The permissions and code are kept in the arguments Bundle, which survives recreation,
         * rather than in fields.
         */
        public static PermissionRationaleDialog newInstance(String[] permissions, int requestCode) {
            PermissionRationaleDialog dialog = new PermissionRationaleDialog();
            Bundle args = new Bundle();
            args.putStringArray("permissions", permissions);
            args.putInt("request_code", requestCode);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // There is only a positive button, so dismissing the dialog requests nothing.
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.permission_rationale_msg)
                    .setPositiveButton(R.string.ok_dialog_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // getActivity() is the host activity, so the result is delivered to
                            // its onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(getActivity(), getArguments().getStringArray("permissions"),
                                    getArguments().getInt("request_code"));
                        }
                    })
                    .create();
        }
    }
}
