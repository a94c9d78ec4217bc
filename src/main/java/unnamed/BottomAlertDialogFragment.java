/*
 * Builds a bottom alert dialog with a title, a description and one or two buttons whose texts
 * callers set through the public view fields. The alert type comes from the arguments bundle in
 * onCreate, so instances must be made by the factories. onCreateDialog then inflates the layout,
 * binds the views, applies fonts and per-type visibility and alignment, and finally calls
 * setupListener so it can fill the texts. Button taps go to the public click listener fields.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.synefen.smartmeasure.R;

public final class BottomAlertDialogFragment extends DialogFragment {

    public interface OnDialogReadyListener {
        void onReady();
    }

    // The listener will execute when the dialog fragment is ready (onCreateDialog is executed).
    // This will be called every time.
    public OnDialogReadyListener setupListener;

    // Following data will be populated on dialog view creation.
    public TextView titleView;
    public TextView descView;
    public Button positiveButton;
    public Button negativeButton;
    /**
     * Read at tap time, so they can be set after the dialog is built; a null listener makes the
     * tap do nothing, and the buttons never dismiss the alert on their own.
     */
    public View.OnClickListener positiveClickListener;
    public View.OnClickListener negativeClickListener;

    private View dividerView;
    private int alertType = ALERT_TYPE_POSITIVE;
    private static final int ALERT_TYPE_POSITIVE = 0;
    private static final int ALERT_TYPE_POS_NEG = 1;
    private static final String EXTRA_ALERT_TYPE = "EXTRA_ALERT_TYPE";
    /**
     * Only read for the two-button type, where it centers the texts instead of aligning them left.
     */
    public boolean centeredText = false;

    public static BottomAlertDialogFragment newInstance(int alertType) {
        Bundle args = new Bundle();
        BottomAlertDialogFragment fragment = new BottomAlertDialogFragment();
        args.putInt(EXTRA_ALERT_TYPE, alertType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A two-button alert with centered texts; the centering is kept in a field and the type in the
     * arguments.
     */
    public static BottomAlertDialogFragment newCenteredInstance() {
        Bundle args = new Bundle();
        BottomAlertDialogFragment fragment = new BottomAlertDialogFragment();
        args.putInt(EXTRA_ALERT_TYPE, ALERT_TYPE_POS_NEG);
        fragment.setArguments(args);
        fragment.centeredText = true;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt yields 0, the single-button type, when the key is absent; the arguments
        // themselves must exist, which the factories ensure.
        alertType = getArguments().getInt(EXTRA_ALERT_TYPE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = new Dialog(getContext(), R.style.AppTheme_FullscreenTransparentDialog);

        // Inflate the view.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_tbd_bottom_alert, null);
        dlg.setContentView(view);

        // Assign view elements other views to variables so they can later be referenced.
        titleView = (TextView) view.findViewById(R.id.bottom_alert_title);
        descView = (TextView) view.findViewById(R.id.bottom_alert_desc);
        positiveButton = (Button) view.findViewById(R.id.bottom_alert_pos_btn);

        dividerView = view.findViewById(R.id.bottom_alert_btn_divider);
        negativeButton = (Button) view.findViewById(R.id.bottom_alert_neg_btn);

        // Apply fonts in one place.
        titleView.setTypeface(FontCache.getOpenSansBold());
        descView.setTypeface(FontCache.getOpenSansLightAlt());
        positiveButton.setTypeface(FontCache.getOpenSansRegular());
        negativeButton.setTypeface(FontCache.getOpenSansRegular());

        // Set click listeners at a central location for all alert type.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveClickListener != null) positiveClickListener.onClick(v);
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeClickListener != null) negativeClickListener.onClick(v);
            }
        });

        // Based on alert type, set certain elements to visible or hidden state.
        switch (alertType) {
            // The single-button type leaves the negative button and the divider as the layout has
            // them.
            case ALERT_TYPE_POSITIVE:
                // Center the title and description.
                titleView.setGravity(Gravity.CENTER_HORIZONTAL);
                descView.setGravity(Gravity.CENTER_HORIZONTAL);
                break;
            case ALERT_TYPE_POS_NEG:
                // Show the negative button and its divider.
                dividerView.setVisibility(View.VISIBLE);
                negativeButton.setVisibility(View.VISIBLE);
                if(centeredText){
                    titleView.setGravity(Gravity.CENTER_HORIZONTAL);
                    descView.setGravity(Gravity.CENTER_HORIZONTAL);
                } else{
                    titleView.setGravity(Gravity.LEFT);
                    descView.setGravity(Gravity.LEFT);
                }
                break;
        }

        // Apply a color.
        dlg.getWindow().setBackgroundDrawableResource(R.color.sm_extra_light_gray_80);

        // Execute the setup callback after all elements are configured.
        if (setupListener != null) setupListener.onReady();

        dlg.setOnKeyListener(new DialogInterface.OnKeyListener(){
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
                // Consumes Back so it neither cancels nor dismisses the alert.
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    return true;
                }
                return false;
            }
        });
        return dlg;
    }



}
