/*
 * Shows one floor plan inside a RoomplanDetailActivity: its title-cased name, its update date, a
 * list of six measurement values parsed from the model's measure JSON, and either the plan image
 * or an attached photo. refreshContent reads the project model from the hosting activity on every
 * call and redraws from it. The photoMode flag picks which image is loaded, and the menus opened
 * by tapping the picture switch that flag and redraw. The more-options menu hands its choices to
 * FolderOptionClickListener, which calls back into showDeleteDialog and showRenameDialog.
 * handleMessage copies a received FloorPlanInfo into the shared project model and redraws.
 */
package unnamed;

import com.nostra13.universalimageloader.core.ImageLoader;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.activities.NewCreateFloorPlanHomeActivity;
import com.synefen.smartmeasure.activities.RoomplanDetailActivity;
import com.synefen.smartmeasure.activities.ViewFullScreenImageActivity;
import com.synefen.smartmeasure.domain.AllProjectModel;
import com.synefen.smartmeasure.domain.FloorPlanInfo;
import com.synefen.smartmeasure.domain.ListDialogFragmentModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements Handler.Callback so it can be handed to setupHandler, and View.OnClickListener so one
 * onClick serves the picture, the placeholder icon, the container and the more button.
 */
public class FloorPlanDetailTabFragment extends AbstractBlueFragment implements Handler.Callback, View.OnClickListener {

    private TextView nameLabel;
    private TextView nameSubLabel;
    private TextView floorPlanIdView;
    private RecyclerView calculationsList;
    private ListPopupAdapter optionsAdapter;
    /**
     * Set in onCreateView from SMApp.getImageLoader().
     */
    private ImageLoader appSettings;
    private SubsamplingScaleImageView floorPlanImageView;
    private ImageView imageTypeView;
    /**
     * Backs the calculations list; it comes from newInstance or is created in onCreateView, and it
     * is always set before the first refreshContent that gets past the null check.
     */
    private FloorPlanCalculationsAdapter calcAdapter;
    private View pictureContainer;
    /**
     * Plan-mode menu entries; optionsListener maps the tapped position back to an entry by index,
     * so this list and the adapter built on it must keep the same order.
     */
    private ArrayList<ListDialogFragmentModel> optionsList;

    private ListPopupAdapter photoOptionsAdapter;
    /**
     * Reads the listId of the entry at the tapped position and acts on it; unknown ids fall
     * through to default and do nothing.
     */
    private ListDialogListener optionsListener = new ListDialogListener() {
        @Override
        public void onItemSelected(int position, AllProjectModel projectModel) {
            String id = optionsList.get(position).listId;
            switch (id) {
                case "TAG_RP_OPTIONS_EDIT": {
                    Intent updateIntent = new Intent(getActivity(), NewCreateFloorPlanHomeActivity.class);
                    // itemId must hold a decimal integer, because Integer.parseInt throws on null
                    // or non-numeric text.
                    updateIntent.putExtra("cf_id", Integer.parseInt(projectModel.itemId));
                    updateIntent.putExtra("cf_edit", true);
                    startActivity(updateIntent);
                    break;
                }
                case "TAG_RP_OPTIONS_VIEW": {
                    // The type extra comes from the hosting activity's own intent, with -1 when it
                    // is absent, and is passed on to the full-screen viewer.
                    int type = getActivity().getIntent().getIntExtra("type", -1);

                    Intent viewFullImage = new Intent(getActivity(), ViewFullScreenImageActivity.class);
                    viewFullImage.putExtra("_id", projectModel.itemId);
                    viewFullImage.putExtra("type", type);
                    viewFullImage.putExtra("object", projectModel);
                    viewFullImage.putExtra("PHOTO_TYPE", "FLOORPLAN");
                    startActivityForResult(viewFullImage, 101);
                    break;
                }
                case "TAG_RP_OPTIONS_PHOTO_VIEW": {
                    // Setting the flag before refreshContent makes the redraw load the attachment
                    // instead of the plan image.
                    photoMode = true;
                    refreshContent();
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onCancel() {

        }
    };
    private ArrayList<ListDialogFragmentModel> photoOptionsList;
    /**
     * Handles the photo-mode menu; the cast at the top runs for every choice, so the host must be
     * a RoomplanDetailActivity even for entries that do not use it.
     */
    private ListDialogListener photoOptionsListener = new ListDialogListener() {
        @Override
        public void onItemSelected(int position, AllProjectModel projectModel) {
            RoomplanDetailActivity roomplanDetailActivity = (RoomplanDetailActivity) getActivity();
            // photoOptionsList is rebuilt on each picture tap in photo mode, so the position
            // refers to the list that was built for the dialog currently on screen.
            String id = photoOptionsList.get(position).listId;
            switch (id) {
                case "TAG_PHOTO_OPTIONS_VIEW": {
                    Intent viewFullImage = new Intent(getActivity(), ViewFullScreenImageActivity.class);
                    viewFullImage.putExtra("_id", projectModel.itemId);
                    viewFullImage.putExtra("object", projectModel);
                    viewFullImage.putExtra("PHOTO_TYPE", "PHOTO");
                    startActivityForResult(viewFullImage, 101);
                    break;
                }
                case "TAG_PHOTO_OPTIONS_PLAN_VIEW": {
                    photoMode = false;
                    refreshContent();
                    break;
                }
                case "TAG_PHOTO_OPTIONS_DELETE": {
                    roomplanDetailActivity.showDeletePhotoDialog();
                    break;
                }
                // Add and update lead to the same attach dialog on the activity; only the menu
                // label differs.
                case "TAG_PHOTO_OPTIONS_ADD":
                case "TAG_PHOTO_OPTIONS_UPDATE": {
                    roomplanDetailActivity.showAttachOptionsDialog();
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onCancel() {

        }
    };
    /**
     * Fragment tags for the two dialogs, also used to check whether a dialog is already showing so
     * repeated taps do not stack a second copy.
     */
    private String deleteDialogTag = "DELETE_FILE_DIALOG";
    private String renameDialogTag = "RENAME_FILE_DIALOG";
    /**
     * Chooses the toolbar title in refreshContent: 0 gives the view label, 1 gives the edit label,
     * and any other value leaves the title unchanged.
     */
    private int viewMode;
    private EditText groupNameInput;
    /**
     * false shows the plan image and opens the plan menu on a tap; true shows the attached photo,
     * or the placeholder icon when there is none, and opens the photo menu.
     */
    private boolean photoMode = false;

    public FloorPlanDetailTabFragment() {
        viewMode = 0;
    }

    /**
     * calcAdapter is created here, or in onCreateView when a fragment made through the
     * constructor alone has none.
     */
    public static FloorPlanDetailTabFragment newInstance() {
        FloorPlanDetailTabFragment fragment = new FloorPlanDetailTabFragment();
        fragment.calcAdapter = new FloorPlanCalculationsAdapter();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands this fragment to setupHandler as the callback object; handleMessage below is the
        // callback.
        setupHandler(this);
    }

    /**
     * Finds and styles the views and makes this fragment their click listener, then builds the
     * two-entry plan menu, position 0 for edit and position 1 for photo view. It calls
     * refreshContent last, after every view that refreshContent checks has been assigned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View pictureView = inflater.inflate(R.layout.fragment_floorplan_detail_tab, container, false);
        floorPlanIdView = (TextView) pictureView.findViewById(R.id.edit_floorplan_id);
        floorPlanIdView.setTypeface(FontCache.getOpenSansLightAlt());
        nameLabel = (TextView) pictureView.findViewById(R.id.name_label);
        nameLabel.setTypeface(FontCache.getOpenSansRegular());
        nameSubLabel = (TextView) pictureView.findViewById(R.id.name_sub_label);
        nameSubLabel.setTypeface(FontCache.getOpenSansLightAlt());
        floorPlanImageView = (SubsamplingScaleImageView) pictureView.findViewById(R.id.floorplan_image_view);
        floorPlanImageView.setOnClickListener(this);
        imageTypeView = (ImageView) pictureView.findViewById(R.id.image_type_id);
        imageTypeView.setOnClickListener(this);
        // The placeholder icon stays hidden until refreshContent finds photo mode with no
        // attachment.
        imageTypeView.setVisibility(View.GONE);
        ImageView moreButton = (ImageView) pictureView.findViewById(R.id.more_options);
        moreButton.setOnClickListener(this);

        pictureContainer = pictureView.findViewById(R.id.picture_container);
        pictureContainer.setOnClickListener(this);

        calculationsList = (RecyclerView) pictureView.findViewById(R.id.calculations_list);
        calculationsList.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        calculationsList.setLayoutManager(layoutManager);
        // A fragment recreated by the framework through the no-argument constructor has no adapter
        // yet, so one is made here.
        if (calcAdapter == null) {
            calcAdapter = new FloorPlanCalculationsAdapter();
        }
        calculationsList.setAdapter(calcAdapter);

        optionsList = new ArrayList<ListDialogFragmentModel>();
        ListDialogFragmentModel optionsEdit = new ListDialogFragmentModel();
        optionsEdit.listId = "TAG_RP_OPTIONS_EDIT";
        optionsEdit.title = getString(R.string.update_room_plan);
        optionsList.add(optionsEdit);

        ListDialogFragmentModel optionsViewf = new ListDialogFragmentModel();
        optionsViewf.listId = "TAG_RP_OPTIONS_PHOTO_VIEW";
        optionsViewf.title = getString(R.string.photo_view);
        optionsList.add(optionsViewf);
        optionsAdapter = new ListPopupAdapter(optionsList);
        appSettings = SMApp.getImageLoader();
        // Earlier refreshContent calls returned at the null check, so this first real draw happens
        // once the views exist.
        refreshContent();
        return pictureView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The session token is set to this class's name each time the tab becomes visible to the
        // user.
        if (isVisibleToUser) {
            SMApp.setSessionToken(FloorPlanDetailTabFragment.class.getName());
        }
    }

    /**
     * Refresh the content
     */
    public final void refreshContent() {
        // Returning while any of these views is null makes calls that arrive before onCreateView,
        // such as from handleMessage, do nothing.
        if ((nameSubLabel == null)
                || (floorPlanImageView == null)
                || (nameLabel == null)) {
            return;
        }

        viewMode = viewMode;
        if (this.viewMode == 0) {
            RoomplanDetailActivity roomplanDetailActivity = (RoomplanDetailActivity) getActivity();
            roomplanDetailActivity.setToolbarTitle(getString(R.string.view_file_label));
        } else if (this.viewMode == 1) {
            RoomplanDetailActivity roomplanDetailActivity = (RoomplanDetailActivity) getActivity();
            roomplanDetailActivity.setToolbarTitle(getString(R.string.edit_file_label));
        }


        // Every branch below needs the host to be a RoomplanDetailActivity; the cast throws
        // ClassCastException otherwise.
        RoomplanDetailActivity roomplanDetailActivity = (RoomplanDetailActivity) getActivity();

        AllProjectModel projectModel = roomplanDetailActivity.getProjectModel();
        // Without a model the name, list and image keep whatever they showed before.
        if(null==projectModel) return;

        String modelName = projectModel.itemName;

        nameLabel.setText(MeasurementUtil.toTitleCase(modelName));

        List<ListDialogFragmentModel> calculationModels = parseRoomPlanMeta(projectModel.measure);

        // A null or empty result, from missing measure text, a missing meta object or unparsable
        // JSON, keeps the rows from the previous load in the adapter.
        if (calculationModels != null && !calculationModels.isEmpty()) {
            calcAdapter.loadData(calculationModels);
        }

        nameSubLabel.setText(MeasurementUtil.formatDate(projectModel.updateDate));


        try {
            if (!photoMode) {
                // The plan image is read from app-private storage as filesDir, separator,
                // imageName and the suffix "_original"; for example, imageName "plan7" gives
                // <filesDir>/plan7_original. The orientation that MeasurementUtil reads from the
                // same path is then applied to the view.
                String actualPath = getActivity().getFilesDir().toString() + File.separator + projectModel.imageName + "_original";
                imageTypeView.setVisibility(View.GONE);
                floorPlanImageView.setVisibility(View.VISIBLE);
                floorPlanImageView.setImage(ImageSource.uri(actualPath));
                floorPlanImageView.setOrientation(MeasurementUtil.getImageOrientation(actualPath));
            } else {
                // In photo mode with no attachment name, the scale view is hidden and the
                // placeholder icon is shown instead, and tapping that icon opens the photo menu
                // with an add entry.
                if (projectModel.imageAttachmentName != null) {
                    String actualPath = getActivity().getFilesDir().toString() + File.separator + projectModel.imageAttachmentName;
                    imageTypeView.setVisibility(View.GONE);
                    floorPlanImageView.setVisibility(View.VISIBLE);
                    AppLogger.logDebug("BlePictureRefDetailTabFragment", "Photo file name " + actualPath);
                    floorPlanImageView.setImage(ImageSource.uri(actualPath));
                } else {
                    floorPlanImageView.setVisibility(View.GONE);
                    imageTypeView.setVisibility(View.VISIBLE);
                }

            }
        } catch (Exception e) {

            // Any exception while setting up the image is logged, and the views keep the
            // visibility set before the failure.
            AppLogger.logError("BlePictureRefDetailTabFragment", "Error while getting the markup image");
        }
    }

    //Parse RP meta json
    public static List<ListDialogFragmentModel> parseRoomPlanMeta(String metaJson) {
        // Returns null for null input, for JSON whose meta key is missing or null, and when
        // parsing throws before the list is made. Otherwise it returns exactly six rows in a fixed
        // order: floorArea, perimeter, wallArea, objectArea, wallAreaLessObjects and volume. Each
        // listId holds the key and each title holds that key's value as a string.
        List<ListDialogFragmentModel> calculations = null;
        if(null==metaJson) return null;

        try {
            JSONObject roomPlanJson = new JSONObject(metaJson);
            AppLogger.logDebug("BlePictureRefDetailTabFragment", "room plan json " + metaJson);
            // isNull is true both for a missing key and for an explicit JSON null, so neither one
            // yields a list.
            if (!roomPlanJson.isNull("meta")) {
                JSONObject metaJsonObject = roomPlanJson.getJSONObject("meta");
                calculations = new ArrayList<ListDialogFragmentModel>();
                ListDialogFragmentModel faModel = new ListDialogFragmentModel();
                faModel.listId = "floorArea";
                // optString returns "" for a missing key, so {"meta":{"floorArea":"12.5"}} gives a
                // first title of "12.5" and five empty titles.
                faModel.title = metaJsonObject.optString(faModel.listId);
                calculations.add(faModel);
                faModel = new ListDialogFragmentModel();
                faModel.listId = "perimeter";
                faModel.title = metaJsonObject.optString(faModel.listId);
                calculations.add(faModel);
                faModel = new ListDialogFragmentModel();
                faModel.listId = "wallArea";
                faModel.title = metaJsonObject.optString(faModel.listId);
                calculations.add(faModel);
                faModel = new ListDialogFragmentModel();
                faModel.listId = "objectArea";
                faModel.title = metaJsonObject.optString(faModel.listId);
                calculations.add(faModel);
                faModel = new ListDialogFragmentModel();
                faModel.listId = "wallAreaLessObjects";
                faModel.title = metaJsonObject.optString(faModel.listId);
                calculations.add(faModel);
                faModel = new ListDialogFragmentModel();
                faModel.listId = "volume";
                faModel.title = metaJsonObject.optString(faModel.listId);
                calculations.add(faModel);
            }
        } catch (Exception ex) {
            AppLogger.logError("BlePictureRefDetailTabFragment", "JSON Exception ", ex);
        }
        return calculations;
    }

    /**
     * Taps on the image, the placeholder icon or the container open the plan or photo menu
     * according to photoMode; the more button opens the five-entry file menu.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.floorplan_image_view:
            case R.id.image_type_id:
            case R.id.picture_container:
                getActivity();
                // This model comes from the "object" extra of the activity's intent, not from
                // getProjectModel, so it can be null; the photo branch treats null like a model
                // with no attachment.
                AllProjectModel projectModel1 = (AllProjectModel) getActivity().getIntent().getSerializableExtra("object");
                if (!photoMode) {
                    ListDialogFragment.newInstanceForProject(getString(R.string.update_room_plan), optionsAdapter, optionsListener, projectModel1, getString(R.string.cancel)).show(getFragmentManager(), "RP_OPTIONS");
                } else {
                    // With an attachment the menu is update, delete and plan view; without one it
                    // is add and plan view. The plan-view entry is always last.
                    photoOptionsList = new ArrayList<ListDialogFragmentModel>();
                    if ((projectModel1 == null) || (projectModel1.imageAttachmentName == null)) {
                        ListDialogFragmentModel addOptions = new ListDialogFragmentModel();
                        addOptions.listId = "TAG_PHOTO_OPTIONS_ADD";
                        addOptions.title = getString(R.string.add_photo_option_label);
                        photoOptionsList.add(addOptions);
                    } else {
                        ListDialogFragmentModel updateOptions = new ListDialogFragmentModel();
                        updateOptions.listId = "TAG_PHOTO_OPTIONS_UPDATE";
                        updateOptions.title = getString(R.string.photo_update_option_label);
                        photoOptionsList.add(updateOptions);

                        ListDialogFragmentModel deleteOptions = new ListDialogFragmentModel();
                        deleteOptions.listId = "TAG_PHOTO_OPTIONS_DELETE";
                        deleteOptions.title = getString(R.string.delete_photo_option_label);
                        photoOptionsList.add(deleteOptions);
                    }
                    ListDialogFragmentModel planBack = new ListDialogFragmentModel();
                    planBack.listId = "TAG_PHOTO_OPTIONS_PLAN_VIEW";
                    planBack.title = getString(R.string.plan_view);
                    photoOptionsList.add(planBack);
                    photoOptionsAdapter = new ListPopupAdapter(photoOptionsList);
                    ListDialogFragment.newInstanceForProject(getString(R.string.attach_photo), photoOptionsAdapter, photoOptionsListener, projectModel1, getString(R.string.cancel)).show(getFragmentManager(), "PHOTO_OPTIONS");
                }
                break;
            case R.id.more_options:
                final RoomplanDetailActivity roomplanDetailActivity = (RoomplanDetailActivity) getActivity();
                // The file menu needs both a host and a project model; without either, the tap
                // does nothing.
                if (roomplanDetailActivity != null) {
                    final AllProjectModel projectModel = roomplanDetailActivity.getProjectModel();
                    if (projectModel == null) {
                        break;
                    }
                    List<ListDialogFragmentModel> options = new ArrayList<ListDialogFragmentModel>();
                    options.add(new ListDialogFragmentModel("EDIT", getString(R.string.edit_option_label), 0, false));
                    options.add(new ListDialogFragmentModel("RENAME", getString(R.string.rename_option_label), 0, false));
                    options.add(new ListDialogFragmentModel("SHARE", getString(R.string.share_option_label), 0, false));
                    options.add(new ListDialogFragmentModel("MOVE", getString(R.string.move_option_label), 0, false));
                    options.add(new ListDialogFragmentModel("DELETE", getString(R.string.delete_option_label), 0, false));
                    ListPopupAdapter listPopupAdapter = new ListPopupAdapter(options);
                    // The listener receives the same options list as the adapter, so it can
                    // resolve the tapped position to EDIT, RENAME, SHARE, MOVE or DELETE.
                    ListDialogFragment.newInstanceForProject(projectModel.itemName, listPopupAdapter, new FolderOptionClickListener(this,options), projectModel, getString(R.string.cancel)).show(getFragmentManager(), "FOLDER_OPTIONS_DIALOG");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the delete confirmation dialog
     */

    protected final void showDeleteDialog(final AllProjectModel model) {
        // The delete dialog is not shown a second time while one with the same tag is already up.
        if (hasShownFragment(deleteDialogTag)) {
            return;
        }
        final BottomAlertDialogFragment dialog = BottomAlertDialogFragment.newInstance(1);
        dialog.setupListener = new BottomAlertDialogFragment.OnDialogReadyListener() {
            @Override
            public void onReady() {
                // Texts are set in onReady because the dialog's views do not exist until it has
                // been created.
                dialog.titleView.setText(FloorPlanDetailTabFragment.this.getString(R.string.edit_delete_label));
                dialog.descView.setText(FloorPlanDetailTabFragment.this.getString(R.string.delete_confirmation));
                dialog.negativeButton.setText(FloorPlanDetailTabFragment.this.getString(R.string.cancel_dialog_button));
                dialog.positiveButton.setText(MeasurementUtil.toTitleCase(FloorPlanDetailTabFragment.this.getString(R.string.edit_delete_label)));
            }
        };
        dialog.positiveClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The positive button does nothing, and leaves the dialog open, unless bleHelper
                // and the model are both non-null. A model without an itemId skips the delete
                // notification but still dismisses the dialog and finishes the activity.
                if (FloorPlanDetailTabFragment.this.bleHelper != null) {
                    if (model != null) {
                        if (model.itemId != null) {
                            MeasurementUtil.notifyItemDeleted(FloorPlanDetailTabFragment.this.bleHelper, model);
                        }
                    } else {
                        return;
                    }
                    dialog.dismissAllowingStateLoss();
                    FloorPlanDetailTabFragment.this.getActivity().finish();
                } else {
                    return;
                }
            }
        };
        dialog.negativeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissAllowingStateLoss();
            }
        };
        try {
            // Failures while showing the dialog are caught and only logged.
            dialog.show(FloorPlanDetailTabFragment.this.getFragmentManager(), deleteDialogTag);
        } catch (Exception ex) {
            AppLogger.logDebug("BlePictureRefDetailTabFragment", "delete dialog exception");
        }
    }

    protected final void showRenameDialog(final AllProjectModel model, final String currentName) {
        AppLogger.logDebug("BlePictureRefDetailTabFragment", "showFileRename");
        // Nothing happens for a null model or when a rename dialog is already a child fragment.
        if ((model == null) || hasChildFragment(renameDialogTag)) {
            return;
        }
        final AddItemDialog dialog = AddItemDialog.newInstance(getString(R.string.rename_file_label)
                , currentName
                , null
                , model
                , new ProjectSaveCallback() {
            @Override
            public boolean save(View dialogView, Activity activity, AllProjectModel projectModel) {
                // Returning false for a missing input field or empty text is how save reports that
                // it did not send anything.
                groupNameInput = (EditText) dialogView.findViewById(R.id.edit_group_name_id);

                if (groupNameInput == null) {
                    return false;
                }
                String input = groupNameInput.getText().toString();
                if (null != input && !input.isEmpty()) {
                    // The copy carries the new name while the model passed in stays unchanged;
                    // updateDate is not among the copied fields.
                    AllProjectModel tempModel = new AllProjectModel();
                    tempModel.itemId = model.itemId;
                    tempModel.itemName = model.itemName;
                    tempModel.itemType = model.itemType;
                    tempModel.projectId = model.projectId;
                    tempModel.projectName = model.projectName;
                    tempModel.imageAttachmentName = model.imageAttachmentName;
                    tempModel.imageName = model.imageName;
                    tempModel.isSelected = model.isSelected;
                    tempModel.measure = model.measure;
                    tempModel.measurementDetails = model.measurementDetails;
                    tempModel.measureMeta = model.measureMeta;

                    // A model with no itemId is treated as a group: the input becomes projectName
                    // and is sent with sendItemGroupInfo. Otherwise the input becomes itemName and
                    // is sent with sendItemInfo.
                    if (model.itemId == null) {
                        tempModel.projectName = input;
                        MeasurementUtil.sendItemGroupInfo(FloorPlanDetailTabFragment.this.bleHelper, tempModel);
                    } else {
                        tempModel.itemName = input;
                        MeasurementUtil.sendItemInfo(FloorPlanDetailTabFragment.this.bleHelper, tempModel);
                    }
                } else {
                    return false;
                }
                return true;
            }

            @Override
            public boolean validate(View dialogView) {
                // Any input passes validation; the empty-text check is done in save.
                return true;
            }
        });
        dialog.show(getFragmentManager(), renameDialogTag);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 218: {
                if (msg.obj != null) {
                    // For what 218, obj must be a FloorPlanInfo. Its fields overwrite the shared
                    // project model in place, with the numeric id turned into text (42 becomes
                    // "42"), and the fragment then redraws. The message counts as handled even
                    // when obj is null or there is no model.
                    FloorPlanInfo info = (FloorPlanInfo) msg.obj;
                    RoomplanDetailActivity roomplanDetailActivity = (RoomplanDetailActivity) getActivity();
                    AllProjectModel projectModel = roomplanDetailActivity.getProjectModel();

                    if (projectModel != null) {
                        projectModel.itemId = "" + info.get_id();
                        projectModel.itemName = info.getFloorPlanName();
                        projectModel.measure = info.getFpJson();
                        projectModel.measureMeta = info.getFpMetaJson();
                        projectModel.updateDate = info.getUpdateTimeLine();
                        projectModel.projectId = info.getFpGroupId();
                        refreshContent();

                    }
                }
                return true;
            }
            case 219: {
                RoomplanDetailActivity roomplanDetailActivity = (RoomplanDetailActivity) getActivity();

                AllProjectModel projectModel = roomplanDetailActivity.getProjectModel();

                // The request is sent only for a model with a non-empty itemId; new Integer throws
                // NumberFormatException if that id is not numeric.
                if (projectModel != null && projectModel.itemId != null && !projectModel.itemId.isEmpty()) {

                    AppLogger.logDebug("BlePictureRefDetailTabFragment", "Request for get measure for " + projectModel.itemId);
                    // Sends request code 218, the same what value handled in the case above, with
                    // the item id as an Integer.
                    bleHelper.sendRequest(218, new Integer(projectModel.itemId));
                }


                return true;
            }
            default:
                return false;
        }
    }

    public static void noOp() {}
}
