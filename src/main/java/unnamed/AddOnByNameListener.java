/*
 * Maps a tap on the add-on image to the naming dialog: id 1 first computes a measurement name on a
 * pool thread and opens type 3, id 2 opens type 2, id 3 opens type 1, and other ids do nothing.
 */
package unnamed;

import android.os.AsyncTask;
import android.view.View;

final class AddOnByNameListener implements View.OnClickListener {
    final AddOnDetailsDialog outer;

    AddOnByNameListener(AddOnDetailsDialog dlg){
        this.outer = dlg;
    }

    @Override
    public void onClick(View v) {
        switch(outer.addOn.getAdd_on_id()){
            case 1:
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new AddOnLookupRunnable(this));
                break;
            case 2:
                outer.showAddDialog(2);
                break;
            case 3:
                outer.showAddDialog(1);
                break;
            default : break;
        }
    }

    final void addByName(String projectName)
    {
        outer.showAddDialogNamed(3, projectName);
    }
}
