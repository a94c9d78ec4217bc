/*
 * Hosts a ProjectsFragment for one project under a toolbar whose title shows the project name. The
 * project id, name and optional serialized model come from the saved state when recreated,
 * otherwise from the launching Intent built by newIntent. The first fragment is added only on a
 * fresh start, and it goes on the back stack. Back pops deeper entries and otherwise navigates up
 * to the parent screen.
 */
package com.synefen.smartmeasure.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.domain.AllProjectModel;

import unnamed.FontCache;
import unnamed.AppLogger;
import unnamed.MeasurementUtil;
import unnamed.ProjectsFragment;

public class ProjectFilesActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener {
    private static final String TAG = "BlueProjectFilesActivity";

    private String projectId;
    public String projectName;
    private AllProjectModel project;

    public TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_files);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent i = getIntent();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(android.R.color.transparent));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Saved state wins over the Intent, so values restored after recreation are not replaced
        // by the original extras.
        if (savedInstanceState != null) {
            projectId = savedInstanceState.getString("extra_project_id");
            projectName = savedInstanceState.getString("extra_project_name");
            // The model is optional; when it is absent, project stays null and the fragment is
            // built from id and name alone.
            if (savedInstanceState.getSerializable("object")!=null)
                project = (AllProjectModel) savedInstanceState.getSerializable("object");
        } else if (i != null) {
            projectId = i.getStringExtra("extra_project_id");
            projectName = i.getStringExtra("extra_project_name");
            if(i.hasExtra("object"))
                project = (AllProjectModel) i.getSerializableExtra("object");
        }

        titleView = (TextView) findViewById(R.id.toolbar_title);
        // The title is the project name in title case.
        titleView.setText(MeasurementUtil.toTitleCase(projectName));
        titleView.setTypeface(FontCache.getOpenSansRegular());

        // Skipped on recreation, since the fragment manager restores the existing fragment. Tag
        // and back-stack name embed the id, e.g. "project_files_42"; the two branches differ only
        // in whether the model is passed.
        if (savedInstanceState == null && project != null) {
            getSupportFragmentManager().beginTransaction().add(R.id.project_files_fragment_container, ProjectsFragment.newInstance(projectId, projectName, project), "project_files_" + projectId).addToBackStack("project_files_" + projectId).commit();
        }else if (savedInstanceState == null){
            getSupportFragmentManager().beginTransaction().add(R.id.project_files_fragment_container, ProjectsFragment.newInstance(projectId, projectName), "project_files_" + projectId).addToBackStack("project_files_" + projectId).commit();
        }
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("extra_project_id", projectId);
        outState.putString("extra_project_name", projectName);
        // Stored even when null, in which case onCreate finds no object on restore.
        outState.putSerializable("object",project);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        AppLogger.logDebug(TAG, "onBackPressed");
        // The first fragment is itself a back-stack entry, so popping stops at one entry; with one
        // left, back goes to the parent screen instead of emptying the container.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            NavUtils.navigateUpFromSameTask(this);
        }
    }

    @Override
    public void onBackStackChanged() {

    }

    /**
     * Builds the launch Intent with the same extra keys that onCreate reads.
     */
    public static Intent newIntent(Context parent, String _projectId, String _projectName, AllProjectModel project) {
        Intent intent = new Intent(parent, ProjectFilesActivity.class);
        intent.putExtra("extra_project_id", _projectId);
        intent.putExtra("extra_project_name", _projectName);
        intent.putExtra("object", project);
        return intent;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.project_files_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_item_show_folder_options:
                AppLogger.logDebug(TAG, "OnMenuClick");
                // Takes the fragment at position entryCount-1 of the manager's list. Folder
                // options open only if it is a ProjectsFragment; with an empty back stack nothing
                // happens.
                int entryCount = getSupportFragmentManager().getBackStackEntryCount();
                Fragment fragment=null;
                if (entryCount > 0) {
                    fragment= getSupportFragmentManager().getFragments().get(entryCount-1);
                }
                if(fragment instanceof ProjectsFragment){
                    ((ProjectsFragment)fragment).launchFolderOptionsDialog();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
