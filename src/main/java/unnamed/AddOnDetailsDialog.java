/*
 * Shows one add-on full screen with icon, category, title and description, plus one action text
 * that either adds or removes it. newInstance stores the add-on, event target, mode and project
 * list directly on the fragment; onCreateDialog builds the window, then onCreateView binds and
 * fills the views. The action click logs an event with the project list, sends an event code with
 * the add-on to the ValueWrapper when one is set, and dismisses. In remove mode a tap on the icon
 * goes to AddOnByNameListener, which opens a naming dialog from BaseDialogFragment.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.domain.AddOnInfo;

import java.util.List;

public final class AddOnDetailsDialog extends BaseDialogFragment {
    ValueWrapper listener;
    AddOnInfo addOn;
    ImageView image;
    TextView categoryText;
    TextView titleText;
    TextView removeText;
    TextView descriptionText;
    ImageView closeButton;
    List<BleDeviceRecord> projects;
    /**
     * True turns the action text into an add button that sends event 232; false keeps it as
     * remove, which sends 235 and also enables the icon tap.
     */
    boolean addMode;


    public static AddOnDetailsDialog newInstance(AddOnInfo addON, ValueWrapper listener, boolean addMode, List<BleDeviceRecord> items) {
        AddOnDetailsDialog myFragment = new AddOnDetailsDialog();
        myFragment.addOn = addON;
        myFragment.listener = listener;
        myFragment.addMode = addMode;
        myFragment.projects = items;
        return myFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Transparent fullscreen theme; the window is stretched to the whole screen and tinted
        // with the same light gray as the status bar.
        Dialog dlg = new Dialog(getContext(), R.style.AppTheme_FullscreenTransparentDialog);
        dlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dlg.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        dlg.getWindow().setBackgroundDrawableResource(R.color.sm_extra_light_gray_80);
        dlg.getWindow().setStatusBarColor(getResources().getColor(R.color.sm_extra_light_gray_80));
        return dlg;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_addon_details, container, false);
        image = view.findViewById(R.id.addon_details_img);
        categoryText = view.findViewById(R.id.addon_details_category_txt);
        titleText = view.findViewById(R.id.addon_details_title_txt);
        removeText = view.findViewById(R.id.addon_details_remove_txt);
        descriptionText = view.findViewById(R.id.addon_details_desc_txt);
        closeButton = view.findViewById(R.id.addon_details_close);
        categoryText.setTypeface(FontCache.getOpenSansLightAlt());
        titleText.setTypeface(FontCache.getOpenSansRegular());
        removeText.setTypeface(FontCache.getOpenSansRegular());
        descriptionText.setTypeface(FontCache.getOpenSansLight());

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Without an add-on the texts and icon keep their layout defaults.
        if(addOn != null) {
            image.setImageResource(MeasurementUtil.getToolIconRes(addOn.getAdd_on_id()));
            categoryText.setText(addOn.getCategory());
            titleText.setText(addOn.getName());
            descriptionText.setText(addOn.getDescription());
        }

        // Add mode relabels and recolors the action text; remove mode keeps the label and
        // background from the layout.
        if(addMode) {
            removeText.setText(getString(R.string.new_plan_add_label));
            removeText.setBackgroundResource(R.drawable.gb_round_solid_blue);
            removeText.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    MeasurementUtil.logAddOnEvent(projects, "Addon_Add", addOn.getAdd_on_id());
                    if(listener != null){
                        listener.sendEvent(232, addOn);
                    }
                    dismiss();
                }
            });

        } else{
            removeText.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // A null add-on has no id to log or send, so the click only closes the dialog.
                    if(addOn == null) {
                        dismiss();
                        return;
                    }
                    MeasurementUtil.logAddOnEvent(projects, "Addon_Remove", addOn.getAdd_on_id());
                    if(listener != null){
                        listener.sendEvent(235, addOn);
                    }
                    dismiss();
                }
            });
           // The icon tap reads the add-on id, so it is attached only when an add-on exists.
           if(addOn != null) {
               image.setOnClickListener(new AddOnByNameListener(this));
           }
        }
        return view;
    }



}
