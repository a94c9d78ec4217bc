/*
 * Builds the dialog from the record and listener handed to newInstance, showing the tool's
 * picture, name, model and add-on category. Its three buttons route to the listener or close the
 * dialog. descriptionText stays public so the caller can show a new name after a rename, and
 * addOnsHidden must be set before the view is built to take effect.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synefen.smartmeasure.R;

/**
 * Details of one paired tool. Forget is reported as a selection and rename as a deselection.
 */
public class DeviceDetailsDialog extends DialogFragment {
    /**
     * Set only by newInstance; null in an instance the system recreated, which is what
     * onCreateView checks.
     */
    private BleDeviceRecord device;
    private ItemSelectionListener listener;
    /** Hides the tool's add-on line. */
    public boolean addOnsHidden;
    /** Shows the tool's name; a rename updates it. */
    public TextView descriptionText;

    /**
     * Stores the record and listener straight into fields rather than Bundle arguments, so neither
     * survives the fragment being recreated.
     */
    public static DeviceDetailsDialog newInstance(BleDeviceRecord device, ItemSelectionListener listener) {
        DeviceDetailsDialog dialog = new DeviceDetailsDialog();
        dialog.device = device;
        dialog.listener = listener;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Rebuilt by the system (e.g. on rotation) without its tool and listener: it closes.
        if (device == null) {
            dismissAllowingStateLoss();
            return null;
        }
        View view = inflater.inflate(R.layout.dialog_device_details, container, false);
        descriptionText = view.findViewById(R.id.device_details_name_txt);
        TextView modelText = view.findViewById(R.id.device_details_model_txt);
        TextView addOnText = view.findViewById(R.id.device_details_addon_txt);
        ((ImageView) view.findViewById(R.id.device_details_img)).setImageDrawable(MeasurementUtil.getDrawableByName(device.imageName));
        descriptionText.setText(MeasurementUtil.getDeviceAliasName(device.userLabel));
        modelText.setText(device.modelName);
        addOnText.setText(MeasurementUtil.getCategoryLabel(device.categories));
        // addOnsHidden is read only here, so changing it after the view exists has no effect until
        // the view is built again.
        addOnText.setVisibility(addOnsHidden ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.device_details_forget_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemSelected(device);
            }
        });
        view.findViewById(R.id.device_details_rename_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemDeselected(device);
            }
        });
        view.findViewById(R.id.device_details_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the early exit above, this dismiss does not allow state loss.
                dismiss();
            }
        });
        return view;
    }
}
