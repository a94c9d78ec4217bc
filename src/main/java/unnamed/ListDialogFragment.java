/*
 * Shows a non-cancelable full screen list with an optional title and a cancel button. The
 * factories store the adapter, the ListDialogListener, an optional AllProjectModel and the labels
 * on the instance. onCreateDialog builds the view, wiring row taps to ListItemClickListener and
 * the button to ListCancelClickListener, which read listener and model back from this fragment.
 * Back is always consumed, and it closes the list only when blockDismiss is false.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.domain.AllProjectModel;

public final class ListDialogFragment extends DialogFragment {
    /**
     * Package visible so the click listener classes can reach it; null leaves the rows without a
     * tap handler.
     */
    ListDialogListener listener = null;
    AllProjectModel model;
    private BaseAdapter adapter = null;
    private String title = null;
    private String cancelLabel;
    private ListView listView;
    private Button cancelButton;
    /**
     * True only via newInstanceWithLabel, where Back is swallowed without closing the list.
     */
    private boolean blockDismiss = false;

    private static ListDialogFragment create(String title, BaseAdapter adapter, ListDialogListener listener, AllProjectModel model) {
        ListDialogFragment dlg = new ListDialogFragment();
        dlg.listener = listener;
        dlg.adapter = adapter;
        dlg.title = title;
        dlg.model = model;
        // Turns off framework cancel on Back and on outside taps; the key listener below decides
        // what Back does instead.
        dlg.setCancelable(false);
        return dlg;
    }

    public static ListDialogFragment newInstanceForProject(String title, BaseAdapter adapter, ListDialogListener listener, AllProjectModel model, String cancelLabel) {
        ListDialogFragment dlg = create(title, adapter, listener, model);
        dlg.cancelLabel = cancelLabel;
        return dlg;
    }

    public static ListDialogFragment newInstanceWithLabel(String title, BaseAdapter adapter, ListDialogListener listener, String cancelLabel){
        ListDialogFragment dialog = ListDialogFragment.create(title, adapter, listener, (AllProjectModel)null);
        dialog.cancelLabel = cancelLabel;
        dialog.blockDismiss = true;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = new Dialog(getContext(), R.style.AppTheme_FullscreenTransparentDialog);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_tbd_vertical_list_layout, null);
        dlg.setContentView(view);

        TextView titleTxt = view.findViewById(R.id.title);
        titleTxt.setTypeface(FontCache.getOpenSansBold());

        // The model names the list only when no title is given: with projectId set and itemId null
        // it uses projectName, otherwise itemName, each followed by the options label.
        if (this.model != null && this.title == null) {
            if (this.model.projectId != null && this.model.itemId == null) {
                titleTxt.setText(MeasurementUtil.toTitleCase(this.model.projectName) + " " + getString(R.string.project_options));
            } else {
                titleTxt.setText(MeasurementUtil.toTitleCase(this.model.itemName) + " " + getString(R.string.project_options));
            }
        } else if (this.title != null && !this.title.isEmpty()) {
            titleTxt.setText(MeasurementUtil.toTitleCase(this.title));
        } else {
            view.findViewById(R.id.title_layout).setVisibility(View.GONE);
        }

        if (this.adapter != null) {
            this.listView = view.findViewById(R.id.list_view);
            this.listView.setAdapter(this.adapter);
            // Without a listener the rows stay untappable, so ListItemClickListener can call the
            // listener without a null check.
            if(this.listener != null) {
                listView.setOnItemClickListener(new ListItemClickListener(this));
            }
        }

        this.cancelButton = view.findViewById(R.id.cancel_button);
        // A null cancelLabel leaves the button without text.
        this.cancelButton.setText(cancelLabel);
        this.cancelButton.setTypeface(FontCache.getOpenSansRegular());
        this.cancelButton.setOnClickListener(new ListCancelClickListener(this, view));

        dlg.setOnKeyListener(new DialogInterface.OnKeyListener(){
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    if(!blockDismiss) {
                        dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
        dlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dlg.getWindow().setBackgroundDrawableResource(R.color.sm_extra_light_gray_80);
        // Together with setCancelable(false), touches outside never close the list.
        dlg.setCanceledOnTouchOutside(false);
        return dlg;
    }

    @Override
    public void onDestroy() {
        // Detaches the listeners, which reference this fragment, from the views before
        // destruction.
        if (this.listView != null) {
            this.listView.setOnItemClickListener(null);
        }

        this.cancelButton.setOnClickListener(null);
        super.onDestroy();
    }

    /**
     * Same pattern as BaseDialogFragment.show: commit with state loss allowed, then log an
     * IllegalStateException and leave the list unshown.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
            return;
        }
        catch(IllegalStateException e) {
            Log.d("ListDialog", "Exception", e);
        }
    }

}
