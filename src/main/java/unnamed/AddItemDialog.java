/*
 * Full-screen dialog with one name field that asks a ProjectSaveCallback to save the entry. Each
 * factory sets the title, hint, initial text, button labels, project and whether
 * AlphanumericFilter applies. onCreateDialog builds the views, which only works once a factory has
 * filled those fields. The confirm button, or Done or Enter on the keyboard, calls listener.save,
 * and the dialog closes when it returns true. Empty input turns the underline red instead, and
 * cancel calls listener.validate before the dialog closes.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.domain.AllProjectModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AddItemDialog extends DialogFragment {

    private String title;
    /**
     * Package-private so ClearTextListener and ConfirmClickListener can use it; assigned only in
     * onCreateDialog, so it is null before that runs.
     */
    EditText nameInput;
    /**
     * Read directly by ConfirmClickListener; the boolean from its save call decides whether the
     * dialog closes.
     */
    ProjectSaveCallback listener = null;
    private String hint = null;
    private String positiveText = null;
    private String negativeText = null;
    private String initialText = null;
    /**
     * When true, onCreateDialog appends AlphanumericFilter to the field; newInstanceWithButtons is
     * the only factory that sets it false.
     */
    private boolean applyNameFilter = true;
    /**
     * Passed unchanged to listener.save; newInstanceWithButtons leaves it null.
     */
    AllProjectModel project = null;

    /**
     * Leaves positiveText and negativeText null, so the button labels from the layout stay.
     */
    public static AddItemDialog newInstance(String title, String hint, String initialText, AllProjectModel project, ProjectSaveCallback listener) {
        AddItemDialog frag = new AddItemDialog();
        frag.title = title;
        frag.listener = listener;
        frag.hint = hint;
        frag.setCancelable(false);
        frag.initialText = initialText;
        frag.project = project;
        frag.applyNameFilter = true;
        return frag;
    }

    /**
     * Hint is forced to null, so an empty field shows no hint.
     */
    public static AddItemDialog newInstanceForProject(String title, String initialText, AllProjectModel project, ProjectSaveCallback listener, String positive, String negative) {
        AddItemDialog frag = new AddItemDialog();
        frag.title = title;
        frag.listener = listener;
        frag.positiveText = positive;
        frag.negativeText = negative;
        frag.hint = null;
        frag.setCancelable(false);
        frag.initialText = initialText;
        frag.project = project;
        frag.applyNameFilter = true;
        return frag;
    }

    public static AddItemDialog newInstanceWithButtons(String title, String hint, String initialText, ProjectSaveCallback listener, String positive, String negative) {
        AddItemDialog frag = new AddItemDialog();
        frag.title = title;
        frag.listener = listener;
        frag.positiveText = positive;
        frag.negativeText = negative;
        frag.hint = hint;
        frag.setCancelable(false);
        frag.initialText = initialText;
        frag.project = null;
        frag.applyNameFilter = false;
        return frag;
    }

    /**
     * commitAllowingStateLoss lets the add go through even after the host has saved its state, and
     * an IllegalStateException from the transaction is logged rather than thrown to the caller.
     */
    @Override
    public final void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction trans = manager.beginTransaction();
            trans.add(this, tag);
            trans.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            AppLogger.logError("AddItemDialog", "Exception", e);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {

        // A full-screen transparent theme; the window is stretched to MATCH_PARENT further down.
        Dialog dialog = new Dialog(getContext(), R.style.AppTheme_FullscreenTransparentDialog);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_add_item_layout, null);
        dialog.setContentView(view);

        Button positiveButton = (Button) view.findViewById(R.id.positive_button);

        if (title != null) {
            ((TextView) view.findViewById(R.id.bottom_alert_title)).setText(title);
            ((TextView) view.findViewById(R.id.bottom_alert_title)).setTypeface(FontCache.getOpenSansBold());
        }
        nameInput = (EditText) view.findViewById(R.id.edit_group_name_id);
        nameInput.setTypeface(FontCache.getOpenSansLight());
        ((ImageButton) view.findViewById(R.id.view_delete)).setOnClickListener(new ClearTextListener(this));
        final LinearLayout inputContainer = (LinearLayout) view.findViewById(R.id.edit_group_name_id_ll);
        if (this.applyNameFilter) {
            // Copies the field's existing filters so any filters from the layout keep working,
            // then appends the character filter.
            List<InputFilter> allowedCharactersFilter = new ArrayList<>(Arrays.asList(nameInput.getFilters()));
            allowedCharactersFilter.add(new AlphanumericFilter());
            InputFilter[] array = allowedCharactersFilter.toArray(new InputFilter[allowedCharactersFilter.size()]);
            nameInput.setFilters(array);
        }
        // Starts disabled and is enabled only when initial text exists; the hint is shown only
        // when there is no initial text.
        positiveButton.setEnabled(false);

        if (initialText != null && !initialText.isEmpty()) {
            nameInput.setText(initialText);
            positiveButton.setEnabled(true);
        } else {
            if (hint != null && !hint.isEmpty()) {
                nameInput.setHint(hint);
            }
        }

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit resets the underline to yellow, which clears the red empty-input
                // warning.
                if (inputContainer != null) {
                    inputContainer.setBackground(
                            getActivity().getApplicationContext().getDrawable(R.drawable.gb_shape_login_yellow_bottom));
                }
                // Keeps the button state in step with the text: deleting the last character leaves
                // an empty sequence and disables it.
                if (charSequence == null || charSequence.toString().isEmpty()) {
                    if (positiveButton != null) {
                        positiveButton.setEnabled(false);
                    }
                } else {
                    if (positiveButton != null) {
                        positiveButton.setEnabled(true);
                    }
                }
            }

            @Override
            public final void afterTextChanged(Editable editable) {

            }
        });

        nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // Accepts the Done action, IME_NULL, or an Enter key event.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_NULL ||
                        (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    // Empty text only marks the underline red and reports the action as handled,
                    // so the dialog stays open.
                    if (nameInput.getText().toString().isEmpty()) {
                        if (inputContainer != null) {
                            inputContainer.setBackground(
                                    getActivity().getApplicationContext().getDrawable(R.drawable.gb_shape_login_red_bottom));
                        }
                    } else {
                        if (listener != null && getActivity() != null) {
                            boolean success = listener.save(view, getActivity(), project);
                            if (success) {
                                try {
                                    nameInput.setCursorVisible(false);
                                    // Exceptions while closing are logged at debug level and
                                    // swallowed.
                                    dismissAllowingStateLoss();
                                } catch (Exception ignored) {
                                    AppLogger.logDebug("alert", "exception");
                                }
                            } else {
                                // A failed save reports the action as not handled and leaves the
                                // dialog open.
                                return false;
                            }
                        }
                    }
                    // Also reached when listener or activity is null; then nothing is saved and
                    // the dialog stays open.
                    handled = true;
                }
                return handled;
            }
        });

        Button negativeButton = (Button) view.findViewById(R.id.cancel_button);
        negativeButton.setTypeface(FontCache.getOpenSansRegular());
        if (negativeText != null) {
            negativeButton.setText(negativeText);
        }
        if (positiveText != null) {
            positiveButton.setText(positiveText);
        }
        positiveButton.setTypeface(FontCache.getOpenSansRegular());
        // Gets the inflated layout so it can pass it to save and recolour the underline.
        positiveButton.setOnClickListener(new ConfirmClickListener(this, inputContainer, view));
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                try {
                    // validate runs on cancel. Any exception from it is logged, and the dialog
                    // still closes.
                    if (listener != null && getActivity() != null) {
                        listener.validate(view);
                    }
                } catch (Exception e) {
                    AppLogger.logError("AddItemDialog", "Exception", e);
                }
                // The cursor is hidden before the dialog is dismissed, matching both confirm
                // paths.
                nameInput.setCursorVisible(false);
                dismiss();
            }
        });
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawableResource(R.color.sm_extra_light_gray_80);
        dialog.setCanceledOnTouchOutside(false);
        // The window resizes around the soft keyboard, which stays hidden when the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    @Override
    public final void onDestroy() {
        // Detaches the editor listener; this assumes onCreateDialog has already assigned
        // nameInput.
        nameInput.setOnEditorActionListener(null);
        super.onDestroy();
    }
}
