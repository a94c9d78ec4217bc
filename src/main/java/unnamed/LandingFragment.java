/*
 * Runs the home screen: a grid of add-ons, a grid of Bluetooth tools, and the message handling
 * that keeps both up to date. A single Handler, created in onCreateView or onResume, is registered
 * with the shared BLE toolbox and with two ValueWrapper helpers, and handleMessage dispatches
 * their messages by their what code. The add-on list is requested with code 233 and its reply
 * comes back under the same code, where it is filtered, relabelled from local definitions and
 * sorted before reaching the adapter. Taps on add-ons, buttons and tools open dialogs, fragments
 * or activities, or start background tasks that call runAddOnCommand back on the UI thread. The
 * handler is unregistered in onPause and registered again in onResume, and once the view is
 * destroyed a null devicesRecyclerView tells handleMessage to drop messages.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.activities.BlueLandingActivity;
import com.synefen.smartmeasure.activities.LightDetailActivity;
import com.synefen.smartmeasure.ble.BlueBLEConstants;
import com.synefen.smartmeasure.domain.AddOnInfo;
import com.synefen.smartmeasure.domain.AllProjectModel;
import com.synefen.smartmeasure.utils.customviews.GestDetectFrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class LandingFragment extends ProjectListFragment
        implements Handler.Callback, ViewPager.OnPageChangeListener, View.OnClickListener, ToolDrawerAdapter.ToolDrawerListener {

    /** Device list adapter. */
    ToolDrawerAdapter devicesAdapter;
    /** Layout pager layout's root view. */
    private View rootView;
    /** Recycler view to show devices connected via bluetooth */
    private RecyclerView devicesRecyclerView;
    /**
     * Stores tool tip preferences.
     */
    UserSession tooltipPrefs;
    /**
     * Grid that shows the add-ons from the latest code 233 reply, laid out with a vertical
     * GridLayoutManager set up in onCreateView.
     */
    private RecyclerView addOnsRecyclerView;
    private AddOnsAdapter addOnsAdapter;
    /**
     * Add-on list from the latest code 233 reply, after the entry removed for category 3 and after
     * sorting by id; it is replaced on each reply.
     */
    private ArrayList<AddOnInfo> addOnList;
    /**
     * Fragment last opened by a tap on the null add-on entry; reloadDevices gives it each new tool
     * list so it shows the same devices as this screen.
     */
    private BlueAddOnsFragment deviceListFragment;
    /**
     * Wall-clock time in milliseconds of the last code 220 reply that had a payload; onCreateView
     * sets it back to 0.
     */
    private long lastReadTime = 0;
    /**
     * Used as the span count of the add-on grid and also passed to the add-ons adapter.
     */
    int deviceColumns = 3;
    /**
     * Only passed to the add-ons adapter; the grid's span count comes from deviceColumns.
     */
    int addOnColumns = 3;
    /**
     * Second helper, built from the application context in onCreateView; a code 235 message makes
     * it run processPending.
     */
    private ValueWrapper bleHelper2;
    /**
     * Set by onToolTap and cleared once a connect, disconnect or pairing-failure message for a
     * category "2" tool has been logged, so only the first such event after a tap gets the extra
     * analytics event.
     */
    private boolean pairingInitiated = false;
    /**
     * Whether a failed connection is reported as an attempt to enable the connection.
     */
    private boolean pendingConnectionToggle = false;
    /**
     * Innerclass that tarps the swipe gesture on the screen.
     */
    private GestureDetector.SimpleOnGestureListener swipeListener = new GestureDetector.SimpleOnGestureListener() {
        // Decides whether a fling is an upward swipe from its start and end points.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Screen Y grows downward, so startY - endY is positive when the finger moves up.
            float startY = e1.getY();
            float endY = e2.getY();
            float startX = e1.getX();
            float endX = e2.getX();
            // atan2 of (upward distance, rightward distance) gives the direction in degrees:
            // straight up with dx 0 and dy 100 gives 90, up and to the right at equal distances
            // gives 45, straight down gives -90.
            double angle = Math.toDegrees(Math.atan2(startY - endY, endX - startX));
            // Only an upward swipe opens the toolbox.
            if ((angle >= 60.) && (angle <= 120.)) {
                // Analytics for the swipe are logged before the toolbox is shown.
                Bundle bundle = new Bundle();
                bundle.putString("screen_name", "Home Screen");
                bundle.putString("swipe_up", "swipe_up");
                FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("ToolDrawer_SwipeUp", bundle);
                // Adds the toolbox over the landing container with slide-from-bottom animations
                // and puts it on the back stack, so Back removes it again.
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_bot, R.anim.slide_out_bot,
                                R.anim.slide_in_bot, R.anim.slide_out_bot)
                        .add(R.id.landing_fragment_container, ToolboxFragment.newInstance())
                        .addToBackStack("{BlueToolboxFragment}").commit();
                // Returning true marks the fling as handled.
                return true;
            }
            // Flings outside the 60 to 120 degree band (within 30 degrees of straight up) are not
            // handled here.
            return false;
        }
    };
    /**
     * Implementation of interface to listen to device selection.
     */
    public DeviceSelectionCallback deviceSelectionCallback = new DeviceSelectionCallback() {
    };

    /**
     * Only calls through to the superclass.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Clearing the recycler view is what handleMessage checks to ignore messages that arrive after
     * the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Other view references are kept; only this one acts as the destroyed-view flag.
        devicesRecyclerView = null;
    }

    /**
     * Paired with onResume: the same handler is unregistered here and registered again there.
     */
    @Override
    public void onPause() {
        super.onPause();
        // The log text reads "on resume" although this is the pause callback.
        AppLogger.logDebug("BlueLandingFragment", "on resume");
        // Unregisters the handler while paused. onResume reuses the same Handler instance and
        // registers it again.
        BlueBLEConstants.getBleToolbox().removeHandler(handler);

        // Either helper can still be null if onCreateView returned early before creating them.
        if (bleHelper != null) {
            bleHelper.removeHandler(handler);
        }
        if (bleHelper2 != null) {
            bleHelper2.removeHandler(handler);
        }
    }

    /**
     * Registers the handler, then requests add-ons and reloads the device grid so the screen shows
     * current data after each resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppLogger.logDebug("BlueLandingFragment", "on resume");
        // The Handler is created once and registered again with the toolbox and both helpers on
        // each resume.
        if (handler == null) {
            // Normally already created by onCreateView; the null check keeps one Handler instance
            // across resumes.
            handler = new Handler(this);
        }
        // Unlike the helpers below, the toolbox gets no removeHandler call before this add.
        BlueBLEConstants.getBleToolbox().addHandler(handler);
        // Each helper has the handler removed before it is added, because onCreateView has already
        // added the same handler to it.
        if (bleHelper != null) {
            bleHelper.removeHandler(handler);
            bleHelper.addHandler(handler);
        }
        if (bleHelper2 != null) {
            bleHelper2.removeHandler(handler);
            bleHelper2.addHandler(handler);
        }
        // Add-ons are requested before the device list is rebuilt; the add-on reply arrives later
        // through handleMessage.
        requestAddOns();
        reloadDevices();
    }

    /**
     * Rebuilds the device grid from the toolbox's current device map.
     */
    private void reloadDevices() {

        // Copies the map's values into a new list, so later changes to the map do not change this
        // list until the next reload.
        this.tools = new ArrayList<>(BlueBLEConstants.getBleToolbox().getDevices().values());
        // The opened device list fragment shares the same list object as this screen.
        if (deviceListFragment != null) {
            deviceListFragment.devices = this.tools;
        }

        // Refreshes the adapter contents and then posts a redraw.
        if (tools != null) {
            devicesAdapter.setDevices(this.tools);
            // change adapter data
            notifyAdapterChanged();
        }
    }

    /**
     * Asks the add-on source for the add-on list; the answer is handled under code 233 in
     * handleMessage.
     */
    public void requestAddOns() {

        // Any exception from setup or the request is discarded, so a failed request leaves the
        // current add-on grid unchanged.
        try {
            // Creates the helper through setupHandler when it does not exist yet, before the
            // request is sent.
            if (bleHelper == null) {
                setupHandler(this);
            }
            // Request the add-on list.
            bleHelper.sendRequest(233, null);
        } catch (Exception ex) {

        }
    }

    /**
     * Each time the fragment becomes visible to the user, the add-on list is requested again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        AppLogger.logDebug("BlueLandingFragment", "set visible hint");
        if (isVisibleToUser) {
            requestAddOns();
        }

    }

    public static LandingFragment newInstance() {
        return new LandingFragment();
    }

    /**
     * Creates the tooltip preferences that onPageSelected reads to show each tip until it is
     * confirmed.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tooltipPrefs = new UserSession(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without attaching to the container; the framework adds the returned view.
        rootView = inflater.inflate(R.layout.fragment_tbd_landing, container, false);

        rootView.findViewById(R.id.landing_img_measure).setOnClickListener(this);
        rootView.findViewById(R.id.landing_img_photo_markup).setOnClickListener(this);
        rootView.findViewById(R.id.landing_img_room_plan).setOnClickListener(this);
        addOnsRecyclerView = (RecyclerView) rootView.findViewById(R.id.addons_list);
        // The adapter receives both column counts.
        addOnsAdapter = new AddOnsAdapter(deviceColumns, addOnColumns);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(
                getActivity().getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);

        // The add-on grid scrolls vertically and uses deviceColumns as its span count.
        addOnsRecyclerView.setLayoutManager(
                new GridLayoutManager(getContext(), deviceColumns, GridLayoutManager.VERTICAL, false));
        addOnsRecyclerView.setAdapter(addOnsAdapter);

        // Dispatches add-on taps by add-on id; a null add-on stands for the entry that opens the
        // device list.
        addOnsAdapter.setListener(new AddOnSelectionListener() {

            @Override
            public void onAddOnSelected(AddOnInfo addOn) {
                if (addOn != null) {
                    String addOnName = "";
                    int addOnId = addOn.getAdd_on_id();
                    // An id of -1 opens the project list instead of an add-on.
                    if (addOnId != -1) {
                        switch (addOnId) {
                            // The measurement name is worked out on a pool thread because it reads
                            // every stored measure; AddOnCommandTask then calls runAddOnCommand on
                            // the UI thread.
                            case 1:
                                addOnName = "Measure";
                                AsyncTask.THREAD_POOL_EXECUTOR.execute(new AddOnCommandTask(LandingFragment.this));
                                break;
                            case 2:
                                // Ids 2 and 3 open the add-file dialog with 2 and 1, the same
                                // arguments as the photo markup and room plan buttons in onClick.
                                showAddFileDialog(2);
                                break;
                            case 3:
                                showAddFileDialog(1);
                                break;
                            case 4:
                                addOnName = "Light";
                                // Id 4 opens the light detail screen; for ids 2, 3, -1 and unknown
                                // ids the logged add-on name stays empty.
                                Intent intent = new Intent(getActivity(), LightDetailActivity.class);
                                getActivity().startActivity(intent);
                                break;
                            default:
                                break;
                        }
                    } else {
                        // Open the project list.
                        getFragmentManager().beginTransaction()
                                .replace(R.id.landing_fragment_container, new ProjectsFragment())
                                .addToBackStack("{BlueProjectsFragment}")
                                .commit();
                    }
                    // Logged for every non-null add-on, including ids the switch ignores.
                    Bundle bundle = new Bundle();
                    bundle.putString("addon_name", addOnName);
                    bundle.putString("screen_name", "Home Screen");
                    FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Addon_Click", bundle);

                } else {
                    // Null add-on: logs the click and opens the device list with the tools
                    // collected by reloadDevices.
                    Bundle bundle = new Bundle();
                    bundle.putString("screen_name", "Home Screen");
                    FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Addon_Click", bundle);
                    AppLogger.logDebug("===== DEVICE LIST ", " DEVICE SIZE" + tools.size());
                    // Kept so that later reloadDevices calls can give the fragment new device
                    // lists.
                    deviceListFragment = BlueAddOnsFragment.newInstance(tools);
                    getFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_anim, R.anim.slide_out_anim, R.anim.slide_in_anim, R.anim.slide_out_anim)
                            .add(R.id.landing_fragment_container, deviceListFragment)
                            .addToBackStack("{BlueAddOnsFragment}")
                            .commit();
                }
            }

        });

        // RecyclerView
        devicesRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_devices);

        // layout manager for recycler view
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 3);

        // 3. create an adapter
        devicesAdapter = new ToolDrawerAdapter(getActivity().getApplicationContext(), this);
        // Add post inflation listener.
        devicesAdapter.setDeviceListener(deviceSelectionCallback);

        // specify an adapter (see also next example)
        devicesRecyclerView.addItemDecoration(new GridSpacingDecoration((int) getContext().getResources().getDimension(R.dimen.landing_device_spacing)));
        // Three columns, matching the GridLayoutManager created above.
        devicesRecyclerView.setLayoutManager(gridLayoutManager);
        // Fixed size since layout size are not automatically decided.
        devicesRecyclerView.setHasFixedSize(true);
        // attach adapter for recycler view
        devicesRecyclerView.setAdapter(devicesAdapter);

        // Find the frame out of fly in animation to attach swipe listener.
        GestDetectFrameLayout swipeLayout = (GestDetectFrameLayout) rootView.findViewById(R.id.landing_toolbox_container);
        // Detects flings for swipeListener; it only takes effect once given to the swipe layout
        // below.
        GestureDetector swipeDetector = new GestureDetector(getContext(), swipeListener);

        // Without the swipe frame the screen can't work, so close it.
        if (swipeLayout == null) {
            // Any Throwable from finishing the activity is ignored and the view is returned
            // without the swipe detector or the helpers, so bleHelper and bleHelper2 stay null and
            // the lifecycle methods skip them.
            try {
                getActivity().finish();
            } catch (Throwable thr) {

            }
            return rootView;
        }
        // Set swipe listener for open drawer
        swipeLayout.setGestureDetector(swipeDetector);

        // A new view starts with no project list read.
        lastReadTime = 0;
        // Creates the handler here if needed, because on first creation onResume has not run yet;
        // onResume then reuses this instance.
        if (bleHelper2 == null) {
            bleHelper2 = new ValueWrapper(getActivity().getApplicationContext());
            if (handler == null) {
                handler = new Handler(this);
            }
            bleHelper2.addHandler(handler);
        }

        // Both helpers are registered with the same handler, so all their messages go through
        // handleMessage.
        if (bleHelper == null) {
            bleHelper = new ValueWrapper(this);
            bleHelper.addHandler(handler);
        }

        return rootView;
    }

    /**
     * Buttons on the landing layout; the measure button follows the same background path as add-on
     * id 1.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.landing_img_measure:
                // ToolQueryTask reads all measures off the UI thread and posts runAddOnCommand
                // with the next name.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new ToolQueryTask(this));
                break;
            case R.id.landing_img_photo_markup:
                this.showAddFileDialog(2);
                break;
            case R.id.landing_img_room_plan:
                this.showAddFileDialog(1);
                break;
        }
    }

    /**
     * Called on the UI thread by the background tasks; opens the new item dialog of type 3 with
     * the given name already filled in.
     */
    void runAddOnCommand(String cmdName) {
        showNewItemDialog(3, cmdName);
    }

    /**
     * Dispatches by what: 220 project list, 11 connected, 10 disconnected, 12 pairing failed, 14
     * setup complete, 233 add-on list, 235 pending work, 16 device list changed.
     */
    @Override
    public boolean handleMessage(Message data) {
        AppLogger.logDebug("BlueLandingFragment", "handle message " + data.what);

        // if View was destroyed, avoid further messages.
        if (devicesRecyclerView == null) {
            // Returns true for every message once the view is destroyed; all other paths return
            // false.
            return Boolean.TRUE;
        }

        // List of referenced files.
        if (data.what == 220) {


            // The read time is only updated when a payload is present, but loading is hidden
            // either way.
            if (data.obj != null) {
                // Update last read time.
                lastReadTime = new Date().getTime();
                // Var to hold a list of files.
                List<AllProjectModel> allRefInfo = (List<AllProjectModel>) data.obj;

                if (allRefInfo != null) {
                    AppLogger.logDebug("BlueLandingFragment", "Android get allRefInfo is NOT empty " + allRefInfo.size());
                    if (allRefInfo.size() > 0) {
                        for (AllProjectModel projectModel : allRefInfo) {
                            AppLogger.logDebug("BlueLandingFragment", "files " + projectModel.itemName);
                        }
                    } else {
                        List<AllProjectModel> allProjectModels = new ArrayList<>();
                        AllProjectModel add = new AllProjectModel();
                        add.itemName = getString(R.string.projects_add_new_file);
                        allProjectModels.add(add);
                    }
                } else {
                    AppLogger.logDebug("BlueLandingFragment", "Android get allRefInfo is empty");
                }
            }
            hideLoading();
        } else if (data.what == 11) {
            // Tool connected.
            AppLogger.logDebug("BlueLandingFragment", "Connected " + data.obj);

            // Messages 10, 11 and 12 carry a ToolboxMessage whose device is used for analytics and
            // the retry dialog.
            BleDeviceRecord deviceRecord = ((BleToolbox.ToolboxMessage) data.obj).device;
            // After a tool tap, a category "2" tool logs an extra Connection_Enabled event with a
            // boolean success before the general event below, which stores success as a string.
            if (pairingInitiated && "2".equals(deviceRecord.categories)) {
                Bundle bundle = new Bundle();
                bundle.putString("screen_name", "Home Screen");
                bundle.putString("tool_model", deviceRecord.modelName);
                // The tool's position in the device adapter is logged as its number.
                bundle.putInt("tool_number", devicesAdapter.indexOf(deviceRecord));
                bundle.putString("tool_category", MeasurementUtil.getCategoryLabel(deviceRecord.categories));
                bundle.putBoolean("success", true);
                FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Connection_Enabled", bundle);
                pairingInitiated = false;
            }
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", "Home Screen");
            bundle.putString("tool_category", MeasurementUtil.getCategoryLabel(deviceRecord.categories));
            bundle.putString("tool_model", deviceRecord.modelName);
            bundle.putInt("tool_number", devicesAdapter.indexOf(deviceRecord));
            bundle.putString("success", "true");
            FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Connection_Enabled", bundle);
            // Closes the pairing dialog and loading view and redraws the grid so the tool's new
            // state shows.
            dismissPairingDialog();
            hideLoading();
            notifyAdapterChanged();
            // A connection result clears the pending toggle flag.
            pendingConnectionToggle = false;
        } else if (data.what == 10) {
            // Tool disconnected.
            AppLogger.logDebug("BlueLandingFragment", "Dis-Connected " + data.obj);
            BleDeviceRecord deviceRecord = ((BleToolbox.ToolboxMessage) data.obj).device;
            if (pairingInitiated && "2".equals(deviceRecord.categories)) {
                Bundle bundle = new Bundle();
                bundle.putString("screen_name", "Home Screen");
                bundle.putString("tool_model", deviceRecord.modelName);
                bundle.putInt("tool_number", devicesAdapter.indexOf(deviceRecord));
                bundle.putString("tool_category", MeasurementUtil.getCategoryLabel(deviceRecord.categories));
                bundle.putBoolean("success", true);
                FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Connection_Disabled", bundle);
                pairingInitiated = false;
            }
            dismissPairingDialog();
            hideLoading();
            notifyAdapterChanged();
            pendingConnectionToggle = false;
        } else if (data.what == 12) {
            // Pairing failed.
            BleDeviceRecord deviceRecord = ((BleToolbox.ToolboxMessage) data.obj).device;
            // For a category "2" tool after a tap, the failure is logged as Connection_Enabled
            // when pendingConnectionToggle is set and as Connection_Disabled otherwise.
            if (pairingInitiated && "2".equals(deviceRecord.categories)) {
                String eventName = "Connection_Disabled";
                if (pendingConnectionToggle) {
                    eventName = "Connection_Enabled";
                }
                Bundle bundle = new Bundle();
                bundle.putString("screen_name", "Home Screen");
                bundle.putString("tool_model", deviceRecord.modelName);
                bundle.putInt("tool_number", devicesAdapter.indexOf(deviceRecord));
                bundle.putString("tool_category", MeasurementUtil.getCategoryLabel(deviceRecord.categories));
                FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent(eventName, bundle);
                pairingInitiated = false;
            }
            // Every pairing failure also logs a Pair event with pair_success false.
            Bundle bundle = new Bundle();
            bundle.putBoolean("pair_success", false);
            bundle.putString("screen_name", "Tool Drawer/Home Screen");
            FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Pair", bundle);
            // The retry dialog for the failed device is shown before the pairing dialog is
            // dismissed.
            showRetryDialog(deviceRecord);
            dismissPairingDialog();
            notifyAdapterChanged();
            // reset pending device connection status flag.
            pendingConnectionToggle = false;
        } else if (data.what == 14) {
            // Setup completion only hides loading and redraws the device grid.
            AppLogger.logDebug("BlueLandingFragment", "Ble Connection setup complete" + data.obj);
            hideLoading();
            notifyAdapterChanged();
        } else if (data.what == 233) {
            AppLogger.logDebug("BlueLandingFragment", "handleMessage: ADD ON READ");
            // The payload is taken as the add-on list; a null payload becomes an empty list and
            // leaves the cabinet views as they are.
            addOnList = (ArrayList<AddOnInfo>) data.obj;
            // Sanity check.
            if (addOnList == null) {
                addOnList = new ArrayList<>();
            } else {
                // Only the index of the last category 3 entry is kept: categories [1, 3, 2, 3]
                // leave indexToRemove at 3, so one entry is removed.
                int indexToRemove = -1;
                Map<String, AddOnInfo> addOnMap = MeasurementUtil.loadAddOns();
                for (int index = 0; index < addOnList.size(); index++) {
                    AddOnInfo addOn = addOnList.get(index);
                    if (addOn.getCategory_id() == 3) {
                        indexToRemove = index;
                    }
                    // Local definitions are keyed by the id as text, so id 4 looks up "4"; a match
                    // replaces the name, category and description.
                    AddOnInfo correctAddOn = addOnMap.get("" + addOn.getAdd_on_id());
                    if (correctAddOn != null) {
                        addOn.setName(correctAddOn.getName());
                        addOn.setCategory(correctAddOn.getCategory());
                        addOn.setDescription(correctAddOn.getDescription());
                    }
                }
                // The activity must be a BlueLandingActivity, since cabinet visibility is set on
                // it.
                BlueLandingActivity landingActivity = (BlueLandingActivity) this.getActivity();
                if (indexToRemove >= 0) {
                    // Removed after the loop, so the indices read inside the loop stay valid.
                    addOnList.remove(indexToRemove);
                    // Cabinet views are shown only when a category 3 add-on was present and the
                    // language code is "en"; every other case hides them.
                    if (MeasurementUtil.getLanguageCode().equals("en")) {
                        // Make cabinet views visible.
                        landingActivity.setCabinetViewsVisibility(View.VISIBLE);
                    } else {
                        // Make cabinet views invisible.
                        landingActivity.setCabinetViewsVisibility(View.GONE);
                    }
                } else {
                    // Make cabinet views invisible.
                    landingActivity.setCabinetViewsVisibility(View.GONE);
                }
            }
            // Sorts by ascending add-on id: ids 4, 1, 3 come out as 1, 3, 4.
            Collections.sort(addOnList, new Comparator() {
                @Override
                public int compare(Object t, Object t1) {
                    AddOnInfo addOnInfo = (AddOnInfo) t;
                    AddOnInfo addOnInfo1 = (AddOnInfo) t1;
                    return addOnInfo.getAdd_on_id() - addOnInfo1.getAdd_on_id();
                }
            });
            // The adapter gets the filtered and sorted list, or an empty list when the payload was
            // null.
            addOnsAdapter.swap(addOnList);

        } else if (data.what == 235) {
            // Lets the second helper handle its pending work on this handler's thread.
            bleHelper2.processPending();
        } else if (data.what == 16) {
            // Rebuilds the device grid, then closes an open device details dialog, since the
            // device it showed may have changed.
            reloadDevices();
            Fragment dialog = getFragmentManager().findFragmentByTag("DEVICE_DIALOG");
            if (dialog != null && dialog instanceof DeviceDetailsDialog) {
                // dismissAllowingStateLoss also works after the activity has saved its state; any
                // error is logged and ignored.
                try {
                    ((DeviceDetailsDialog) dialog).dismissAllowingStateLoss();
                } catch (Exception ex) {
                    AppLogger.logError("BlueLandingFragment", "error while closing device dialog", ex);
                }
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Call to notify device list adapter that underlying dataset has changed.
     */
    private void notifyAdapterChanged() {
        // Does nothing before onCreateView has created the adapter.
        if (devicesAdapter == null) {
            return;
        }
        // Posts the redraw to the UI thread; AdapterRefreshTask checks the adapter for null again
        // when it runs.
        getActivity().runOnUiThread(new AdapterRefreshTask(this));
    }

    /**
     * Method invoked when a new page is displayed in view pager.
     *
     * @param position Page number.
     */
    @Override
    public void onPageSelected(int position) {

        // Page 0 logs a right swipe and shows the view-tools tip; the tip is marked as shown only
        // when its OK button is pressed, so closing it any other way shows it again next time.
        if (position == 0) {
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", "Home Screen");
            FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("ToolDrawer_SwipeRight", bundle);
            if (!tooltipPrefs.isViewToolsTipShown()) {
                TooltipDialogFragment.newInstance(getString(R.string.viewtools_tip_title), getString(R.string.viewtools_tip), R.layout.tooltip_view_all_tools, new OnTooltipOkListener() {
                    @Override
                    public void onOk() {
                        tooltipPrefs.setViewToolsTipShown();
                    }
                }).show(getFragmentManager(), "tool_details_tooltip");
            }
        } else if (position == 1) {
            // Page 1 logs a left swipe and shows the view-all-projects tip, which is also marked
            // as shown only on OK.
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", "Home Screen");
            FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("ToolDrawer_SwipeLeft", bundle);
            if (!tooltipPrefs.isViewProjectsTipShown()) {
                TooltipDialogFragment dialog =
                        TooltipDialogFragment.newInstance(getString(R.string.viewallprojects_tip_title), getString(R.string.viewallprojects_tip),
                                R.layout.tooltip_view_all_projects, new OnTooltipOkListener() {
                                    @Override
                                    public void onOk() {
                                        tooltipPrefs.setViewProjectsTipShown();
                                    }
                                });
                // Fills the tip's five example project rows with the example floor plan names and
                // the Open Sans regular typeface.
                dialog.contentListener = new CoachingViewBinder() {
                    @Override
                    public void bind(View v) {
                        View coaching0 = v.findViewById(R.id.coaching_project_0);
                        TextView p0 = coaching0.findViewById(R.id.project_txt);

                        View coaching1 = v.findViewById(R.id.coaching_project_1);
                        TextView p1 = coaching1.findViewById(R.id.project_txt);

                        View coaching2 = v.findViewById(R.id.coaching_project_2);
                        TextView p2 = coaching2.findViewById(R.id.project_txt);

                        View coaching3 = v.findViewById(R.id.coaching_project_3);
                        TextView p3 = coaching3.findViewById(R.id.project_txt);

                        View coaching4 = v.findViewById(R.id.coaching_project_4);
                        TextView p4 = coaching4.findViewById(R.id.project_txt);

                        p0.setText(getString(R.string.example_floor_plan_0_name));
                        p1.setText(getString(R.string.example_floor_plan_1_name));
                        p2.setText(getString(R.string.example_floor_plan_2_name));
                        p3.setText(getString(R.string.example_floor_plan_3_name));
                        p4.setText(getString(R.string.example_floor_plan_4_name));

                        p0.setTypeface(FontCache.getOpenSansRegular());
                        p1.setTypeface(FontCache.getOpenSansRegular());
                        p2.setTypeface(FontCache.getOpenSansRegular());
                        p3.setTypeface(FontCache.getOpenSansRegular());
                        p4.setTypeface(FontCache.getOpenSansRegular());
                    }
                };
                dialog.show(getFragmentManager(), "tool_details_tooltip");
            }
        }
    }

    /**
     * Performs action when a user taps a tool.
     *
     * @param device Tool information.
     */
    @Override
    public void onToolTap(BleDeviceRecord device) {
        // Marks a pairing as started so the next connect, disconnect or failure message for a
        // category "2" tool logs the extra event, and requests the add-ons again.
        pairingInitiated = true;
        requestAddOns();
        // A null device logs a pairing start with the adapter's count, as text, as the tool
        // number.
        if (device == null) {
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", "Home Screen");
            bundle.putString("tool_number", String.valueOf(devicesAdapter.count));
            FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Pairing_Initiation", bundle);
        }
    }

    /**
     * Performs operation upon device long press.
     *
     * @param device Device instance.
     */
    @Override
    public void onToolLongPress(BleDeviceRecord device) {
        // Long press on a real device opens the forget-tool dialog; a null device is ignored.
        if (device == null) {
            return;
        }
        showForgetToolDialog(device);
    }

    /**
     * Shows the rename dialog for the released tool.
     *
     * @param device Tool information.
     */
    @Override
    public void onToolRelease(BleDeviceRecord device) {

        // Release on a real device opens the rename dialog; a null device is ignored.
        if (device == null) {
            return;
        }
        showRenameToolDialog(device);
    }

    /**
     * Not used.
     *
     * @param state The new scroll state.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * <p>This method will be invoked when the current page is scrolled, either as part
     * of a programmatically initiated smooth scroll or a user initiated touch scroll.
     *
     * @param position             Position index of the first page currently being displayed.
     *                             Page position+1 will be visible if positionOffset is nonzero.
     * @param positionOffset       Value from [0, 1) indicating the offset from the page at position.
     * @param positionOffsetPixels Value in pixels indicating the offset from position.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
}
