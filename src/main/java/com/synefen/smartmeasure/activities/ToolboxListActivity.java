/*
 * Hosts a single ToolboxFragment, built from the "name" extra, under a toolbar whose title comes
 * from a string resource, and manages back navigation over the fragment back stack. onCreate adds
 * that fragment to the back stack on first creation. onBackPressed, which the toolbar up arrow
 * also reaches, finishes the activity instead of popping when that root fragment is the only entry
 * left.
 */
package com.synefen.smartmeasure.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.synefen.smartmeasure.R;

import unnamed.ToolboxFragment;
import unnamed.AppLogger;
import unnamed.MeasurementUtil;

public class ToolboxListActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener {

    private static final String TAG = ToolboxListActivity.class.getSimpleName();
    private String extraName;
    private TextView toolbarTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_files);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();

        // On API 23 and up the status bar is made transparent and switched to light mode so its
        // icons are drawn dark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Make the status bar completely transparent
            getWindow().setStatusBarColor(getResources().getColor(android.R.color.transparent));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // extraName stays null when there is no intent or no "name" extra, and is passed to the
        // fragment factory as is.
        if (intent != null) {
            extraName = intent.getStringExtra("name");
        }

        // Set Toolbar title
        toolbarTitleView = findViewById(R.id.toolbar_title);
        toolbarTitleView.setText(MeasurementUtil.toTitleCase(getString(R.string.tool_enable_label)));

        // Adds the fragment only on a fresh start, because after a configuration change the
        // fragment manager restores the fragment and its back-stack entry itself; adding again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.project_files_fragment_container, ToolboxFragment.newInstanceForTool(extraName), "{BlueToolboxFragment}").addToBackStack(null).commit();
        }
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public void onBackStackChanged() {
        AppLogger.logDebug(TAG, "onBackStackChanged");
    }

    @Override
    public void onBackPressed() {
        AppLogger.logDebug(TAG, "onBackPressed");
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Takes the fragment at position count minus one in the manager's fragment list; with
            // one back-stack entry that is index 0, the ToolboxFragment added in onCreate.
            Fragment instance = getSupportFragmentManager().getFragments().get(getSupportFragmentManager().getBackStackEntryCount() - 1);
            // Popping the only entry would remove the root fragment and leave the container blank,
            // so the activity closes instead; deeper entries are popped one at a time.
            if (getSupportFragmentManager().getBackStackEntryCount() == 1 && instance instanceof ToolboxFragment) {
                finish();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no menu items appear.
        return true;
    }
}
