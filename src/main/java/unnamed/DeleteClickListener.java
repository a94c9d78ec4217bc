/*
 * Turns a confirmed delete of one project into a helper call, then closes the dialog. If the
 * fragment's bleHelper and the project are both present, a project with an itemId is logged to
 * analytics and reported through notifyItemDeleted. Otherwise it goes out through sendItemList. If
 * either is null, the click does nothing and the dialog stays open.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.AllProjectModel;

import java.util.ArrayList;
import java.util.List;

final class DeleteClickListener implements View.OnClickListener {
        private final ProjectListFragment fragment;
        private final AllProjectModel project;
        private final BottomAlertDialogFragment dialog;

        DeleteClickListener(ProjectListFragment fragment, AllProjectModel project, BottomAlertDialogFragment dialog) {
            this.fragment = fragment;
            this.project = project;
            this.dialog = dialog;
        }

        @Override
        public final void onClick(View v) {
            if ((this.fragment.bleHelper != null) && (this.project != null)) {
                if (this.project.itemId != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("screen_name", "Projects");
                    FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Measure_File_Settings_Del_Del", bundle);
                    MeasurementUtil.notifyItemDeleted(this.fragment.bleHelper, project);
                } else {
                    // A project without an itemId goes through the same list sender used for bulk
                    // deletes, as a list of one.
                    List<AllProjectModel> list = new ArrayList<>();
                    list.add(this.project);
                    MeasurementUtil.sendItemList(this.fragment.bleHelper, list);
                }

                this.dialog.dismissAllowingStateLoss();
            }
        }
    }
