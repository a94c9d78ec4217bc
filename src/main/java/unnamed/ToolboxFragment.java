/*
 * Lists the BLE tools held by the app-wide toolbox registry in a recycler view, next to an ad
 * banner and a manage-tools entry that opens pairing. A handler is registered with that registry
 * on resume and removed on pause; the messages it delivers refresh or reload the list and close
 * dialogs. When the list is empty on a visible resume, a list dialog offers to pair a tool.
 * Tapping a device opens a details dialog, and the adapter's switch callback can open the pairing
 * dialog. Analytics events are logged for ad taps, pairing and tool details.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.activities.BluePairingActivity;
import com.synefen.smartmeasure.ble.BlueBLEConstants;
import com.synefen.smartmeasure.domain.AllProjectModel;
import com.synefen.smartmeasure.domain.ListDialogFragmentModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Renders tools which are paired with a mobile device.
 */
public final class ToolboxFragment extends BlueBaseFragment implements Handler.Callback, View.OnClickListener, ToolboxDeviceAdapter.ToolboxDeviceListener {

    private RecyclerView toolsRecycler;
    private ToolboxDeviceAdapter toolAdapter;
    /**
     * Backing list for drag reordering. After reloadTools it is the same list object as the
     * adapter's items, so swaps in onMove change what the adapter shows.
     */
    private List<BleDeviceRecord> tools2;

    /**
     * Created once per fragment instance in onCreateView; the null checks there keep it across
     * view recreation.
     */
    private BleEventHub bleScanner;
    private ValueWrapper bleHelper3;

    private boolean isResumed;

    private ViewGroup adContainer;
    private ImageButton adCloseButton;
    private ImageView adImage;
    private UserSession preferences;
    private ListDialogListener itemClickListener;
    private ListPopupAdapter dialogAdapter;

    /**
     * Set only through newInstanceForTool; its sole use is to hide add-ons in the device details
     * dialog when non-null.
     */
    private String selectedTool = null;

    private ItemTouchHelper itemTouchHelper;
    /**
     * Create a new instance of the {@link ToolboxFragment} default view
     *
     * @return {@link ToolboxFragment}
     */
    public static ToolboxFragment newInstance() {
        return new ToolboxFragment();
    }

    /**
     * Create a new instance of the {@link ToolboxFragment} for the given tool
     *
     * @return {@link ToolboxFragment}
     */
    public static ToolboxFragment newInstanceForTool(String tool) {
        ToolboxFragment frag = new ToolboxFragment();
        frag.selectedTool = tool;
        return frag;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tbd_toolbox, container, false /* attachToRoot */);
        //----- Ad views ----//
        toolsRecycler = (RecyclerView) view.findViewById(R.id.toolbox_tools_recycler);
        adContainer = (ViewGroup) view.findViewById(R.id.toolbox_ad_container);
        adCloseButton = (ImageButton) view.findViewById(R.id.toolbox_ad_close);
        adImage = (ImageView) view.findViewById(R.id.toolbox_ad_img);
        adImage.setOnClickListener(this);
        preferences = new UserSession(getActivity());
        //---- tools list and empty view ----//
        TextView manageTitle = (TextView) view.findViewById(R.id.toolbox_manage_tools_title);
        manageTitle.setTypeface(FontCache.getOpenSansRegular());
        View manageToolsUi = view.findViewById(R.id.toolbox_manage_tools_container);
        manageToolsUi.setOnClickListener(this);

        ItemTouchHelper.Callback callback =
                new ItemTouchHelper.Callback() {
                    @Override
                    public boolean isItemViewSwipeEnabled() {
                        return false;
                    }
                    @Override
                    public boolean isLongPressDragEnabled() {
                        return false;
                    }

                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                        // Shifts the item one slot at a time. Example with [A,B,C,D], from 1 to 3:
                        // swap(1,2) gives [A,C,B,D], then swap(2,3) gives [A,C,D,B]. B lands at 3
                        // and the items between move up one; the reverse direction walks down the
                        // same way.
                        final int from = viewHolder.getAdapterPosition();
                        final int to = target.getAdapterPosition();

                        // Move item in `from` to `to` in the array.
                        if (from < to) {
                            for (int i = from; i < to; i++) {
                                Collections.swap(tools2, i, i + 1);
                            }
                        } else {
                            for (int i = from; i > to; i--) {
                                Collections.swap(tools2, i, i - 1);
                            }
                        }

                        // Inform about the changes in the dataset.
                        recyclerView.getAdapter().notifyItemMoved(from, to);

                        return true;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                        // We don't care
                    }

                    @Override
                    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                        // Up and down are the drag directions. The start and end swipe flags
                        // matter only if a swipe is started directly, since touch swiping is
                        // disabled above.
                        return makeMovementFlags(dragFlags, ItemTouchHelper.START | ItemTouchHelper.END);
                    }
                };

        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(toolsRecycler);

        // Starts empty and is not given to the adapter; the adapter's items are set only in
        // reloadTools.
        tools2 = new ArrayList<>();
        toolAdapter = new ToolboxDeviceAdapter(itemTouchHelper, this);
        toolsRecycler.setAdapter(toolAdapter);
        toolsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        DividerItemDecoration decoration = new DividerItemDecoration(toolsRecycler.getContext(), LinearLayoutManager.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.drawable.toolbox_list_divider));

        toolsRecycler.addItemDecoration(decoration);

        adContainer.setOnClickListener(this);
        adCloseButton.setOnClickListener(this);

        //---- Manual dialog listeners ----//
        List<ListDialogFragmentModel> models = new ArrayList<>();
        // The no-tools dialog has a disabled header row and one pair row, and each row's listId is
        // what the click listener dispatches on.
        ListDialogFragmentModel headerModel = new ListDialogFragmentModel();
        final String headerTag = "NO_TOOLS_HEADER";
        headerModel.isEnabled = false;
        headerModel.listId = headerTag;
        headerModel.title = getString(R.string.toolbox_no_tools_title).toUpperCase(Locale.getDefault());
        headerModel.titleTypeface = FontCache.getOpenSansBold();
        headerModel.subTitle = getString(R.string.toolbox_no_tools_subtitle);
        headerModel.isSubTitleVisible = true;
        models.add(headerModel);
        final String tagRow = "TAG_NO_TOOLS_PAIR";
        ListDialogFragmentModel rowModel = new ListDialogFragmentModel();
        rowModel.listId = tagRow;
        rowModel.title = getString(R.string.toolbox_pair_a_tool);
        rowModel.rightImgId = R.drawable.arrow_right;
        rowModel.isRightImgVisible = true;
        models.add(rowModel);
        dialogAdapter = new ListPopupAdapter(models);
        itemClickListener = new ListDialogListener() {
            @Override
            public void onItemSelected(int itemClickPos, AllProjectModel model) {
                ListDialogFragmentModel fragmentModel = models.get(itemClickPos);
                String tag = fragmentModel.listId;
                int var = -1;
                // var becomes 0 only when the tag's hash equals the case constant and the tag also
                // equals tagRow. The header tag, or any other tag, leaves -1 and the click does
                // nothing.
                switch (tag.hashCode()) {
                    case 110817303:
                        if (tag.equals(tagRow)) {
                            var = 0;
                        }
                        break;
                    default:
                        break;
                }

                switch (var) {
                    case 0: {
                        Intent pairIntent = new Intent(getActivity(), BluePairingActivity.class);
                        pairIntent.putExtra("EXTRA_FROM_INSIDE", true);
                        // The first-time extra is added once: the preference is marked done right
                        // after, so later launches from this dialog omit it.
                        if (preferences.isFirstTimeToolbox()) {
                            pairIntent.putExtra("EXTRA_FIRST_TIME_TOOLBOX", true);
                            preferences.setFirstTimeToolboxDone();
                        }
                        startActivity(pairIntent);
                    }
                    break;
                }
            }

            @Override
            public void onCancel() {

            }
        };
        //---- BLE Scanner and BLE response receiver ----//
        if (bleScanner == null) {
            // Both helpers share one handler created lazily here. onResume later assigns a new
            // handler to the field, which does not change the handler these two already hold.
            bleScanner = new BleEventHub(getActivity().getApplicationContext());
            if (handler == null) {
                handler = new Handler(this);
            }
            bleScanner.addHandler(handler);
        }
        if (bleHelper3 == null) {
            bleHelper3 = new ValueWrapper(getActivity().getApplicationContext());
            if (handler == null) {
                handler = new Handler(this);
            }
            bleHelper3.setHandler(handler);
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes whatever handler the field currently holds from the shared toolbox, which is the
        // one added by the last qualifying onResume.
        BlueBLEConstants.getBleToolbox().removeHandler(handler);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration, reload and the empty-list dialog run only when the fragment is visible or
        // hinted visible. Each pass creates and adds a fresh handler.
        if (isVisible() || getUserVisibleHint()) {
            isResumed = true;
            handler = new Handler(this);
            BlueBLEConstants.getBleToolbox().addHandler(handler);
            List<BleDeviceRecord> tools = reloadTools();
            AppLogger.logDebug("{BlueToolboxFragment}", "list " + tools.size());
            // The dialog needs both visibility conditions, not just one, and the tag lookup stops
            // a second copy opening on repeated resumes. Any exception while showing it is logged
            // and ignored.
            if (tools.isEmpty() && isVisible() && getUserVisibleHint()) {
                try {
                    Fragment diagramFrag = getFragmentManager().findFragmentByTag("DIALOG_NO_TOOLS");
                    if (diagramFrag == null) {
                        ListDialogFragment.newInstanceForProject(null, dialogAdapter, itemClickListener, null, getString(R.string.cancel)).show(getFragmentManager(), "DIALOG_NO_TOOLS");
                    }
                } catch (Exception e) {
                    AppLogger.logDebug("{BlueToolboxFragment}", "dialog error");
                }
            }
            hideLoading();
        }
    }

    @NonNull
    private List<BleDeviceRecord> reloadTools() {
        // Copies the registry's device map values into a new list, so the order follows the map's
        // iteration and a drag reordering is lost on the next reload. The same list becomes both
        // tools2 and the adapter's items.
        List<BleDeviceRecord> tools = new ArrayList<>(BlueBLEConstants.getBleToolbox().getDevices().values());
        tools2 = tools;
        toolAdapter.items = tools;
        toolAdapter.notifyDataSetChanged();
        return tools;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The analytics event is logged first. Any exception from opening the ad page, such as
            // no app able to view it, is swallowed.
            case R.id.toolbox_ad_img:
                Bundle bun = new Bundle();
                bun.putString("screen_name", "Toolbox");
                bun.putString("tap_ad", "tap_ad");
                FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Toolbox_Tap_Ad", bun);
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.amazon.com/Stanley-STHT77343-Bluetooth-Distance-Measurer/dp/B00UBOPB86/ref=sr_1_1?ie=UTF8&qid=1507095914&sr=8-1&keywords=tlm99s"));
                    startActivity(intent);
                } catch (Exception e) {
                }
                break;
            case R.id.toolbox_ad_close:
                bun = new Bundle();
                bun.putString("screen_name", "Toolbox");
                bun.putString("close_ad", "close_ad");
                FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Toolbox_Close_Ad", bun);
                // Hides the banner by setting its container GONE; no preference is written.
                adContainer.setVisibility(View.GONE);
                break;
            case R.id.toolbox_ad_container:
                break;
            case R.id.toolbox_manage_tools_container:
                Bundle bun1 = new Bundle();
                bun1.putString("screen_name", "Toolbox");
                // The event records the current adapter item count. This entry never adds the
                // first-time extra that the dialog path can add.
                bun1.putString("tool_number", String.valueOf(toolAdapter.getItemCount()));
                FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Pairing_Initiation", bun1);
                Intent pairIntent = new Intent(getActivity(), BluePairingActivity.class);
                pairIntent.putExtra("EXTRA_FROM_INSIDE", true);
                startActivity(pairIntent);
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msgIn) {
        AppLogger.logDebug("{BlueToolboxFragment}", "handle message " + msgIn.what);
        // Messages that arrive before the view exists are dropped and reported as handled.
        if (toolsRecycler == null) {
            return true;
        }
        // Codes 11, 10 and 12 close the pairing dialog and redraw the current items without
        // reloading them; 11 and 12 also log a Pair event with success true or false. Code 14
        // hides loading and redraws, 16 closes the device dialog and reloads, 15 only reloads, and
        // any other code is logged and ignored.
        if (msgIn.what == 11) {
            Log.d("{BlueToolboxFragment}", "Connected " + msgIn.obj);
            dismissPairingDialog();
            refreshAdapter();
            Bundle bundle = new Bundle();
            bundle.putBoolean("pair_success", true);
            bundle.putString("screen_name", "Toolbox");
            FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Pair", bundle);
        } else if (msgIn.what == 10) {
            Log.d("{BlueToolboxFragment}", "Dis-Connected " + msgIn.obj);
            dismissPairingDialog();
            refreshAdapter();
        } else if (msgIn.what == 12) {
            Object response = msgIn.obj;
            dismissPairingDialog();
            Log.d("{BlueToolboxFragment}", "Ble Error" + msgIn.obj);
            refreshAdapter();
            Bundle bundle = new Bundle();
            bundle.putBoolean("pair_success", false);
            bundle.putString("screen_name", "Toolbox");
            FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Pair", bundle);
        } else if (msgIn.what == 14) {
            Log.d("{BlueToolboxFragment}", "Ble Connection setup" + " complete" + msgIn.obj);
            hideLoading();
            refreshAdapter();
        } else if (msgIn.what == 16) {
            FragmentManager mgr = getFragmentManager();
            // The tag matches the one used in onDeviceClicked, so this finds the details dialog
            // opened from this list. dismissAllowingStateLoss lets it close even after the state
            // has been saved.
            Fragment f = mgr.findFragmentByTag("DEVICE_DIALOG");
            if (f != null && f instanceof DeviceDetailsDialog) {
                try {
                    ((DeviceDetailsDialog) f).dismissAllowingStateLoss();
                } catch (Exception e) {
                    AppLogger.logError("{BlueToolboxFragment}", "error while closing device dialog", e);
                }
            }

            reloadTools();
        } else if (msgIn.what == 15) {
            reloadTools();
        }
        // Handled and unknown codes alike return false.
        return false;
    }

    private void refreshAdapter() {
        // Guards against calls that arrive before onCreateView has created the adapter.
        if (toolAdapter == null) {
            return;
        }
        toolAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDeviceSwitched(boolean isPaired, BleDeviceRecord device) {
        // The pairing dialog is shown only when a device is switched to paired and is not marked
        // connected.
        if (isPaired && !device.connected) {
            showPairingDialog(device);
        }
    }

    @Override
    public void onDeviceClicked(BleDeviceRecord device) {
        try {
            // The selected callback opens the forget-tool dialog and the deselected callback opens
            // the rename dialog; both ignore a null record.
            DeviceDetailsDialog diagramFrag = DeviceDetailsDialog.newInstance(device,
                    new ItemSelectionListener() {
                        @Override
                        public void onItemSelected(BleDeviceRecord record) {
                            if (record == null) {
                                return;
                            }
                            showForgetToolDialog(record);
                        }

                        @Override
                        public void onItemDeselected(BleDeviceRecord record) {
                            if (record == null) {
                                return;
                            }
                            showRenameToolDialog(record);
                        }
                    });
            diagramFrag.addOnsHidden = this.selectedTool != null;
            diagramFrag.show(getFragmentManager(), "DEVICE_DIALOG");
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", "Toolbox");
            FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Click_tooldetails", bundle);
        } catch (Exception e) {
            // Errors while building or showing the dialog are logged, and the click is otherwise
            // ignored.
            AppLogger.logDebug("{BlueToolboxFragment}", "Error in device dialog fragment");
        }
    }
}
