/*
 * Shows a full-screen tooltip with a title, a description, a caller-supplied content layout and an
 * OK button. newInstance stores these values both in fields and in the arguments, and onCreate
 * reloads them from the arguments. onCreateView builds the view from them, and onViewCreated then
 * hands the inflated content to contentListener for binding. OK calls okListener and closes the
 * dialog, while touching outside does not close it.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.synefen.smartmeasure.R;

public final class TooltipDialogFragment extends DialogFragment {

    private String title;
    private String description;
    private int layoutRes;
    ViewStub contentStub;
    private Button okButton;
    /**
     * The layout that replaces the stub; contentListener receives it in onViewCreated.
     */
    private View contentView;
    private TextView titleView;
    private TextView descriptionView;
    /**
     * Must be assigned before the view is created to have any effect; as a plain field, it is
     * absent in a recreated fragment.
     */
    public CoachingViewBinder contentListener;
    private OnTooltipOkListener okListener;

    /**
     * Argument keys that newInstance writes and onCreate reads, so the two must match.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_DESCRIPTION = "description";
    private static final String ARG_LAYOUT_RES = "layoutRes";

    /**
     * Title, description and layoutRes are kept in the arguments so they survive recreation; the
     * listener is held in a plain field. layoutRes must name a layout for the content stub.
     */
    public static TooltipDialogFragment newInstance(String title, String description, int layoutRes, OnTooltipOkListener okListener) {

        TooltipDialogFragment dialogFragment = new TooltipDialogFragment();
        dialogFragment.title = title;
        dialogFragment.description = description;
        dialogFragment.layoutRes = layoutRes;
        dialogFragment.okListener = okListener;

        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_DESCRIPTION, description);
        args.putInt(ARG_LAYOUT_RES, layoutRes);
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Argument values override the fields, which are empty after recreation; with no
        // arguments, the fields keep whatever was set.
        Bundle args = getArguments();
        if (null != args) {
            title = args.getString(ARG_TITLE);
            description = args.getString(ARG_DESCRIPTION);
            layoutRes = args.getInt(ARG_LAYOUT_RES);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters from XML are not applied.
        View rootView = inflater.inflate(R.layout.dialog_tooltip, null);

        titleView = (TextView) rootView.findViewById(R.id.tooltip_title);
        descriptionView = (TextView) rootView.findViewById(R.id.tooltip_description);
        okButton = (Button) rootView.findViewById(R.id.ok_button);

        titleView.setText(title);
        titleView.setTypeface(FontCache.getOpenSansRegular());
        descriptionView.setText(description);
        descriptionView.setTypeface(FontCache.getOpenSansLightAlt());

        contentStub = (ViewStub) rootView.findViewById(R.id.tooltip_content);

        // A stub can inflate only once; that is fine here because each call to this method
        // inflates a fresh root with a fresh stub.
        contentStub.setLayoutResource(layoutRes);
        contentView = contentStub.inflate();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss call sits inside this check, so with no okListener, for example
                // after recreation, OK leaves the dialog open.
                if (null != okListener) {
                    okListener.onOk();
                    dismiss();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView, so contentView has already been inflated.
        if (null != contentListener) {
            contentListener.bind(contentView);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Fullscreen transparent style with a tinted background; DialogFragment places the view
        // from onCreateView into this dialog, and outside touches do not cancel it.
        Dialog dialog = new Dialog(getActivity(), R.style.AppTheme_FullscreenTransparentDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(R.color.sm_extra_light_gray_80);
        return dialog;
    }
}
