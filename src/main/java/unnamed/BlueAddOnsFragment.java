/*
 * A screen fragment that shows two horizontal add-on lists: add-ons already on the user's list
 * (top) and catalog add-ons not yet added (bottom). Each resume shows a loading state and asks
 * bleHelper to refresh. The results come back as Messages to handleMessage, which merges them with
 * a catalog map from MeasurementUtil.loadAddOns and pushes sorted lists into both adapters. The
 * adapters' click handlers open dialogs or send event 232 through the same bleHelper, whose reply
 * in turn moves an item from the bottom list to the top one.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.activities.BlueLandingActivity;
import com.synefen.smartmeasure.domain.AddOnInfo;
import com.synefen.smartmeasure.utils.customviews.PlaceholderRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The fragment is itself the Handler.Callback for bleHelper's handler, so every reply to refresh
 * or handleEvent ends up in handleMessage on the handler's thread.
 */
public final class BlueAddOnsFragment extends BlueBaseFragment {
    private PlaceholderRecyclerView topRecycler;
    private PlaceholderRecyclerView bottomRecycler;

    /**
     * Kept by reference from newInstance and read later for analytics and details dialogs; may be
     * null, which the click handlers check for.
     */
    public List<BleDeviceRecord> devices;
    /**
     * Catalog of add-ons keyed by the add-on id as a decimal string (id 7 is stored under "7");
     * loaded lazily and reloaded in onResume if it is empty.
     */
    private Map<String, AddOnInfo> addOnInfos;

    /**
     * Public so that code outside the fragment can read addOns; handleMessage's case 232 edits its
     * list in place.
     */
    public TopAdapter topAdapter;
    private BottomAdapter bottomAdapter;

    /**
     * Notified only after the initial add-on message has updated both adapters, not after a single
     * add-on is added.
     */
    public OnAddOnsChangedListener listener;

    /**
     * Created once and reused, so a later setupHandler call that builds a new bleHelper still
     * delivers to the same Handler.
     */
    private Handler handler2;

    public static BlueAddOnsFragment newInstance(List<BleDeviceRecord> devices) {
        BlueAddOnsFragment fragment = new BlueAddOnsFragment();
        fragment.devices = devices;
        return fragment;
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The placeholder views are taken from the same layout and handed to
        // PlaceholderRecyclerView, which receives them before any adapter is set.
        View root = inflater.inflate(R.layout.fragment_blue_addons, container, false);

        ((TextView) root.findViewById(R.id.title_my_addons)).setTypeface(FontCache.getOpenSansLight());
        ((TextView) root.findViewById(R.id.title_explore_addons)).setTypeface(FontCache.getOpenSansLight());

        // Must run before the adapters are built, because both adapters keep the bleHelper
        // reference that exists at this point as their presenter.
        setupHandler(this);

        topRecycler = (PlaceholderRecyclerView) root.findViewById(R.id.addons_top_recycler);
        bottomRecycler = (PlaceholderRecyclerView) root.findViewById(R.id.addons_bot_recycler);
        final View topRecyclerPlaceholder = root.findViewById(R.id.addons_top_placeholder);
        final View bottomRecyclerPlaceholder = root.findViewById(R.id.addons_bot_placeholder);

        // Only the content inside each placeholder is hidden, so the placeholder keeps its
        // item-sized frame while the real content stays invisible.
        topRecyclerPlaceholder.findViewById(R.id.addons_top_item_content).setVisibility(View.INVISIBLE);
        bottomRecyclerPlaceholder.findViewById(R.id.addons_bottom_item_content).setVisibility(View.INVISIBLE);

        topRecycler.setPlaceholderView(topRecyclerPlaceholder);
        bottomRecycler.setPlaceholderView(bottomRecyclerPlaceholder);

        topRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        bottomRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        // Both adapters start empty and are filled only by handleMessage, so an empty list is the
        // normal state before the first reply.
        topAdapter = new TopAdapter(new ArrayList<AddOnInfo>(), bleHelper, getFragmentManager());
        bottomAdapter = new BottomAdapter(new ArrayList<AddOnInfo>(), bleHelper, getFragmentManager());

        topRecycler.setAdapter(topAdapter);
        bottomRecycler.setAdapter(bottomAdapter);

        // One decoration instance serves both lists; it reads the item count from whichever
        // RecyclerView calls it, so the two lists do not interfere.
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getContext(), LinearLayoutManager.HORIZONTAL) {
            @Override
            public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                int itemCount = parent.getAdapter().getItemCount();
                // Only the last item gets the divider's offset; every other item gets a zero rect.
                // With 4 items, only position 3 is offset.
                if (position == itemCount - 1) {
                    super.getItemOffsets(outRect, view, parent, state);
                } else {
                    outRect.setEmpty();
                }
            }
        };
        ((DividerItemDecoration) itemDecoration).setDrawable(getResources().getDrawable(R.drawable.divider_addons_item));
        topRecycler.addItemDecoration(itemDecoration);
        bottomRecycler.addItemDecoration(itemDecoration);

        return root;
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // If bleHelper survived from an earlier call, this does nothing; it only recreates the
        // helper when it is null.
        setupHandler(this);
        // The catalog is reloaded only when it is missing or empty, so a filled map from an
        // earlier resume is reused.
        if (addOnInfos == null || addOnInfos.isEmpty()) {
            addOnInfos = MeasurementUtil.loadAddOns();
        }
        // The loading state stays visible until case 233 arrives and calls hideLoading.
        showLoading();
        bleHelper.refresh();
    }

    @Override
    protected final void setupHandler(Handler.Callback callback) {
        // A new ValueWrapper is built and wired only when none exists; an existing helper keeps
        // whatever handler it already has.
        if (bleHelper == null) {
            bleHelper = new ValueWrapper(null);
            if (handler2 == null) {
                handler2 = new Handler(callback);
            }
            bleHelper.setHandler(handler2);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public final boolean handleMessage(Message m) {
        AppLogger.logDebug("{BlueAddOnsFragment}", "handle message "+m.what);
        // Every case returns false, so the message is reported as not consumed.
        switch (m.what) {
            // initial add-on info received
            case 233: {
                // Loading is hidden before the try, so it also goes away when the processing below
                // throws.
                hideLoading();
                ArrayList<AddOnInfo> myAddOns = (ArrayList<AddOnInfo>) m.obj;
                // The map can still be null here if a message arrives before onResume has loaded
                // it.
                if (addOnInfos == null) {
                    addOnInfos = MeasurementUtil.loadAddOns();
                }
                AppLogger.logDebug("{BlueAddOnsFragment}", "Addons size "+ addOnInfos.size());
                // Any exception in the merge is only logged; if it occurs before the updateItems
                // calls, both adapters keep their previous lists.
                try {
                    for (AddOnInfo info : myAddOns) {
                        // Fills in name, category and description of each received entry from the
                        // catalog entry with the same id; ids not in the catalog keep their own
                        // text.
                        AddOnInfo fetchedInfo = addOnInfos.get(info.getAdd_on_id() + "");
                        if (fetchedInfo != null) {
                            info.setName(fetchedInfo.getName());
                            info.setCategory(fetchedInfo.getCategory());
                            info.setDescription(fetchedInfo.getDescription());
                        }
                    }

                    // The bottom list gets each catalog entry whose id is not among the received
                    // add-ons. Null entries in the received list are skipped during this
                    // comparison.
                    ArrayList<AddOnInfo> allAddOns = new ArrayList<>();
                    //add only different items to bottom adapter
                    if (addOnInfos != null && !addOnInfos.isEmpty()) {
                        for (AddOnInfo addOnInfo : addOnInfos.values()) {
                            // Id 5 is left out of the bottom list unless the language code starts
                            // with English's code. With language "de", catalog ids {1,2,5} and
                            // received ids {2,5}, the bottom list becomes {1}.
                            if(addOnInfo.getAdd_on_id() == 5 && !MeasurementUtil.getLanguageCode().startsWith(Locale.ENGLISH.getLanguage())) {
                                continue;
                            }
                            boolean found = false;
                            for (AddOnInfo myInfo : myAddOns) {
                                if(myInfo == null) {
                                    continue;
                                }
                                AppLogger.logDebug("{BlueAddOnsFragment}", myInfo.getAdd_on_id() +"="+addOnInfo.getAdd_on_id());
                                if (myInfo.getAdd_on_id() == addOnInfo.getAdd_on_id()) {
                                    found = true;
                                    break;
                                }
                            }
                            if(!found) {
                                allAddOns.add(addOnInfo);
                            }
                        }
                    } else {
                        allAddOns.addAll(addOnInfos.values());
                    }

                    // If id 5 appears more than once, the last matching entry is the one kept.
                    boolean isVoiceAddOnAdded = false;
                    AddOnInfo voiceAddOnInfo = null;
                    for (AddOnInfo info : myAddOns) {
                        if(info.getAdd_on_id() == 5) {
                            voiceAddOnInfo = info;
                            isVoiceAddOnAdded = true;
                        }
                    }

                    // The cabinet views are shown only when id 5 is on the user's list and the
                    // language code equals English's code exactly; in the example above ("de")
                    // they are set to GONE.
                    if(getActivity() instanceof BlueLandingActivity) {
                        ((BlueLandingActivity) getActivity()).setCabinetViewsVisibility((isVoiceAddOnAdded && MeasurementUtil.getLanguageCode().equals(Locale.ENGLISH.getLanguage())) ? View.VISIBLE : View.GONE);
                    }

                    // With a non-English language, id 5 is also dropped from the top list, so in
                    // the example the top list becomes {2}.
                    if (!MeasurementUtil.getLanguageCode().equals(Locale.ENGLISH.getLanguage()) && voiceAddOnInfo != null) {
                        myAddOns.remove(voiceAddOnInfo);
                    }

                    // updateItems sorts these very lists by id in place before redrawing.
                    topAdapter.updateItems(myAddOns);
                    bottomAdapter.updateItems(allAddOns);

                    if (listener != null) listener.onChanged();

                } catch (Exception e) {
                    AppLogger.logError("{BlueAddOnsFragment}", "handleMessage: failed to read initial ", e);
                }
                break;
            }

            // Repeats onResume's reload: the loading state shows until the next 233 reply arrives.
            case 235:
                showLoading();
                bleHelper.refresh();
                break;

            // add-on successfully added
            case 232: {
                // Null payloads skip the list and dialog work, but the refresh below still runs.
                final AddOnInfo info = (AddOnInfo) m.obj;
                if (info != null) {
                    // These are the adapters' own list objects, so add and remove change the
                    // adapters' data directly before updateItems re-sorts it.
                    ArrayList<AddOnInfo> myAddOns = topAdapter.addOns;
                    ArrayList<AddOnInfo> allAddOns = bottomAdapter.addOns;

                    myAddOns.add(info);
                    // The removal relies on AddOnInfo's equals, so the object must match an entry
                    // already in the bottom list.
                    allAddOns.remove(info);

                    topAdapter.updateItems(myAddOns);
                    bottomAdapter.updateItems(allAddOns);

                    // The catalog is consulted by the added entry's id to pick the name and
                    // message used in the dialog.
                    if (addOnInfos == null) {
                        addOnInfos = MeasurementUtil.loadAddOns();
                    }

                    AddOnInfo fetchedAddonInfo = addOnInfos.get(info.getAdd_on_id()+ "");
                    // Id 5 gets its own success text; every other id uses the general message.
                    // Both are formatted with the catalog name.
                    String resMsg = fetchedAddonInfo.getAdd_on_id() == 5 ? getString(R.string.add_on_voice_success_msg, fetchedAddonInfo.getName()) : getString(R.string.add_on_success_msg, fetchedAddonInfo.getName());

                    String title = getString(R.string.success);
                    String stringRes = getString(R.string.btn_continue_label);
                    // The dialog is skipped when the fragment has no FragmentManager, and a failed
                    // show is only logged, so the list update above stands either way.
                    if (getFragmentManager() != null) {
                        BottomAlertDialogFragment dialog2 = BottomAlertDialogFragment.newInstance(0);
                        // The texts are set in setupListener, which runs once the dialog is ready,
                        // not immediately here.
                        dialog2.setupListener = () -> BlueBaseFragment.setDialogTexts(dialog2, title, resMsg, stringRes);
                        dialog2.positiveClickListener = new DismissDialogClickListener(dialog2);
                        try {
                            dialog2.show(getFragmentManager(), "UserMessageDialog");
                        } catch (Exception e) {
                            AppLogger.logDebug("BaseFragment", "message dialog exception");
                        }
                    }

                }
                // After an add, bleHelper is refreshed again, so a later 233 reply can rebuild
                // both lists from fresh data.
                bleHelper.refresh();

                break;
            }
        }
        return false;
    }


    /**
     * Adapter for the add-ons already on the user's list; tapping an icon opens the details dialog
     * with the add option turned off (false).
     */
    public final class TopAdapter extends RecyclerView.Adapter {

        ValueWrapper presenter;
        public ArrayList<AddOnInfo> addOns;
        FragmentManager fragmentManager;

        public TopAdapter(ArrayList<AddOnInfo> addOns, ValueWrapper presenter, FragmentManager fragmentManager) {
            this.addOns = addOns;
            this.presenter = presenter;
            this.fragmentManager = fragmentManager;
        }

        /**
         * Orders entries by ascending id, e.g. ids 5, 2, 9 become 2, 5, 9.
         */
        private Comparator<AddOnInfo> comparator = new Comparator<AddOnInfo>() {
            @Override
            public final int compare(AddOnInfo o1, AddOnInfo o2) {
                return o1.getAdd_on_id() - o2.getAdd_on_id();
            }
        };

        public final class TopViewHolder extends RecyclerView.ViewHolder {
            public ImageView icon;
            public TextView category;
            public TextView title;

            public TopViewHolder(View item) {
                super(item);
                icon = (ImageView) item.findViewById(R.id.addons_top_item_img);
                category = (TextView) item.findViewById(R.id.addons_top_item_category_txt);
                title = (TextView) item.findViewById(R.id.addons_top_item_title_txt);
            }
        }


        @Override
        public final int getItemCount() {
            return addOns.size();
        }

        /**
         * Replaces the list reference and sorts the caller's list in place, so the caller sees the
         * new order too; the whole list is redrawn.
         */
        public final void updateItems(ArrayList<AddOnInfo> items) {
            addOns = items;
            Collections.sort(items, comparator);
            notifyDataSetChanged();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_addons_top_item, parent, false);
            return new TopViewHolder(v);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TopViewHolder viewHolder = (TopViewHolder) holder;
            final AddOnInfo info = addOns.get(position);
            viewHolder.category.setText(info.getCategory());
            viewHolder.category.setTypeface(FontCache.getOpenSansLightAlt());
            viewHolder.title.setText(info.getName());
            viewHolder.title.setTypeface(FontCache.getOpenSansRegular());
            int iconRes = MeasurementUtil.getToolIconRes(info.getAdd_on_id());
            viewHolder.icon.setImageResource(iconRes);
            viewHolder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // A null device list is replaced by an empty one before it is logged and
                    // passed on.
                    List<BleDeviceRecord> deviceList = devices != null ? devices : new ArrayList<BleDeviceRecord>();
                    AppLogger.logDebug("===== DEVICE LIST ", " addons size" + deviceList.size());
                    // This passes false as the flag, where the bottom list's learn-more button
                    // passes true.
                    AddOnDetailsDialog.newInstance(info, presenter, false, deviceList).show(fragmentManager, "{DetailsDialogFrag}");

                }
            });
        }
    }


    /**
     * Adapter for catalog add-ons not yet on the user's list; each card offers an add button and a
     * learn-more button, both working through the shared presenter.
     */
    public final class BottomAdapter extends RecyclerView.Adapter {

        ValueWrapper presenter;
        ArrayList<AddOnInfo> addOns;
        FragmentManager fragmentManager;

        public BottomAdapter(ArrayList<AddOnInfo> addOns, ValueWrapper presenter, FragmentManager fragmentManager) {
            this.addOns = addOns;
            this.presenter = presenter;
            this.fragmentManager = fragmentManager;
        }

        private Comparator<AddOnInfo> comparator = new Comparator<AddOnInfo>() {
            @Override
            public final int compare(AddOnInfo o1, AddOnInfo o2) {
                return o1.getAdd_on_id() - o2.getAdd_on_id();
            }
        };

        @Override
        public final int getItemCount() {
            return addOns.size();
        }

        /**
         * Same rule as the top adapter: the given list is sorted in place by id and the whole list
         * is redrawn.
         */
        public final void updateItems(ArrayList<AddOnInfo> items) {
            addOns = items;
            Collections.sort(items, comparator);
            notifyDataSetChanged();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_addons_bottom_item, parent, false);
            return new BottomViewHolder(v);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BottomViewHolder viewHolder = (BottomViewHolder) holder;
            final AddOnInfo info = addOns.get(position);
            int iconRes = MeasurementUtil.getToolIconRes(info.getAdd_on_id());
            viewHolder.icon.setImageResource(iconRes);
            viewHolder.category.setText(info.getCategory());
            viewHolder.category.setTypeface(FontCache.getOpenSansLightAlt());
            viewHolder.title.setText(info.getName());
            viewHolder.title.setTypeface(FontCache.getOpenSansRegular());
            viewHolder.description.setText(info.getDescription());
            viewHolder.description.setTypeface(FontCache.getOpenSansLightAlt());
            viewHolder.addButton.setTypeface(FontCache.getOpenSansRegular());
            viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // When there is no entry to add, the data is reloaded through bleHelper, or
                    // the activity goes back if no helper exists.
                    if (info == null) {
                        if (bleHelper != null) {
                            bleHelper.refresh();
                        } else {
                            getActivity().onBackPressed();
                        }
                        return;
                    }

                    // The analytics event is logged before any confirmation, so it is recorded
                    // even if the user then cancels.
                    MeasurementUtil.logAddOnEvent(devices, "Addon_Add", info.getAdd_on_id());

                    // the voice add-on asks for confirmation when the language is not English
                    if(info.getAdd_on_id() == 5 && !MeasurementUtil.getLanguageCode().equals(Locale.ENGLISH.getLanguage()))
                    {
                        // For id 5 in a non-English language, the add is sent only after the user
                        // confirms; cancel just dismisses the dialog without sending anything.
                        BottomAlertDialogFragment dialog = BottomAlertDialogFragment.newInstance(1);
                        dialog.setupListener = new BottomAlertDialogFragment.OnDialogReadyListener() {
                            @Override
                            public final void onReady() {
                                dialog.titleView.setText(getString(R.string.add_on_voice_wrong_language_title));
                                dialog.descView.setText(getString(R.string.add_on_voice_wrong_language_desc));
                                dialog.positiveButton.setText(MeasurementUtil.toTitleCase(getString(R.string.new_plan_add_label).toLowerCase()));
                                dialog.negativeButton.setText(getString(R.string.cancel));
                                dialog.negativeClickListener = new View.OnClickListener() {
                                    @Override
                                    public final void onClick(View v) {
                                        dialog.dismissAllowingStateLoss();
                                    }
                                };
                                dialog.positiveClickListener = new View.OnClickListener() {
                                    @Override
                                    public final void onClick(View v) {
                                        // Sends the same 232 event as the direct path; its reply
                                        // reaches handleMessage case 232, which moves the entry to
                                        // the top list.
                                        presenter.handleEvent(232, info);
                                        dialog.dismissAllowingStateLoss();
                                    }
                                };
                            }
                        };
                        try {
                            dialog.show(getFragmentManager(), "UserMessageDialog");
                        } catch (Exception e) {
                            AppLogger.logDebug("BaseFragment", "message dialog exception");
                        }
                    } else {
                        presenter.handleEvent(232, info);
                    }
                }
            });
            viewHolder.learnMoreButton.setTypeface(FontCache.getOpenSansLightAlt());
            viewHolder.learnMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Bundle bundle = new Bundle();
                    String models = "";
                    String categories = "";
                    // Joins model names and category labels with commas in device order, e.g.
                    // models "A" and "B" give "A,B"; with no devices, both fields are "N/A".
                    if (devices != null && !devices.isEmpty()) {
                        int sizeListDevice = devices.size();
                        for (int i = 0; i < sizeListDevice; i++) {
                            models += devices.get(i).modelName;
                            categories += MeasurementUtil.getCategoryLabel(devices.get(i).categories);
                            // The separator goes after every item except the last; the size check
                            // adds nothing beyond i being less than size minus one.
                            if (sizeListDevice > 1 && i < sizeListDevice - 1) {
                                models += ",";
                                categories += ",";
                            }
                        }
                        bundle.putString("tool_model", models);
                        bundle.putString("tool_category", categories);
                    } else {
                        bundle.putString("tool_model", "N/A");
                        bundle.putString("tool_category", "N/A");
                    }
                    bundle.putString("addon_name", MeasurementUtil.getToolCategoryName(info.getAdd_on_id()));
                    bundle.putString("screen_name","My Addons Screen");

                    FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Addon_Learn_More",bundle);
                    // Unlike the top adapter, devices is passed here as is, including when it is
                    // null.
                    AddOnDetailsDialog.newInstance(info, presenter, true, devices).show(fragmentManager, "{DetailsDialogFrag}");
                }
            });
        }


        /**
         * Holds the six views of a bottom card, looked up once when the holder is created.
         */
        public final class BottomViewHolder extends RecyclerView.ViewHolder {
            public ImageView icon;
            public TextView category;
            public TextView title;
            public TextView description;
            public TextView addButton;
            public Button learnMoreButton;

            public BottomViewHolder(View item) {
                super(item);
                icon = (ImageView) item.findViewById(R.id.addons_bottom_item_img);
                category = (TextView) item.findViewById(R.id.addons_bottom_item_category_txt);
                title = (TextView) item.findViewById(R.id.addons_bottom_item_title_txt);
                description = (TextView) item.findViewById(R.id.addons_bottom_item_description_txt);
                addButton = (TextView) item.findViewById(R.id.addons_bottom_item_add_txt);
                learnMoreButton = (Button) item.findViewById(R.id.addons_bottom_item_learn_more_btn);
            }
        }
    }

    /**
     * Called after handleMessage has pushed new lists into both adapters for an initial add-on
     * message.
     */
    public interface OnAddOnsChangedListener {
        void onChanged();
    }
}
