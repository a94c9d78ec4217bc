/*
 * Shows the paired lights as a pager of large power buttons plus a one-row horizontal toolbox
 * drawer, and drives each light over BLE through the presenter. onCreate builds the presenter,
 * points its view back at this fragment and passes on any requested light id. onCreateView wires
 * the views and then calls refreshLights, which filters the toolbox records into presenter.devices
 * and either fills the pager and drawer through showDevices or offers pairing. User actions
 * (power, seek bar, arrows, identify, drawer clicks) go through presenter.view back into the BLE
 * write methods here, whose future callbacks run on the main thread and redraw through
 * presenter.updateUi. BLE and database events reach handleMessage through toolboxHandler, which is
 * added in onResume and removed in onPause.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.activities.BaseActivity;
import com.synefen.smartmeasure.activities.BluePairingActivity;
import com.synefen.smartmeasure.ble.BlueBLEConstants;
import com.synefen.smartmeasure.ble.StanleyToolAttributes;
import com.synefen.smartmeasure.utils.Constants;
import com.synefen.smartmeasure.utils.customviews.GestDetectFrameLayout;
import com.synefen.smartmeasure.utils.customviews.LightPowerButton;
import com.synefen.smartmeasure.utils.customviews.LightSeekBarLightIntensity;
import com.synefen.smartmeasure.utils.customviews.SwipeControlWrapHeightViewPager;
import com.synefen.smartmeasure.utils.customviews.ViewPagerIndicator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the presenter's view, the drawer adapter's listener and the Handler callback for BLE and
 * database messages, so each of these sources ends up calling methods of this one object.
 */
public class LightDetailFragment extends AbstractBlueFragment  implements Handler.Callback,
                                                                          LightToolboxView,
                                                                          LightToolboxAdapter.Listener {
    /**
     * Tag for most of the Log calls in this fragment; the presenter's own TAG is used for the
     * intensity and selected-id messages.
     */
    public static final String LOG_TAG = "axp";
    /**
     * Created in onCreate with its view set to this fragment, so every presenter.view call in this
     * class comes back to a method of this same instance.
     */
    LightToolboxPresenter presenter;
    /**
     * Assigned in onCreateView only when the reflective swap of the pager's scroller gets as far
     * as creating it; otherwise it stays null.
     */
    SlowScroller scroller;
    private RecyclerView toolboxView;
    private TextView headerText;
    private LightSeekBarLightIntensity intensitySeekBar;
    private SwipeControlWrapHeightViewPager viewPager;
    private ImageView previousButton;
    private ImageView nextButton;
    private final boolean retainState = true;
    private LightToolboxAdapter toolboxAdapter;
    /**
     * Starts at one indicator in onCreateView; showDevices sets the real count and the snap
     * listener moves the current index.
     */
    ViewPagerIndicator pageIndicator;
    /**
     * Built in onCreate and given its own Handler that also dispatches to handleMessage, separate
     * from toolboxHandler.
     */
    private BleEventHub bleMessenger;
    /**
     * One-shot flag: onDeviceClick sets it, and the next connect-error message clears it without
     * showing the retry dialog.
     */
    boolean dialogPending = false;
    /** Work in progress holds back the pairing prompt. */
    boolean busy = false;
    /**
     * Placeholder button laid over the pager, visible only while showDevices has received an empty
     * list.
     */
    private LightPowerButton powerButton;
    private GestDetectFrameLayout gestureContainer;
    /**
     * Holds both the light items and one LightPowerButton per item; pager positions index into
     * both.
     */
    private PowerButtonPagerAdapter lightAdapter;
    /**
     * Besides the identify action, its being non-null tells refreshView that onCreateView has
     * already run.
     */
    private ImageButton identifyButton;
    /**
     * Toggles the selected light by passing its current power state to setDevicePower, which sends
     * the opposite command.
     */
    private View.OnClickListener powerClickListener = new View.OnClickListener() {
        // OnClick listener for lights on/off.
        @Override
        public final void onClick(View v) {

            Bundle params = new Bundle();
            // Logs the state being switched to, not the current one: a light that is on logs
            // "Off".
            params.putString("power_status", (presenter.selectedDevice.powerOn ? "Off": "On"));
            presenter.logAnalyticsEvent("Light_On", params);

            if (presenter.isViewAttached() && presenter.selectedDevice != null) {
                BleDeviceRecord record = presenter.selectedDevice.getDevice();
                boolean powerOn = presenter.selectedDevice.powerOn;
                // Passing the current state is what makes this a toggle: powerOn true leads
                // setDevicePower to write Constants.stopCommand.
                presenter.view.setDevicePower(record, powerOn);
            }
        }

    };

    public LightDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Created during construction, so it posts to the looper of the thread that builds the
     * fragment; its messages go to handleMessage.
     */
    Handler toolboxHandler = new Handler(this);

    /**
     * The id is stored under "_id" and read back in onCreate, where -1 means no particular light
     * was asked for.
     */
    public static LightDetailFragment newInstance(int i) {
        LightDetailFragment fragment = new LightDetailFragment();
        Bundle args = new Bundle();
        args.putInt("_id", i);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Precondition: devices must be non-empty, because the first item is selected by index 0
     * below; refreshLights only calls this with a non-empty list.
     */
    @Override
    public final void showDevices(List<LightDeviceItem> devices) {
        // If there's at least one device, hide the placeholder button.
        if (devices.size() > 0){
            powerButton.setVisibility(View.GONE);
        } else {
            powerButton.setVisibility(View.VISIBLE);
        }

        // Add the new items to the pager.
        if (lightAdapter.items != null) {
            // Replaces the item list and appends one new button per item to the adapter's button
            // list, tagging each with its position.
            lightAdapter.items = devices;
            for (int i = 0; i < lightAdapter.items.size(); i++) {
                LightPowerButton button = new LightPowerButton(lightAdapter.context);
                // The same index is put on the button and on its click target, so the shared click
                // listener can tell which page was touched.
                button.setTag(Integer.valueOf(i));
                button.clickTarget.setTag(Integer.valueOf(i));
                button.clickTarget.setOnClickListener(lightAdapter.clickListener);
                lightAdapter.buttons.add(button);
            }
            // Runs only when the adapter already had a non-null item list; otherwise the pager
            // keeps its old contents.
            lightAdapter.notifyDataSetChanged();
        }

        // Add the new items to the toolbox.
        if (toolboxAdapter.devices != null) {
            // Pager and drawer receive the same list object, so a pager position and a drawer
            // position name the same light.
            toolboxAdapter.devices = devices;
            toolboxAdapter.notifyDataSetChanged();
        }

        //Display the first page of lights in the pager.
        createPageListener().onPageSelected(0);

        // Update the current state of the buttons.
        presenter.selectDevice(devices.get(0),false);
        // Puts the navigation arrows into their state for the first light, matching the page just
        // selected.
        presenter.updateNavigation(0);

        // One indicator per 3 items.
        int indicatorCount = (toolboxAdapter.getItemCount() + 2)/3;
        // Rounded up: 7 items give 3 indicators and 2 items give 1. The snap listener uses
        // the same divide-by-3 rule for the selected indicator.
        pageIndicator.setIndicatorCount(indicatorCount);
        // Resets to the first dot, since the drawer's contents have just been replaced.
        pageIndicator.setCurrentIndex(0,true);

        // If a specific light was requested, select it.
        if (presenter.selectedId != -1) {
            // A requested id overrides the first-light selection made above.
            Log.d(LightToolboxPresenter.TAG, "        *** Light #ID: " + presenter.selectedId);
            // With a default of null, Iterables.find returns null instead of throwing
            // NoSuchElementException when no device matches the requested id.
            LightDeviceItem match = Iterables.find(presenter.devices,
                    new LightToolboxPresenter.SelectedIdPredicate(presenter), null);
            if (match != null) {
                // Selects the match and then moves the pager to it through highlightDevice, which
                // fades in only for a light that is neither connected nor connecting.
                presenter.selectDevice(match, false);
                presenter.view.highlightDevice(presenter.selectedDevice);
            }
        }

        // Read the current state of the selected light.
        presenter.view.readDeviceState(presenter.selectedDevice);
    }

    /**
     * Handles a tap on a drawer tile: moves the pager to that light, selects it and opens the
     * details dialog for it.
     */
    @Override
    public final void onDeviceClick(BleDeviceRecord clickedDevice, int
            position) {
        // The dialog gets the toolbox's own record for the tapped address, looked up in the
        // toolbox's device map.
        BleDeviceRecord<StanleyToolAttributes> record = (BleDeviceRecord) BlueBLEConstants
                .getBleToolbox().getDevices().get(clickedDevice.bleAddress);
        BleDevice device = record.getDevice();

        if (device != null) {
            boolean connected = device.connected;
        }

        // Aim the pages appropriately.
        viewPager.setCurrentItem(position, true);
        // Position is used as a pager index, which works because the pager and drawer were filled
        // from the same list.
        presenter.selectDevice(lightAdapter.getItem(position), false);

        // Check if the drawer options need to be refreshed.
        toolboxAdapter.notifyDataSetChanged();

        // Show the Light Details Dialog.
        dialogPending = true;
        // The dialog's select callback opens the forget-tool dialog and its deselect callback
        // opens the rename dialog, each only for a non-null record.
        final DeviceDetailsDialog frag = DeviceDetailsDialog.newInstance(
                record, new ItemSelectionListener() {
                    @Override
                    public final void onItemSelected(BleDeviceRecord device) {
                        if (device != null) {
                            showForgetToolDialog(device);
                        }
                    }

                    @Override
                    public final void onItemDeselected(BleDeviceRecord device) {
                        if (device != null) {
                            showRenameToolDialog(device);
                        }
                    }
                });

        // Log the click on tool details.
        Bundle params = new Bundle();
        params.putString("screen_name", "Tool Drawer/Home Screen");
        // Logged straight through FirebaseAnalytics rather than through the presenter's
        // logAnalyticsEvent, which the other handlers use.
        FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Click_tooldetails", params);

        // The host activity must be a BaseActivity, or this cast throws ClassCastException.
        BaseActivity activity = (BaseActivity) getContext();
        // The "DEVICE_DIALOG" tag is what the delete branch of handleMessage looks up to close
        // this dialog.
        frag.show(activity.getSupportFragmentManager(), "DEVICE_DIALOG");
    }


    /**
     * Called when the drawer's add tile is tapped; opens pairing filtered to one category and logs
     * the pair event.
     */
    @Override
    public final void onAddClick() {
          /*
            Launch the Pairing Activity to allow the user to add a new light,
            passing along a category filter.
        */
        try {
            Intent in = new Intent(getActivity(), BluePairingActivity.class);
            in.putExtra("EXTRA_FROM_INSIDE", true);
            in.putExtra("EXTRA_CATEGORY_FILTER", "2");
            // Any failure to start the activity is only printed; the analytics event below is
            // still logged.
            startActivity(in);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bundle params = new Bundle();
        params.putString("screen_name", "Light Screen");
        // Counts the light that is about to be added: with 2 lights paired this logs 3.
        params.putInt("tool_number", presenter.devices.size()+1);
        presenter.logAnalyticsEvent("Pair", params);
    }

    /**
     * Sends a new intensity to the light. A null record does nothing; a disconnected light gets no
     * write, and updateUi redraws from the stored state instead, so the UI does not keep showing a
     * value the light never got.
     */
    @Override
    public final void setDeviceIntensity(BleDeviceRecord deviceRecord, int
            intensity) {
        if (deviceRecord != null) {
            BleDevice device = deviceRecord.getDevice();
            if (device != null && device.connected) {
                // Both callbacks run on the main thread. On success, IntensityWriteCallback
                // applies presenter.pendingIntensity to the selected device.
                device.writeCharacteristicInts("primary",
                        "slider1_intensity",
                        intensity,
                        17
                ).transform(new IntensityWriteCallback(this), BleUtils
                        .mainThreadExecutor(SMApp.getAppContext())
                ).catching(Exception.class, new FailureLogCallback(this), BleUtils
                        .mainThreadExecutor(SMApp.getAppContext()));

            } else {
                // No write happened, so pendingIntensity is never applied and the UI returns to
                // the device's stored intensity.
                presenter.updateUi();
            }
        }
    }

    /**
     * Redraws on the UI thread, so BLE callbacks and other threads can call it. It returns early
     * when there is no presenter, no activity, no views yet, or the fragment is detached.
     */
    public final void refreshView() {
        if (presenter == null || getActivity() == null || identifyButton == null || isDetached
                ()) {
            return;
        }
        // runOnUiThread runs the action at once when already on the UI thread and posts it
        // otherwise.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                presenter.updateUi();
            }
        });
    }

    /**
     * Sends the power command; powerOn true sends the stop command and false sends the start
     * command. Unlike setDeviceIntensity, a disconnected light gets nothing at all here, not even
     * a redraw.
     */
    @Override
    public final void setDevicePower(BleDeviceRecord deviceRecord, boolean
            powerOn) {
        if (deviceRecord != null) {
            BleDevice device = deviceRecord.getDevice();
            if (device != null && device.connected) {
                // Send the command that toggles the light.
                device.writeCharacteristic(
                        "primary",
                        "power",
                        (powerOn) ? Constants.stopCommand : Constants.startCommand
                ).transform(new PowerWriteSuccessCallback(this), BleUtils
                        .mainThreadExecutor(SMApp.getAppContext())
                ).catching(Exception.class, new FailureReportCallback(this), BleUtils
                        .mainThreadExecutor(SMApp.getAppContext()));
            }
        }
    }

    /**
     * Each call starts a new background thread for DeviceTask; nothing here keeps or joins it.
     */
    @Override
    public final void startDeviceTask(BleDeviceRecord deviceRecord) {
        if (presenter != null && !isDetached() && deviceRecord != null) {
            new Thread(new DeviceTask(this, deviceRecord)).start();
        }
    }

    /**
     * Hides the loading indicator shown at the start of refreshLights.
     */
    @Override
    public final void hideLightsLoading() {
        hideLoading();
    }

    /**
     * Sets the header text; presenter.updateLabel calls this after a device is renamed.
     */
    @Override
    public final void showLabel(String label) {
        headerText.setText(label);
    }

    // Pause the event hub listener
    @Override
    public void onPause() {
        // Paired with the addHandler call in onResume, so toolbox events reach this fragment only
        // while it is resumed.
        BlueBLEConstants.getBleToolbox().removeHandler(toolboxHandler);
        super.onPause();
    }    @Override

    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before onCreateView, which depends on the presenter created here.
        super.onCreate(savedInstanceState);

        // Connect the event hub to this handler.
        bleMessenger = new BleEventHub(getActivity().getApplicationContext());
        // A new Handler, separate from toolboxHandler, that also dispatches to handleMessage.
        bleMessenger.addHandler(new Handler(this));

        // Pass the intended item ID along to the presenter.
        presenter = new LightToolboxPresenter();
        // Must be set before any presenter call that uses view, since isViewAttached guards many
        // of them.
        presenter.view = this;
        // Stays -1 when there are no arguments; getInt returns 0 if the key is missing from a
        // present bundle.
        int selectedId = -1;
        if (getArguments() != null) {
            selectedId = getArguments().getInt("_id");
        }

        if (selectedId != -1) {
            // Only a real id is passed on; otherwise presenter.selectedId keeps the value the
            // presenter starts with.
            presenter.selectedId = selectedId;
        }

    }

    // On resume, add the view to the handler.
    @Override
    public void onResume() {
        // Runs after onCreateView, so on first display refreshLights runs twice: once there and
        // once below.
        super.onResume();
        Log.d(LOG_TAG, "*** mabel onResume()");
        // Registration happens before the refresh, so toolbox events that arrive during it are not
        // missed.
        BlueBLEConstants.getBleToolbox().addHandler(toolboxHandler);
        // Refresh data here.
        refreshLights();
    }

    // Select the given light in the pager.
    @Override
    public final void highlightDevice(LightDeviceItem device) {

        // indexOf compares with equals, so the item must be in presenter.devices to get a real
        // pager index.
        int index = presenter.devices.indexOf(device);
        // Goes from the light item to its record and then to the BLE device to read the connection
        // flags.
        BleDevice writeDevice = device.getDevice().getDevice();
        // Fade in only if it's neither connected nor connecting.
        this.selectLight(index,(!writeDevice.connected && !writeDevice.connecting));
    }

    /**
     * Rebuilds presenter.devices from every toolbox record that passes lightFilter, mapped with
     * deviceTransform. A non-empty result goes to showDevices; no records, or none passing the
     * filter, leads to showPairLightDialog, which offers pairing.
     */
    private void refreshLights() {

        // When the presenter has a view, the loading indicator is hidden again straight after the
        // snapshot below; without one it stays shown.
        showLoading();
        // Copies the map's values so later changes to the toolbox map do not affect this pass.
        List records = new ArrayList<>(BlueBLEConstants.getBleToolbox().getDevices().values());
        if (presenter.isViewAttached()) {
            presenter.view.hideLightsLoading();
            if (!records.isEmpty()) {
                // Keep the matching devices and map them to light items.
                FluentIterable<BleDeviceRecord> filtered = FluentIterable.from(ImmutableList.copyOf(FluentIterable.from((List<BleDeviceRecord>) records).filter(presenter.lightFilter).toList()));
                Function<BleDeviceRecord, LightDeviceItem> transform = presenter.deviceTransform;
                // presenter.devices becomes an immutable list; later code only reads it, through
                // indexOf, size and find.
                presenter.devices = ImmutableList.copyOf(FluentIterable.from(Iterables.transform(filtered.toList(), transform)).toList());
                // With 3 records of which 0 pass the filter, this test fails and control falls
                // through to the pairing dialog.
                if (!presenter.devices.isEmpty()) {
                    presenter.view.showDevices(presenter.devices);
                    return;
                }
            }
            // Reached both when the toolbox has no records and when none of them is a light.
            presenter.view.showPairLightDialog();
        }
    }

    // Respond to BLE and DB state changes
    @Override
    public final boolean handleMessage(Message msg) {
        // Every path returns false, so the Handler's own handleMessage also runs; for a plain
        // Handler it does nothing.
        Log.d(LOG_TAG, "*** handleMessage() - msg.what: " + msg.what);

        // Any message ends the loading state, whatever its code.
        hideLoading();

        // Only toolbox messages carry a device; other objects skip this check and go straight to
        // the switch.
        if (msg.obj instanceof BleToolbox.ToolboxMessage) {
            // Ignore messages for disabled devices, except deletions.
            if (msg.what != 16 && ((BleToolbox.ToolboxMessage) msg
                    .obj).device.enabled == false) {
                // Disabled devices are ignored for every code except 16, which is the one the
                // delete branch handles.
                return false;
            }
        }

        // Codes not listed fall to default and are ignored.
        switch (msg.what) {

            // Connection closed.
            case 10:
                // A closed connection redraws, asks the presenter to reconnect the selected light
                // and refreshes the drawer tiles.
                Log.d(LOG_TAG, "*** BleEventConstants.BLE_CONNECTION_CLOSE");
                onConnectionStateChanged();
                presenter.connectSelectedDevice();
                toolboxAdapter.notifyDataSetChanged();
                break;

            // Connection opened.
            case 11:
                Log.d(LOG_TAG, "*** BleEventConstants.BLE_CONNECTION_OPEN");

                // This branch assumes msg.obj is a ToolboxMessage; another object type would fail
                // this cast.
                BleToolbox.ToolboxMessage message = ((BleToolbox.ToolboxMessage) msg.obj);

                // The state of the light that just connected is read here and again once the
                // drawer has been refreshed.
                presenter.readDeviceStateByAddress(message.device.bleAddress);

                // Connection complete.
                onConnectionStateChanged();
                presenter.connectSelectedDevice();

                // Update the drawer display if necessary.
                toolboxAdapter.notifyDataSetChanged();

                presenter.readDeviceStateByAddress(message.device.bleAddress);
                break;

            case 14:
                // A saved device rebuilds the whole list, so a newly paired light shows up in the
                // pager and drawer.
                refreshLights();
                Log.d(LOG_TAG, "*** DataBaseController.MESSAGE_DATABASE_SAVE_BLE_DEVICE");
                break;

            case 16:
                Log.d(LOG_TAG, "*** DataBaseController.MESSAGE_DATABASE_DELETE_BLE_DEVICE");
                Object deleted = msg.obj;

                Iterator<LightDeviceItem> iterator = toolboxAdapter.devices.iterator();
                while (iterator.hasNext() && iterator.next().getDevice() == null) {
                }

                // Rebuilds the list without the removed device before closing any details dialog
                // that may still show it.
                refreshLights();
                // Looks up the dialog by the tag onDeviceClick gave it.
                Fragment prev = getFragmentManager().findFragmentByTag("DEVICE_DIALOG");
                if (prev != null && prev instanceof DeviceDetailsDialog) {

                    try {
                        ((DeviceDetailsDialog) prev).dismissAllowingStateLoss();
                        getActivity().onBackPressed();
                    } catch (Exception e) {
                        Log.e(LightDetailFragment.LOG_TAG, "error while closing device dialog", e);
                    }
                }
                break;

            case 15:
                Log.d(LOG_TAG, "*** DataBaseController.MESSAGE_DATABASE_UPDATE_BLE_DEVICE");
                // Update the headerText to match to current name.
                presenter.updateLabel();
                break;

            // Connection failed.
            case 12:
                Log.d(LOG_TAG, "*** BleEventConstants.BLE_CONNECT_ERROR");
                onConnectionStateChanged();
                // Read only to pass to the retry dialog.
                BleDeviceRecord device = ((BleToolbox.ToolboxMessage) msg
                        .obj).device;
                // Example: the user taps a drawer tile, setting dialogPending, and the connect
                // then fails; no retry dialog appears and the flag is cleared, so the next failure
                // does show one.
                if (!dialogPending) {
                    showRetryDialog(device);
                }
                dialogPending = false;
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * Builds the view tree, wires every listener and ends by loading the lights; the presenter
     * from onCreate must already exist.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflated without attaching, because the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_light_detail, container, false);
        headerText = view.findViewById(R.id.tv_light_header);
        identifyButton = view.findViewById(R.id.btn_identify);

        // The Big List of Views
        viewPager = view.findViewById(R.id.selected_light_view_pager);
        previousButton = view.findViewById(R.id.btn_previous_light);
        nextButton = view.findViewById(R.id.btn_next_light);
        intensitySeekBar = view.findViewById(R.id.seek_bar);
        gestureContainer = view.findViewById(R.id.selected_light_view_pager_container);
        pageIndicator = view.findViewById(R.id.paired_lights_view_pager_indicator);
        toolboxView = view.findViewById(R.id.rv_toolbox);

        // Create the power button that shows when there are no paired lights.
        powerButton = new LightPowerButton(getContext());
        // Added to the pager's container so it shows in the pager's place when no light is paired.
        gestureContainer.addView(powerButton);

        // Styled as an empty slot: the switch and lamp images are hidden and the glow is turned
        // off.
        powerButton.backgroundImage.setImageResource(R.drawable.light_item_img_background_no_paired_light);
        powerButton.powerSwitchImage.setVisibility(View.INVISIBLE);
        powerButton.lampImage.setVisibility(View.INVISIBLE);
        powerButton.turnOff();
        //Create the main recyclerview drawer.
        toolboxView.setLayoutManager(new GridLayoutManager(getContext(), 1, RecyclerView
                .HORIZONTAL, false));
        toolboxView.setHasFixedSize(false);

        RecyclerSnapHelper snap = new RecyclerSnapHelper();
        snap.attachToRecyclerView(toolboxView);

        // Capture the RecyclerView page. Only updates multiples of 3.
        snap.snapListener = new RecyclerSnapHelper.SnapListener() {
            @Override
            public final void onPageOffset(int i) {
                // The offset is turned into a dot index by dividing by 3 and clamping below at 0:
                // offset 7 gives dot 2, and -1 gives dot 0.
                int position = (i < 0) ? 0 : i / 3;
                pageIndicator.setCurrentIndex(position, true);
            }
        };

        // Passing this fragment routes drawer taps to onDeviceClick and onAddClick.
        toolboxAdapter = new LightToolboxAdapter(getContext(), LightDetailFragment.this);
        toolboxView.setAdapter(toolboxAdapter);
        //Create the bottom recyclerview indicator.
        pageIndicator.setIndicatorCount(1);
        pageIndicator.setCurrentIndex(0,true);

        // Setup the top header textview
        Typeface tfBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Bold.ttf");
        headerText.setTypeface(tfBold);

        // Create the pager for the powerbuttons.
        lightAdapter = new PowerButtonPagerAdapter(getActivity(), powerClickListener);
        viewPager.setAdapter(lightAdapter);

        //Disable swipe in the pager.
        viewPager.setSwipeEnabled(false);

        // Update the current view when the pager is flipped.
        viewPager.addOnPageChangeListener(createPageListener());

        // Force the display to keep itself on page 0.
        viewPager.setCurrentItem(0,false);

        // Modify scroller class to make less scroll speed in change page animation in ViewPager.
        try {
            // Replaces ViewPager's private scroller by reflection so page changes use
            // SlowScroller's fixed duration; if the field is missing, scroller stays null and the
            // pager keeps its own.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            scroller = new SlowScroller(viewPager.getContext(), new AccelerateInterpolator
                    ());
            // SlowScroller.startScroll ignores the duration it is given, so every page change now
            // takes 500 ms with acceleration.
            scroller.scrollDuration = 500;
            mScroller.set(viewPager, scroller);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Update the navigation arrows for page 0.
        presenter.updateNavigation(0);

        // Set the tag tops of the arrow buttons for identification.
        previousButton.setTag("button_previous_light");
        nextButton.setTag("button_next_light");
        // Setup the click listeners for the arrows.
        previousButton.setOnClickListener(createArrowListener());
        // Each arrow gets its own listener instance, but both take the same tag-based path.
        nextButton.setOnClickListener(createArrowListener());

        // Listener for the intensity seek bar.
        intensitySeekBar.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean
                    fromUser) {
                // Clamps the value sent to the light at a minimum of 20: progress 5 sends 20, and
                // progress 35 sends 35.
                int updatedProgress = (progress < 20) ?
                        20 :
                        progress;

                // Below 20 the view is also redrawn, which returns the bar to the device's stored
                // intensity.
                if (progress < 20) {
                    refreshView();
                }

                // Progress set from code stops here, so redrawing the bar does not send a new BLE
                // write.
                if (!fromUser) {
                    return;
                }

                // Set the intensity of the light when the user changes the seekbar.
                if (presenter.isViewAttached() && presenter.selectedDevice != null) {
                    // Stored before the write, because IntensityWriteCallback reads pendingIntensity
                    // when the write succeeds.
                    presenter.pendingIntensity = updatedProgress;
                    BleDeviceRecord record = presenter.selectedDevice.getDevice();
                    // Goes through presenter.view, which is this fragment, to setDeviceIntensity.
                    presenter.view.setDeviceIntensity(record, presenter.pendingIntensity);
                }

                // Logged for every user change of progress, with no parameters.
                presenter.logAnalyticsEvent("Light_On", null);
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Set the initial view as disabled.
        identifyButton.setEnabled(false);
        identifyButton.setVisibility(View.GONE);

        // Listener for the identify this tool button.
        identifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Show the light's identifier.
                if (presenter.isViewAttached() && presenter.selectedDevice != null) {
                    BleDeviceRecord record = presenter.selectedDevice.getDevice();
                    // Writes the identify value to the selected light through showDeviceState.
                    presenter.view.showDeviceState(record);
                }
                // Log identify.

                Bundle params = new Bundle();
                params.putString("screen_name", "Light Screen");
                params.putString("tool_category", "Light");

                presenter.logAnalyticsEvent("Light_Identify", params);
            }
        });

        // Refresh here, selected light will be updated later.
        refreshLights();

        // Returned after refreshLights has already run against the views wired above.
        return view;
    }

    /**
     * Sends the identify write only when the toolbox's record for this address has a device
     * object. The write goes through the passed record's own device, and its result future is not
     * watched.
     */
    @Override
    public final void showDeviceState(BleDeviceRecord deviceRecord) {
        if (deviceRecord != null && ((BleDeviceRecord) BlueBLEConstants.getBleToolbox()
                .getDevices()
                .get(
                        deviceRecord.bleAddress
                )).getDevice() != null) {
            deviceRecord.getDevice().writeCharacteristicInts(
                    "primary",
                    "identify",
                    5,
                    18
            );
        }
    }

    @Override
    public final void selectPrevious(int position) {
        // selectLight does not check bounds, so the caller must pass a position above 0.
        selectLight(position - 1, false);
    }


    /**
     * Animates the pager to the index, which also fires the page listener, and then selects the
     * same light again with the given fade flag.
     */
    private void selectLight(int lightIndex, boolean fadeIn) {
        // Aim the pages appropriately.
        viewPager.setCurrentItem(lightIndex,true);
        // lightAdapter.getItem uses the same index as the pager, so this must be a valid pager
        // position.
        presenter.selectDevice(lightAdapter.getItem(lightIndex),fadeIn);

        // Check if the drawer options need to be refreshed.
        toolboxAdapter.notifyDataSetChanged();
    }


    @Override
    public final void setPowerEnabled(boolean on) {
        // Visibility and the enabled flag change together, so a visible identify button can always
        // be pressed.
        identifyButton.setVisibility(on ? View.VISIBLE : View.GONE);
        identifyButton.setEnabled(on);
    }



    /**
     * Turns the previous arrow on; disablePrevious turns it off.
     */
    @Override
    public final void enablePrevious() {
        // Clickable state is what lets taps reach the arrow listener; the image only shows that
        // state.
        previousButton.setImageResource(R.drawable.light_pager_arrow_previous_on);
        previousButton.setClickable(true);
    }

    @Override
    public final void disablePrevious() {
        // A non-clickable arrow passes no taps to createArrowListener, so there is no
        // selectPrevious call from the first light.
        previousButton.setImageResource(R.drawable.light_pager_arrow_previous_off);
        previousButton.setClickable(false);
    }

    @Override
    public final void enableNext() {
        // Mirror of enablePrevious for the next arrow.
        nextButton.setImageResource(R.drawable.light_pager_arrow_next_on);
        nextButton.setClickable(true);
    }

    @Override
    public final void disableNext() {
        // Mirror of disablePrevious for the next arrow.
        nextButton.setImageResource(R.drawable.light_pager_arrow_next_off);
        nextButton.setClickable(false);
    }

    /**
     * Offers pairing when there are no lights to show. It does nothing if a dialog under the same
     * tag is already showing or busy is set; cancelling it closes the activity.
     */
    @Override
    public final void showPairLightDialog() {

        final FragmentManager fragmentManager = getFragmentManager();

        // Check to see that the popup is not currently shown
        Fragment prev = fragmentManager.findFragmentByTag("BlueBleRetryDialog");
        if (prev != null && prev instanceof BottomAlertDialogFragment) {
            return;
        }

        // Do not show if there are works in progress.
        if (busy) {
            return;
        }

        // Texts are not set here but in the onReady callback below.
        final BottomAlertDialogFragment frag = BottomAlertDialogFragment.newCenteredInstance();
        frag.setupListener = new BottomAlertDialogFragment.OnDialogReadyListener() {
            @Override
            public final void onReady() {
                frag.titleView.setText(getString(R.string.pair_light_dialog_title));
                frag.descView.setText(getString(R.string.pair_light_dialog_description));
                // The cancel label is lower-cased and then title-cased, giving it a capital letter
                // only at the start of each word.
                frag.negativeButton.setText(MeasurementUtil.toTitleCase(getString(R.string
                        .cancel).toLowerCase()));
                frag.positiveButton.setText(getString(R.string.pair));
            }
        };
        frag.positiveClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Unlike onAddClick, this pairing intent has no category filter.
                Intent intent = new Intent(getActivity(), BluePairingActivity.class);
                intent.putExtra("EXTRA_FROM_INSIDE", true);
                getActivity().startActivity(intent);
                frag.dismissAllowingStateLoss();
            }
        };
        frag.negativeClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Cancelling closes the whole activity, since there is no light to control.
                frag.dismissAllowingStateLoss();
                getActivity().finish();
            }
        };

        try {
            // show can throw, for example after the activity has saved its state; the exception is
            // logged and no dialog appears.
            frag.show(fragmentManager, "BlueBleRetryDialog");
        } catch (Exception e) {
            Log.d("BaseFragment", "ble error", e);
        }
    }


    @Override
    public final void setOn(int intensity) {
        // Gives the bar an intensity for a light that is on; hideSeekBar is the counterpart for a
        // light that is off.
        intensitySeekBar.setOn(intensity);

    }

    @Override
    public final void hideSeekBar() {
        // Puts the bar into its off state rather than hiding its view.
        intensitySeekBar.setOff();
    }

    /**
     * Reads the light's power state and, if it is on, its intensity, then
     * updates the item. The device's address must be in the toolbox map, or record is null. Read
     * errors are ignored, and nothing is read from a disconnected device.
     */
    @Override
    public final void readDeviceState(final LightDeviceItem device) {
        // A null record here makes record.getDevice() throw.
        BleDeviceRecord record = (BleDeviceRecord) BlueBLEConstants.getBleToolbox().getDevices()
                .get(device.getDevice().bleAddress);

        final BleDevice tool = record.getDevice();
        // Both reads are chained: intensity is read only after the power read says the light is
        // on.
        if(tool != null && tool.connected){
            Futures
                    .addCallback(tool.readCharacteristic("primary", "power"),
                            new FutureCallback<byte[]>() {
                                // Set the intensity and power to incoming levels
                                @Override
                                public final void onSuccess(byte[] gotPowerState) {
                                    if (gotPowerState != null && gotPowerState.length > 0) {
                                        // The Byte is compared with a byte below, which unboxes
                                        // it, so this is a value comparison.
                                        Byte status = gotPowerState[0];
                                        int intStatus = status.intValue();
                                        Log.d(LOG_TAG, "*** Read Power Status: " + intStatus);
                                        // Only a first byte equal to the first byte of the start
                                        // command counts as on; any other value is handled as off.
                                        if (status == Constants.startCommand[0]) {
                                            // The second read is issued from inside the first
                                            // callback, so the two never overlap on the device.
                                            Futures
                                                    .addCallback(tool.readCharacteristic
                                                            ("primary", "slider1_intensity"),
                                                            new FutureCallback<byte[]>() {
                                                                @Override
                                                                public final void onSuccess
                                                                        (byte[] gotIntensity) {
                                                                    // Only the first byte of the reply is used as the
                                                                    // intensity; an empty or null reply changes nothing.
                                                                    if (gotIntensity != null && gotIntensity.length > 0) {
                                                                        Byte intensity = gotIntensity[0];
                                                                        int intIntensity = intensity.intValue();
                                                                        Log.d(LOG_TAG, "*** Read" +
                                                                                " Intensity: " + intIntensity);
                                                                        // Set the power to true.
                                                                        device.powerOn = true;
                                                                        // Set the intensity.
                                                                        device.setIntensity
                                                                                (intIntensity);

                                                                        // Only a light that is still selected redraws the
                                                                        // screen; if the selection changed while the reads
                                                                        // were pending, only the item's fields are updated.
                                                                        if
                                                                            (device == presenter.selectedDevice) {
                                                                            refreshView();
                                                                        }
                                                                    }
                                                                }

                                                                // Do nothing
                                                                @Override
                                                                public final void
                                                                onFailure(@NonNull
                                                                                         Throwable
                                                                                         throwable) {

                                                                }
                                                            }, BleUtils.mainThreadExecutor
                                                                    (SMApp
                                                                            .getAppContext
                                                                                    ())
                                            );
                                        } else {
                                            // Turn the power off
                                            device.powerOn = false;
                                            // Reset the intensity
                                            device.setIntensity(0);
                                            if (device == presenter.selectedDevice) {
                                                refreshView();
                                            }
                                        }
                                    }
                                }

                                // A failed power read leaves the item unchanged, as a failed
                                // intensity read does.
                                @Override
                                public final void onFailure(@NonNull Throwable throwable) {

                                }
                            }, BleUtils.mainThreadExecutor(SMApp.getAppContext())
                    );
        }

    }

    @Override
    public final void selectNext(int position) {
        // The caller must pass a position below the last index, since selectLight does not check
        // bounds.
        selectLight(position + 1, false);
    }

    @Override
    public final void showPowerOn() {
        // Draws on the button of the pager's current page, not on a button looked up by device.
        LightPowerButton button = lightAdapter.getButton(viewPager.getCurrentItem());
        button.backgroundImage.setImageResource(R.drawable.slight_item_img_background_on);
        button.powerSwitchImage.setImageResource(R.drawable.light_item_img_power_switch_on);
        button.glowEffect.setSize(button.size);
        // The on state uses a fixed glow of 40; updateDevice sets the glow from the device's own
        // intensity.
        button.setGlowIntensity(40);

    }

    @Override
    public final void showPowerOff() {
        LightPowerButton button = lightAdapter.getButton(viewPager.getCurrentItem());
        button.backgroundImage.setImageResource(R.drawable.light_item_img_background_off);
        button.powerSwitchImage.setImageResource(R.drawable.light_item_img_power_switch_off);
        // turnOff resets the glow together with the images set here.
        button.turnOff();
    }

    @Override
    public final void updateDevice(LightDeviceItem device) {
        // The pager's position is used to index the drawer's list, which works because both were
        // filled from the same list.
        int position = viewPager.getCurrentItem();
        // Update the button's intensity.
        lightAdapter.getButton(viewPager.getCurrentItem()).setGlowIntensity(device.intensity);

        // Update the appearance of the toolbox button.
        if(position < toolboxAdapter.devices.size()){
            toolboxAdapter.devices.get(position).powerOn = device.powerOn;
            toolboxAdapter.devices.get(position).setIntensity(device.intensity);
            toolboxAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds an arrow listener that picks its direction from the tapped view's tag:
     * "button_previous_light" goes back and any other tag goes forward.
     */
    private View.OnClickListener createArrowListener() {
        return new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                // Direction for analytics.
                String direction = "Left";
                if (v.getTag()
                        .equals("button_previous_light")) {
                    // Select the previous light.
                    if (presenter.isViewAttached() && presenter.devices.size() > 0
                            && presenter.selectedDevice != null) {
                        // indexOf uses equals, so the selected item must be in presenter.devices.
                        int index = presenter.devices.indexOf(presenter.selectedDevice);
                        presenter.view.selectPrevious(index);
                        // Called only after a move was made; presenter.onNavigated handles what
                        // follows it.
                        presenter.onNavigated();
                    }
                } else {
                    direction = "Right";
                    // Select the next light.
                    if (presenter.isViewAttached() && presenter.devices.size() > 0
                            && presenter.selectedDevice != null) {
                        int index = presenter.devices.indexOf(presenter.selectedDevice);
                        presenter.view.selectNext(index);
                        presenter.onNavigated();
                    }
                }

                // The arrow event is logged even when the guards above skipped the move.
                Bundle params = new Bundle();
                params.putString("arrow", direction);
                presenter.logAnalyticsEvent("Light_Selected", params);

            }
        };
    }

    /** The screen follows the light's connection. */
    private void onConnectionStateChanged() {
        refreshView();
    }

    // Listen to pager changes.
    private ViewPager.OnPageChangeListener createPageListener() {
        // Each call returns a new listener; the pager keeps one and showDevices uses another once
        // to select page 0.
        return new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrolled(int position, float positionOffset, int
                    positionOffsetPixels) {

                // Update the state of the navigation buttons.
                presenter.updateNavigation(viewPager.getCurrentItem());

            }

            @Override
            public final void onPageSelected(int position) {

                // Position indexes lightAdapter's items, so selection follows the page shown.
                LightDeviceItem device = lightAdapter.getItem(position);
                presenter.selectDevice(device, false);
                // Redraws the controls for the light now on screen.
                presenter.updateUi();

            }

            @Override
            public final void onPageScrollStateChanged(int state) {
            }
        };
    }

   /**
    * Inner, not static, so each instance holds a reference to its fragment; the pager uses it in
    * place of its own scroller.
    */
   public final class SlowScroller extends Scroller {

        /**
         * Starts at 1 ms; onCreateView sets it to 500 before handing the scroller to the pager.
         */
        int scrollDuration = 1;

        SlowScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public final void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }
    }
}
