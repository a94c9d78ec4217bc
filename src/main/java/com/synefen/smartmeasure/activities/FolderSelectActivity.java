/*
 * Lets the user pick a destination folder for a list of project items, then sends each item's new
 * group to the remote side through requestHelper. The items and two flags come from the launching
 * intent, or from saved state after recreation. On create, refreshScreen sends event 214, and
 * handleMessage fills the adapter when the folder list arrives. Typing in the search field filters
 * that list. Choosing a folder enables the positive button, which shows a success dialog, sends
 * the group change for each item and finishes with RESULT_OK after a delay. Cancel and back finish
 * with RESULT_CANCELED.
 */
package com.synefen.smartmeasure.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.AllProjectModel;
import com.synefen.smartmeasure.domain.ProjectInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ProjectFolderAdapter;
import unnamed.FontCache;
import unnamed.AppLogger;
import unnamed.MeasurementUtil;
import unnamed.SuccessDialogFragment;

public class FolderSelectActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {

	private static final String TAG = "BleFolderSelect";

	private final static String TAGNAME = "BleFolderSelect";

	private TextView toolbarTitle;
	private TextView titleView;

	private Button positiveButton;
	private Button cancelButton;
	private ProjectFolderAdapter adapter;
	private RecyclerView recyclerView;
	private ImageButton searchDeleteButton;
	private EditText searchView;
	private View searchLayout;
	/**
	 * Wall-clock milliseconds of the last reply to event 214 whose payload was non-null.
	 */
	private long lastLoadTime = 0;
	private boolean hasPendingUpdate = false;
	/**
	 * Guards refreshScreen so a second call while a folder request is pending only logs.
	 * handleMessage clears it on every message it handles, not only on the folder reply.
	 */
	private AtomicBoolean loadingFolders = new AtomicBoolean(false);
	/**
	 * Items to move. onClick reads get(0) whenever a button is pressed, so the list must be
	 * non-null and non-empty by then.
	 */
	private ArrayList<AllProjectModel> projectModels = null;
	/**
	 * When true (the default), only items with isSelected set are moved. When false, every item in
	 * projectModels is moved.
	 */
	private boolean checkIfSelected;
	/**
	 * Chooses the analytics screen_name: "Projects" when true, "Measure" otherwise.
	 */
	private boolean fromProjectsFragment;

	/**
	 * Created with the activity and used only to delay the finish after a move.
	 */
	private Handler handler = new Handler();

	private View selectButtonPanel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_folder);

		Toolbar htasToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(htasToolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		toolbarTitle.setTypeface(FontCache.getOpenSansRegular());

		toolbarTitle.setText(MeasurementUtil.toTitleCase(getString(R.string.move_option_label)));

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			getWindow().setStatusBarColor(getResources().getColor(android.R.color.transparent));
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
		titleView = (TextView) findViewById(R.id.screen_title);
		titleView.setTypeface(FontCache.getOpenSansLight());

		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

		searchDeleteButton = (ImageButton) findViewById(R.id.search_view_delete);

		searchDeleteButton.setOnClickListener(this);
		searchView = (EditText) findViewById(R.id.search_view);
		searchLayout = findViewById(R.id.search_view_layout);

		// Saved state wins over the intent, so a recreated activity keeps the same items and
		// flags. The keys match those written in onSaveInstanceState.
		if (savedInstanceState != null) {
			projectModels = (ArrayList<AllProjectModel>) savedInstanceState.getSerializable("object");
			checkIfSelected = savedInstanceState.getBoolean("check_if_selected", true);
			fromProjectsFragment = savedInstanceState.getBoolean("from_projects_fragment", false);
		} else {
			Intent intent = getIntent();
			projectModels = (ArrayList<AllProjectModel>) intent.getSerializableExtra("object");
			checkIfSelected = intent.getBooleanExtra("check_if_selected", true);
			fromProjectsFragment = intent.getBooleanExtra("from_projects_fragment", false);
		}


		// This activity is passed in as the Handler.Callback. It is registered before
		// refreshScreen sends its first request, and replies come back through handleMessage.
		setupHandler(this);
		selectButtonPanel = findViewById(R.id.select_button_panel);
		cancelButton = (Button) findViewById(R.id.select_cancel_button);
		cancelButton.setOnClickListener(this);

		positiveButton = (Button) findViewById(R.id.select_positive_button);
		positiveButton.setOnClickListener(this);
		// The button starts disabled and grey. The adapter listener below enables it once a
		// non-null folder is reported, and nothing here disables it again.
		positiveButton.setEnabled(false);
		positiveButton.setTextColor(getResources().getColor(R.color.sm_inactive_gray));

		recyclerView.setHasFixedSize(true);
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		adapter = new ProjectFolderAdapter(new ProjectFolderAdapter.OnFolderSelectedListener() {
			@Override
			public void onFolderSelected(ProjectInfo projectInfo) {
				if (projectInfo != null) {
					positiveButton.setEnabled(true);
					positiveButton.setTextColor(getResources().getColor(R.color.black));
				}
			}
		});
		recyclerView.setAdapter(adapter);

		searchView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Shows the clear icon while there is text and the search icon when the field is
				// empty. Both icons sit on the same button, whose click only empties the field.
				if(!TextUtils.isEmpty(s)){
					searchDeleteButton.setImageResource(R.drawable.clear);
				}

				else if (TextUtils.isEmpty(s)) {
					searchDeleteButton.setImageResource(R.drawable.ic_projects_search);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Runs on every edit. This includes the empty string set by the clear button,
				// which filters against "".
				adapter.getFilter().filter(s.toString());

			}
		});


		refreshScreen();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		AppLogger.logDebug(TAG, "onBackPressed");
		// Back always cancels, and unlike the cancel button it logs no analytics event.
		setResult(RESULT_CANCELED);
		finish();
	}



	@Override
	public void onSaveInstanceState(Bundle outState) {

		if (outState != null) {

			// A null list is not saved, so a restored activity would read null for "object".
			if (projectModels != null) {
				outState.putSerializable("object", projectModels);
			}

			outState.putBoolean("check_if_selected", checkIfSelected);
			outState.putBoolean("from_projects_fragment", fromProjectsFragment);
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			if (requestHelper != null) {
				// This unregisters uiHandler from requestHelper. Any exception is ignored so destruction
				// continues.
				requestHelper.removeHandler(uiHandler);
			}
		} catch (Exception e) {
			// just eat it
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View view) {
		// The buttons are hidden for every click routed here except the search clear icon, which
		// only clears the search text.
		if (view.getId() == R.id.search_view_delete) {
			// Setting empty text fires the TextWatcher above, which swaps the icon back and
			// re-filters with "".
			searchView.setText("");
			return;
		}
		// All buttons are hidden before the switch so they cannot be pressed again while the
		// delayed finish is pending. The branch for no selected folder shows them again.
		selectButtonPanel.setVisibility(View.GONE);
		positiveButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
		Bundle bundle = new Bundle();

		int viewId = view.getId();
		switch (viewId) {
			case R.id.select_cancel_button:
			case R.id.htas_back_image:
				// The analytics event is logged only when the first item's itemType is 3.
				if (projectModels.get(0).itemType == 3) {
					bundle.putString("screen_name", fromProjectsFragment ?
							"Projects" : "Measure");
					FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent(
							"Measure_File_Settings_Move_Cncl", bundle);
				}

				setResult(RESULT_CANCELED);
				finish();
				break;

			case R.id.select_positive_button:
				if (projectModels.get(0).itemType == 3) {
					bundle.putString("screen_name", fromProjectsFragment ?
							"Projects" : "Measure");
					FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent(
							"Measure_File_Settings_Move_Move", bundle);
				}

				// the folder currently selected in the adapter, if any
				final ProjectInfo selectedFolder;
				// selectedPosition is only checked for being non-negative. It must also lie within
				// the folders shown.
				if (adapter.displayedFolders != null && !adapter.displayedFolders.isEmpty() && adapter.selectedPosition >= 0) {
					// If the list has 5 folders and selectedPosition is 2, the third displayed
					// folder, possibly a filtered one, becomes the destination.
					selectedFolder = adapter.displayedFolders.get(adapter.selectedPosition);
				} else {
					selectedFolder = null;
				}

				if (selectedFolder != null) {

					try {
						// move the items to the folder chosen by the user
						SuccessDialogFragment dialogFragment = new SuccessDialogFragment();

						try {
							dialogFragment.show(getSupportFragmentManager(), "SUCCESS_DIALOG");
						} catch (Exception e) {
							AppLogger.logDebug("BleFolderSelect", "Error while showing success dialog");
						}

						// Each item's projectId is overwritten in place before sending. For
						// example, with checkIfSelected true and 3 items of which 1 is selected,
						// sendItemGroupInfo is called once. With checkIfSelected false, it is
						// called 3 times.
						for(AllProjectModel allProjectModel : projectModels) {
							if(checkIfSelected && !allProjectModel.isSelected) {
								/*Do not need to send Group information to the remote */
							} else {
								/*Set the destination ID = GroupId of the selected folder */
								allProjectModel.projectId = selectedFolder.getGroupId();

								MeasurementUtil.sendItemGroupInfo(requestHelper, allProjectModel);
							}
						}

						// The finish waits 3500 ms, keeping the success dialog up. RESULT_OK is
						// set without waiting for the save replies that handleMessage receives.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								setResult(RESULT_OK);
								finish();

							}
						}, 3500L);

					} catch (Exception ex) {
						// On an exception the buttons stay hidden and the activity stays open,
						// because no finish has been scheduled.
						AppLogger.logError(TAGNAME, "Issue in FolderSelectActivity", ex);
					}

				} else {

					// No folder could be resolved, so the user is told to choose one and the
					// buttons are shown again.
					Toast.makeText(getApplicationContext(), R.string.select_project_list_label, Toast.LENGTH_SHORT).show();
					selectButtonPanel.setVisibility(View.VISIBLE);
					positiveButton.setVisibility(View.VISIBLE);
					cancelButton.setVisibility(View.VISIBLE);

				}
				break;
		}
	}

	private void refreshScreen() {
		AppLogger.logDebug(TAG, "refreshScreen");
		// titleView is set in onCreate before this is called. The same null check in handleMessage
		// makes messages that arrive without it be ignored.
		if (titleView != null) {

			if (loadingFolders.compareAndSet(false, true)) {
				// request the folder list
				requestHelper.sendEvent(214, null);
			} else {
				AppLogger.logDebug(TAG, "initAllFolderData already running");
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		AppLogger.logDebug(TAG, "handleMessage " + msg.what);
		if (titleView == null) {
			return false;
		}
		// Cleared before the switch, so any message, including save replies, lets refreshScreen
		// request folders again.
		loadingFolders.set(false);
		switch (msg.what) {
			case 214: {
				// A null payload leaves the adapter untouched. An empty list shows a toast and
				// still replaces the adapter's folders with the empty list.
				if (msg.obj != null) {
					lastLoadTime = new Date().getTime();
					List<ProjectInfo> folders = (List<ProjectInfo>) msg.obj;
					if (folders != null) {
						if (folders.isEmpty()) {
							Toast.makeText(getApplicationContext(), R.string.no_folders_available, Toast.LENGTH_SHORT).show();
						}
						adapter.setFolders(folders);
					} else {
						Toast.makeText(getApplicationContext(), R.string.no_folders_available, Toast.LENGTH_SHORT).show();
						adapter.setFolders(null);
					}
				}
				break;
			}
			case 24:
			case 212:
			case 219: {

				// Event codes 24, 212 and 219 carry a Boolean result. Both app timestamps are
				// updated whether or not the save succeeded, and only a false result shows the
				// failure toast.
				if (msg.obj != null) {
					SMApp.setLastCheckTime(new Date().getTime());
					SMApp.setLastUpdateTime(new Date().getTime());
					final Boolean success = (Boolean) msg.obj;
					if (success) {
						// nothing to do on success
					} else {
						Toast.makeText(this, R.string.save_failed_other,
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}

		// Returning false means a Handler using this callback also runs its own handleMessage for
		// the message.
		return false;
	}

}
