/*
 * Lets the user pick one project from a list and hands it back to the calling screen. onCreate
 * builds a custom action bar and the views, reads the preselected group id from the intent, and
 * posts event 214 through projectLoader. Replies come back on messageHandler and so reach
 * handleMessage, which fills the list from the returned projects and checks the row whose group id
 * matches. A row tap stores selectedProject, and the edit button returns it as the activity result
 * and finishes.
 */
package com.synefen.smartmeasure.activities.archive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.activities.BaseActivity;
import com.synefen.smartmeasure.domain.ProjectInfo;

import java.util.List;

import unnamed.ValueWrapper;
import unnamed.FontCache;
import unnamed.ProjectsSelectAdapter;
import unnamed.AnalyticsInitializer;

public class ProjectsSelectListActivity extends BaseActivity implements Handler.Callback, View.OnClickListener{
	

	private TextView groupNameTextView;
	private TextView headerLabelTextView;
	private ListView projectListView;
	private Button editButton;
	private List<ProjectInfo> projects;
	private String groupId;

    /**
     * Created in onCreate and wired to messageHandler, so its replies are delivered through
     * handleMessage on the thread that created the handler, here the main thread.
     */
    protected ValueWrapper projectLoader;
    protected Handler messageHandler;
	/**
	 * Set only by a row tap and null until then, which makes the edit button do nothing.
	 */
	ProjectInfo selectedProject = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_projects_select_list);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		
		LayoutInflater inflater = this
				.getLayoutInflater();
        // Inflated with a null parent, so MATCH_PARENT layout params are passed explicitly when it
        // is installed as the custom view.
        View viewActionBar = inflater.inflate(R.layout.title_bar, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(viewActionBar, params);
        actionBar.setElevation(0);
		
        groupNameTextView = (TextView) findViewById(R.id.group_name_tv);
        groupNameTextView.setTypeface(FontCache.getOpenSansBold());
        headerLabelTextView=(TextView) findViewById(R.id.header_label_id);
        headerLabelTextView.setTypeface(FontCache.getOpenSansLightAlt());
        editButton = (Button) findViewById(R.id.edit_btn_id);
        editButton.setTypeface(FontCache.getOpenSansBold());
        editButton.setOnClickListener(this);
        
        projectListView = (ListView) findViewById(R.id.project_list_id);
        projectListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        projectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Ignores taps that arrive before the list reply or after an empty reply. The
				// position can index projects directly because handleMessage builds the adapter
				// labels in the same order.
				if (projects == null || projects.isEmpty()) {
					return;
				}
				selectedProject = projects.get(position);
			}});
        
        if (getIntent() != null) {
            // Group id of the project to preselect, compared with each project's getGroupId in
            // handleMessage. It stays null if the extra is absent, and then no row is preselected.
            groupId = getIntent().getStringExtra("ARG_ID");
        }
        
            // Reuses an existing loader and handler if they are already set, so the request is
            // tied to a single handler.
            if (projectLoader == null) {
                projectLoader = new ValueWrapper(null);
                if (messageHandler == null) {
                    messageHandler = new Handler(this);
                }
                projectLoader.setHandler(messageHandler);
            }
            // 214: request for the list of all projects
            projectLoader.sendEvent(214, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Records this screen's class name as the session token each time the screen returns to
		// the foreground.
		SMApp.setSessionToken(ProjectsSelectListActivity.class.getName());
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.edit_btn_id) {
			// Nothing is returned and the screen stays open until a row has been tapped. The row
			// checked in handleMessage does not count as a selection.
			if (selectedProject == null) {
				return;
			}
			Intent returnIntent = new Intent();
			returnIntent.putExtra("ARG_RETURN",selectedProject);
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}


    @Override
    public boolean handleMessage(Message msg) {
        // Replies that arrive while the app is in the background are dropped, and this class does
        // not request the list again.
        if (AnalyticsInitializer.getInstance().isInBackground()) {
            return false;
        }
        // Handles only reply 214 with a non-null payload. The payload is cast unchecked to a List
        // of ProjectInfo, so a payload of another type fails when its elements are read.
        if(msg.what == 214 && msg.obj != null){
            projects = (List<ProjectInfo>) msg.obj;
            if(projects != null && !projects.isEmpty()) {
                String[] labels = new String[projects.size()];
                int selectedProjPos = -1;
                for (int i = 0; i < projects.size(); i++) {
                    labels[i] = projects.get(i).getGroupName();
                    // If several projects share the group id, the last one wins. For example,
                    // matches at 1 and 3 leave selectedProjPos at 3.
                    if (groupId != null && projects.get(i).getGroupId() != null && groupId.equals(projects.get(i).getGroupId()))
                        selectedProjPos = i;
                }

                projectListView.setAdapter(new ProjectsSelectAdapter(this, labels));
                // A value of -1 means no match, so no row is checked and setSelection is not
                // called.
                if (selectedProjPos >= 0) {
                    projectListView.setItemChecked(selectedProjPos, true);
                    projectListView.setSelection(selectedProjPos);
                }
            }
                }

        // Returns false on every path, so the Handler's own handleMessage still runs after this
        // callback.
        return false;
    }
}
