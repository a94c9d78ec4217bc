/*
 * Contract for validating a project save form's view and for saving it under a parent project,
 * each returning a boolean.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.synefen.smartmeasure.domain.AllProjectModel;

public interface ProjectSaveCallback {
    boolean validate(View view);
    boolean save(View view, Activity activity, AllProjectModel parentProject);
}
