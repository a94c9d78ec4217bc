/*
 * Shows one saved photo markup item: its name, date, marked-up image, and its stored measurements
 * split into a schedule list and an annotation list. The item arrives as an AllProjectModel from
 * saved state or the intent, and fresh data is fetched by request codes sent through requestHelper
 * whose replies come back through handleMessage, which copies reply fields into itemModel and
 * calls refreshMarkup. Taps on the image and on the more-options button open list dialogs that
 * lead to editing, renaming, moving, deleting or sharing. Sharing reloads the item, loads the
 * editor page in an offscreen WebView, renders the annotated image through a JavaScript bridge,
 * writes a PDF in the background, and on the PDF reply either opens a save-document picker or
 * emails a cached copy. pendingAction ties these steps together: while it is set, the next reload
 * reply runs it instead of refreshing the screen.
 */
package com.synefen.smartmeasure.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.AllProjectModel;
import com.synefen.smartmeasure.domain.ListDialogFragmentModel;
import com.synefen.smartmeasure.domain.MeasurementInfo;
import com.synefen.smartmeasure.domain.PictureRefAnnotationInfo;
import com.synefen.smartmeasure.domain.PictureReferenceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import unnamed.AddItemDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import unnamed.BottomAlertDialogFragment;
import unnamed.FontCache;
import unnamed.ListDialogFragment;
import unnamed.ListDialogListener;
import unnamed.ListPopupAdapter;
import unnamed.AppLogger;
import unnamed.MeasurementUtil;
import unnamed.PicRefCalculationsAdapter;
import unnamed.PictureRefAnnotationAdapter;
import unnamed.ProjectSaveCallback;
import unnamed.UserSession;

public class PhotomarkupDetailActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {
	private TextView dateView;
	private TextView nameView;

	private ImageView moreOptionsButton;

	private SubsamplingScaleImageView floorplanView;

	private ImageLoader appSettings;

	private View scheduleHeader;
	private RecyclerView scheduleList;
	private PicRefCalculationsAdapter scheduleAdapter;

	private View annotationsHeader;
	private RecyclerView annotationList;
	private List<PictureRefAnnotationInfo> annotations;
	private PictureRefAnnotationAdapter annotationAdapter;

	/**
	 * Millisecond timestamp of the last data load, set in onCreate and on each 210 or 221 reply;
	 * onResume compares it with SMApp.getLastUpdateTime to decide whether to reload.
	 */
	private long lastLoadTime = 0;

	private TextView titleView;
	private String title;
	/**
	 * The item on screen; saved into instance state under "object" and overwritten field by field
	 * by the 210 and 221 replies in handleMessage.
	 */
	AllProjectModel itemModel;
	/**
	 * Latest reply object from request 210; the share pipeline reads its width, height, json and
	 * image path, so those steps only run after a 210 reply has set it.
	 */
	PictureReferenceInfo pictureRef;
	UserSession fileHelper;
	/**
	 * Size of the list carried by the 214 reply.
	 */
	private int scheduleCount = 0;
	/**
	 * Request code matched in onActivityResult together with an "ARG_RETURN" extra of "DELETE".
	 */
	private final int requestDelete = 101;
	private EditText renameInput;
	/**
	 * Name of the PDF for the current share, a random UUID plus ".pdf", e.g. "3f2a…e1.pdf"; the
	 * file lives in getFilesDir and is copied to the external cache before it is opened or
	 * emailed.
	 */
	String pdfFileName;

	/**
	 * Fragment tags used with findFragmentByTag and hasFragment so a dialog that is already
	 * showing is not stacked a second time.
	 */
	private String markupDialogTag = "OPTIONS_CENTER_DIALOG";
	private String deleteDialogTag = "DELETE_FILE_DIALOG";
	private String optionsDialogTag = "OPTIONS_DIALOG";
	private String renameDialogTag = "RENAME_FILE_DIALOG";
	private String saveDialogTag = "SAVE_DIALOG";
	ArrayList<ListDialogFragmentModel> markupOptions;
	private ListPopupAdapter markupOptionsAdapter;
	private ListPopupAdapter fileOptionsAdapter;
	ArrayList<ListDialogFragmentModel> fileOptions;
	private boolean paused = false;
	/**
	 * Read from the "EDIT_MODE" extra or saved state, defaulting to 0, and written back in
	 * onSaveInstanceState so it survives recreation.
	 */
	private int editMode = 0;
	/**
	 * One-shot step for the share pipeline; the next 210 reply runs it in place of the normal
	 * screen refresh and then clears it.
	 */
	private Runnable pendingAction = null;

	/**
	 * Sets up the title bar, detail views, both lists and the file options, then loads the markup
	 * either right away or, for a newly created item, after a delayed fetch.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_file_detail);
		// Saved state takes precedence over the intent extras, so a recreated screen keeps the
		// model as it was when it was saved, including fields filled in by earlier replies.
		if(savedInstanceState != null){
			AppLogger.logDebug("BleFileDetail", "Recovering Existing object...exiting");
			itemModel = (AllProjectModel)savedInstanceState.getSerializable("object");
			if(itemModel == null){
				AppLogger.logError("BleFileDetail", "NO ref object2...exiting");
				this.finish();
			}
			editMode = savedInstanceState.getInt("EDIT_MODE", 0);
		}else {

			itemModel = (AllProjectModel) getIntent().getSerializableExtra("object");
			editMode = getIntent().getIntExtra("EDIT_MODE", 0);
			if (itemModel == null) {
				AppLogger.logError("BleFileDetail", "NO ref object1...exiting");
				this.finish();
			}
		}
		fileHelper = new UserSession(this.getApplicationContext());
		// The custom title view always shows a fixed label; the item name is kept in title and is
		// later used as part of the email subject.
		ActionBar actionBar = this.getSupportActionBar();
		if(actionBar!=null) {
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);

			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setHomeButtonEnabled(false);
			LayoutInflater inflater = getLayoutInflater();

			View mCustomView = inflater.inflate(R.layout.htas_title_bar, null);
			ImageButton backButton = (ImageButton) mCustomView.findViewById(R.id.htas_back_image);
			backButton.setOnClickListener(this);
			backButton.setImageDrawable(MeasurementUtil.tintDrawable(backButton.getDrawable()));
			titleView = (TextView) mCustomView.findViewById(R.id.toolbar_title);
			titleView.setText(R.string.view_file_label);
			titleView.setTypeface(FontCache.getOpenSansRegular());
			title = itemModel.itemName;
			actionBar.setCustomView(mCustomView, new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT));

			actionBar.setElevation(0);

			// Zeroes the toolbar's left inset and padding so the custom title view starts at the
			// screen edge.
			Toolbar parent = (Toolbar) mCustomView.getParent();
			parent.setContentInsetsAbsolute(0, 1);
			parent.setPadding(0, 0, 0, 0);
		}

		moreOptionsButton = (ImageView)this.findViewById(R.id.more_options);
		moreOptionsButton.setOnClickListener(this);

		TextView nameLabel = (TextView)this.findViewById(R.id.detail_label);
		nameLabel.setTypeface(FontCache.getOpenSansLightAlt());

		dateView = (TextView)this.findViewById(R.id.detail_date);
		dateView.setTypeface(FontCache.getOpenSansLightAlt());

		nameView = (TextView)this.findViewById(R.id.detail_title);

		// showDates shows the creation date when present and falls back to the update date.
		showDates(itemModel);
		nameView.setText(itemModel.itemName);
		nameView.setTypeface(FontCache.getOpenSansRegular());

		floorplanView = (SubsamplingScaleImageView)this.findViewById(R.id.floorplan_image_view);
		floorplanView.setOnClickListener(this);



		// Layout manager auto-measure lets these lists size to their content inside the
		// surrounding layout.
		scheduleHeader = this.findViewById(R.id.schedules_header_group);
		scheduleAdapter = new PicRefCalculationsAdapter();
		scheduleList = (RecyclerView)this.findViewById(R.id.schedules_list);
		scheduleList.setHasFixedSize(true);
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
		((LinearLayoutManager)mLayoutManager).setAutoMeasureEnabled(true);
		scheduleList.setLayoutManager(mLayoutManager);
		scheduleList.setAdapter(scheduleAdapter);

		// The adapter is built around this list; refreshMarkup later hands it new content through
		// setAnnotations.
		annotations = new ArrayList<PictureRefAnnotationInfo>();

		annotationsHeader = this.findViewById(R.id.annotations_header_group);
		mLayoutManager = new LinearLayoutManager(this);
		((LinearLayoutManager)mLayoutManager).setAutoMeasureEnabled(true);
		annotationList = (RecyclerView)this.findViewById(R.id.annotations_recycler);
		annotationAdapter = new PictureRefAnnotationAdapter(annotations);
		annotationList.setHasFixedSize(true);
		annotationList.setLayoutManager(mLayoutManager);
		annotationList.setAdapter(annotationAdapter);

		TextView annotationsTitle = (TextView)this.findViewById(R.id.annotations_header);
		annotationsTitle.setTypeface(FontCache.getOpenSansBold());
		TextView schedulesTitle = (TextView)this.findViewById(R.id.schedules_header);
		schedulesTitle.setTypeface(FontCache.getOpenSansBold());

		// A single divider decoration instance is added to both lists.
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(scheduleList.getContext(),
				DividerItemDecoration.VERTICAL);
		dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.htas_recycler_divider));
		scheduleList.addItemDecoration(dividerItemDecoration);
		annotationList.addItemDecoration(dividerItemDecoration);

		appSettings = SMApp.getImageLoader();

		//Options to proceed with
		fileOptions = new ArrayList<ListDialogFragmentModel>();
		// The ids in these entries are what the more-options listener matches on; the listener
		// looks entries up by position, so this order must match the adapter's rows.
		fileOptions.add(new ListDialogFragmentModel("EDIT", this.getString(R.string.edit_option_label), 0, false));
		fileOptions.add(new ListDialogFragmentModel("RENAME", this.getString(R.string.rename_file_label), 0, false));
		fileOptions.add(new ListDialogFragmentModel("MOVE", this.getString(R.string.move_option_label), 0, false));
		fileOptions.add(new ListDialogFragmentModel("SHARE", this.getString(R.string.share_option_label), 0, false));
		fileOptions.add(new ListDialogFragmentModel("DELETE", this.getString(R.string.delete_option_label), 0, false));
		fileOptionsAdapter = new ListPopupAdapter(fileOptions);

		// Passes this activity, which implements Handler.Callback, so request replies arrive in
		// handleMessage.
		this.setupHandler(this);
		// Starting the clock now stops onResume from reloading right away unless SMApp reports an
		// update made later.
		lastLoadTime = (new Date()).getTime();

		//Make a new request to load the file details
		if(itemModel.itemType == 2){
			boolean isNew = this.getIntent().getBooleanExtra("IS_NEW", false);
			if(isNew){
				//Give time for the layout to finish before requesting for the picref
				uiHandler.postDelayed(new Runnable(){
					@Override
					public void run() {
						requestHelper.sendRequest(210, new Integer(itemModel.itemId));
					}
				}, 500);

			}else {
				// load the markup right away
				this.refreshMarkup();
			}
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		paused = true;
	}

	@Override
	public void onResume(){
		super.onResume();
		paused = false;
		// Example: loaded at time 1000 and another screen records an update at 1500; 1000 < 1500
		// triggers requestMeasure, and lastLoadTime becomes 1500 so the same update does not
		// reload again on the next resume.
		if(lastLoadTime < SMApp.getLastUpdateTime()){
			this.requestMeasure();
			lastLoadTime = SMApp.getLastUpdateTime();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		//Called stuff required for recovery here
		if(outState!=null && itemModel!=null)
			outState.putSerializable("object", itemModel);
		// Written for every save, even when itemModel is null and the "object" entry is skipped.
		outState.putInt("EDIT_MODE", editMode);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The delete request's result only asks for confirmation through showDeleteDialog; the
		// actual delete happens from that dialog's positive button.
		if(requestCode == requestDelete && resultCode == Activity.RESULT_OK){
			String arg = data.getStringExtra("ARG_RETURN");
			if("DELETE".equals(arg)){
				try {
					this.showDeleteDialog(itemModel);
				}catch (Exception e){
					this.showFailureDialog(this.getString(R.string.toast_delete_failed));
					AppLogger.logError("BleFileDetail", "Exception while deleting ", e);
				}
			}
		}else if(data != null && requestCode == 201) {
			AppLogger.logDebug("BleFileDetail", "Result from Storage framework " + data);
			if(data.getData() == null) return;

			final Uri uri = data.getData();


			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// Opens the chosen document for writing and streams the whole PDF from
						// getFilesDir into it through file channels, then keeps a second copy in
						// the external cache.
						ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "w");
						File source = new File(getFilesDir() + "/" + pdfFileName);
						try (ParcelFileDescriptor openPfd = pfd;
							 FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());
							 FileInputStream input = new FileInputStream(source)
						) {
							FileChannel srcCh = input.getChannel();
							FileChannel destCh = fileOutputStream.getChannel();
							srcCh.transferTo(0, srcCh.size(), destCh);
							fileOutputStream.close();
						}
						File dest = new File (getExternalCacheDir() + "/" + pdfFileName);
						copyFile(source, dest);
					} catch (IOException e) {
						AppLogger.logError("BleFileDetail", "Unable to download file");
						showFailureDialog(getString(R.string.save_failed_other));
						return;
					}
					// After a 2 s delay the internal PDF is shared through the app's FileProvider,
					// whose authority is the package name plus ".smfileprovider", with read
					// permission granted; the MIME type comes from the file extension, so "x.pdf"
					// gives application/pdf.
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								Uri uri1 = FileProvider.getUriForFile(PhotomarkupDetailActivity.this,
										getApplicationContext().getPackageName() + ".smfileprovider",
										new File(getFilesDir() + "/" + pdfFileName));
								Intent intent = new Intent(Intent.ACTION_VIEW, uri1);
								intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								String extension = MimeTypeMap.getFileExtensionFromUrl(uri1.toString());
								String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
								intent.setDataAndType(uri1, mimeType);
								try {
									startActivity(intent);
								} catch (Exception e) {
									showFailureDialog(getString(R.string.file_view_app_error) + pdfFileName);
									AppLogger.logDebug("BleFileDetail", "pdf show error", e);
								}
							} catch (Exception e) {
								AppLogger.logError("BleFileDetail", "activity not found for pdf create output");
							}
						}
					}, 2000L);
				}
			});
		}else if(data!=null && requestCode == 268){
			//Trigger measure reload in case of move
			this.requestMeasure();
		}
	}

	/**
	 * Copies all of source into dest with a single channel transfer, replacing dest if it exists;
	 * the resources are closed in reverse order of opening and an IOException goes to the caller.
	 */
	private static void copyFile(File source, File dest) throws IOException {
		try (FileInputStream input = new FileInputStream(source);
			 FileOutputStream fileOutputStream = new FileOutputStream(dest);
			 FileChannel srcCh = input.getChannel();
			 FileChannel destCh = fileOutputStream.getChannel()) {
			srcCh.transferTo(0, srcCh.size(), destCh);
		}
	}

	/**
	 * Rebuilds both lists from itemModel.measure and points the image view at the stored original
	 * image. A null or empty parse result leaves both lists showing what they had.
	 */
	private void refreshMarkup(){
		if(itemModel == null) return;
		//Parse and load schedules
		List<ListDialogFragmentModel> measures = PicRefCalculationsAdapter.parseMeasurements(itemModel.measure);
		List<ListDialogFragmentModel> schedules = new ArrayList<ListDialogFragmentModel>();
		List<ListDialogFragmentModel> annotation = new ArrayList<ListDialogFragmentModel>();
		if(measures != null && !measures.isEmpty()){
			//Split
			for(ListDialogFragmentModel model : measures){
				// Entries of ANNOTATION_TYPE go to the annotation list and every other type to the
				// schedule list, keeping the parsed order in each.
				if(model.type == ListDialogFragmentModel.ANNOTATION_TYPE){
					annotation.add(model);
				}else{
					schedules.add(model);
				}
			}
			//Apply data
			PicRefCalculationsAdapter adapter = this.scheduleAdapter;
			try {
				// The old list object is emptied before the adapter switches to the new one, so
				// anything else holding that list sees it cleared; failures here are logged and
				// the annotation update still runs.
				if(adapter.models != null && !adapter.models.isEmpty()){
					adapter.models.clear();
				}
				adapter.models = null;
				adapter.models = schedules;
				adapter.notifyDataSetChanged();
			}catch (Exception e){
				AppLogger.logError(PicRefCalculationsAdapter.TAG, "load data");
			}
			annotationAdapter.setAnnotations(annotation);
		}
		// The image path is the files dir plus imageName plus "_original", e.g. imageName "plan1"
		// gives ".../files/plan1_original"; the orientation read from that file is applied to the
		// view.
		if(itemModel.imageName != null){
			try {
				String imagePath = this.getFilesDir().toString() + File.separator + itemModel.imageName + "_original";
				floorplanView.setImage(ImageSource.uri(imagePath));
				floorplanView.setOrientation(MeasurementUtil.getImageOrientation(imagePath));
			}catch(Exception e) {
				AppLogger.logError("BleFileDetail", "Error while getting the markup image");
			}
		}
	}

	/**
	 * A null item, or one with neither date, leaves the date view unchanged.
	 */
	private void showDates(AllProjectModel item){
		if(item!=null){
			if(item.createDate!=null){
				dateView.setText(MeasurementUtil.formatDate(item.createDate));
			}else if(item.updateDate!=null){
				dateView.setText(MeasurementUtil.formatDate(item.updateDate));
			}
		}
	}

	/**
	 * Switches on the same codes passed to requestHelper.sendRequest and on codes the background
	 * PDF writer reports. It returns false in every case, which lets the Handler's own
	 * handleMessage run as well.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		AppLogger.logDebug("BleFileDetail", "handleMessage "+ msg.what);
		switch (msg.what){
			// Closes the screen after dismissing the progress indicator.
			case 222:
				dismissProgress();
				finish();
				break;

			// Reply to 210 carrying a PictureReferenceInfo; a null object is ignored and changes
			// nothing.
			case 210:
				if(msg.obj != null){
					lastLoadTime = (new Date()).getTime();
					pictureRef = (PictureReferenceInfo)msg.obj;
					// While a share is in progress the reply only feeds pendingAction, leaving
					// progress showing and the screen fields unchanged.
					if(pendingAction != null) {
						pendingAction.run();
						pendingAction = null;
					}else{
						this.dismissProgress();
						// Copies name, date, group, image path and measurement json into itemModel
						// before the views and lists are refreshed from it.
						itemModel.itemName = pictureRef.getName();
						itemModel.updateDate = pictureRef.getDateModified();
						itemModel.projectId = pictureRef.getGroupId();
						itemModel.imageName = pictureRef.getCanvasImagePath();
						itemModel.measure = pictureRef.getJson();
						itemModel.measureMeta = pictureRef.getMetaJson();

						AppLogger.logDebug("BleFileDetail", pictureRef.getJson());

						//Get the group object too, for editing purposes
						this.requestGroup(itemModel.projectId);
						title = itemModel.itemName;
						this.nameView.setText(itemModel.itemName);
						this.showDates(itemModel);
						// onCreate reads IS_NEW from the intent even when restoring, so clearing
						// it here makes a recreated screen draw the markup directly instead of
						// waiting and fetching again.
						this.requestScheduleList();
						this.refreshMarkup();
						//Clear the flag so that it doesnt loop
						getIntent().putExtra("IS_NEW", false);
					}
				}
				break;

			// The list's size is kept in scheduleCount; a null object leaves the previous count.
			case 214:
				this.dismissProgress();
				if(msg.obj!=null){
					List list = (List)msg.obj;
					scheduleCount = list.size();
				}
				break;

			// Dismisses progress and fetches the item again.
			case 212:
				this.dismissProgress();
				this.requestMeasure();
				break;

			// Reply carrying a MeasurementInfo; its numeric id is turned into a string, e.g. 42
			// becomes "42".
			case 221:
				dismissProgress();

				if(msg.obj!=null){
					this.lastLoadTime = (new Date()).getTime();
					MeasurementInfo info = (MeasurementInfo) msg.obj;
					this.itemModel.itemId = ""  + info.get_id();
					this.itemModel.itemName = info.getName();
					this.itemModel.measureMeta = info.getMetaJson();
					this.itemModel.measure = info.getMeasure();
					itemModel.updateDate = info.getUpdateDate();
					this.itemModel.projectId = info.getGroupId();
					// Only imageAttachmentName changes here; imageName, which refreshMarkup uses
					// for the image path, keeps its previous value.
					itemModel.imageAttachmentName = info.getImageName();
					//Trigger refreshes
					this.requestGroup(itemModel.projectId);
					// requestGroup sets projectId to null for an empty or null group id; assigning
					// it again restores the reply's value while projectName stays cleared.
					this.itemModel.projectId = info.getGroupId();
					this.requestScheduleList();
					this.refreshMarkup();
				}else{
					AppLogger.logError("BleFileDetail", "Got measure null object ");
				}
				break;


			// PDF write finished. The SAVE path passes 0 and the MAIL path passes 1 to
			// writePlanPdfAsync, and arg1 selects the follow-up: 0 opens a save-document picker, 1
			// emails a copy.
			case 201:
				if(uiHandler == null) return false;
				this.dismissProgress();
				if(msg.arg1 == 0){
					// msg.obj is unboxed to a boolean, and only true continues to the picker.
					if ((boolean) msg.obj == true) {
						uiHandler.postDelayed(new Runnable(){
							@Override
							public void run() {
								try {

									// The picker suggests pdfFileName as the document name, and
									// its result comes back to onActivityResult with code 201.
									Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT)
											.addCategory(Intent.CATEGORY_OPENABLE)
											.setType("application/pdf")
											.putExtra(Intent.EXTRA_TITLE, pdfFileName);
									startActivityForResult(intent, 201);
								}catch (Exception e){
									AppLogger.logError("BleFileDetail", "Issue while pdf", e);
								}
							}
						}, 400L);
					}
				}else if(msg.arg1 == 1){
					// The external cache copy is attached as a file URI, and the subject is the
					// markup label followed by the item title.
					uiHandler.postDelayed(new Runnable(){
						@Override
						public void run() {
							try {
								File source = new File(getFilesDir() + "/" + pdfFileName);
								File dest = new File (getExternalCacheDir() + "/" + pdfFileName);
								copyFile(source, dest);
								Uri uri = Uri.fromFile(new File (getExternalCacheDir() + "/" + pdfFileName));
								//Send email
								MeasurementUtil.sendEmail(getString(R.string.edit_photo_markup_label) + title,
										uri, PhotomarkupDetailActivity.this);
							}catch (Exception e){
								AppLogger.logError("BleFileDetail", "Issue while sending email", e);
							}
						}
					}, 400L);
				}
			break;
		}
		return false;
	}


	/**
	 * A null or empty group id clears the project fields locally without a request; otherwise
	 * request 215 is sent with the id.
	 */
	private void requestGroup(String groupId){
		//get the groupId of the file and fetch the groupName
		AppLogger.logDebug("BleFileDetail", "Requesting group "+groupId);
		if(groupId==null || groupId.isEmpty()){
			this.itemModel.projectId = null;
			this.itemModel.projectName = null;
		}else {
			requestHelper.sendRequest(215, groupId);
		}
	}

	private void requestScheduleList(){
		requestHelper.sendRequest(214, null);
	}

	/**
	 * Only type 2 items with a non-empty id are reloaded; the id must parse as an int, since a
	 * non-numeric id throws NumberFormatException.
	 */
	private void requestMeasure(){
		if(itemModel == null) return ;
		if(itemModel.itemType == 2 && itemModel.itemId != null && !itemModel.itemId.isEmpty()) {
			AppLogger.logDebug("BleFileDetail", "Request for get measure for "+itemModel.itemId);
			requestHelper.sendRequest(210, new Integer(itemModel.itemId));
		}
	}

	/**
	 * Logs an analytics event, then opens NewCreatePictureReferenceActivity with the read-only
	 * flag and the item id as an int under "cf_id".
	 */
	private void openMarkupEditor(boolean readOnly){
		Bundle params = new Bundle();
		params.putString("screen_name", "Photo Markup Details");
		FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("view_photomarkup", params);
		Intent intent = new Intent(this, NewCreatePictureReferenceActivity.class);
		intent.putExtra("MARKUP_READONLY", readOnly);
		intent.putExtra("cf_id", Integer.parseInt(itemModel.itemId));
		startActivity(intent);
	}

	//region Dialog Handling

	private void showDeleteDialog(final AllProjectModel model){
		// Returns early before onCreate has set up the lists, and when a delete dialog is already
		// showing.
		if(scheduleList == null) return;
		if(this.hasFragment(deleteDialogTag)) return;
		final BottomAlertDialogFragment dialog = BottomAlertDialogFragment.newInstance(1);
		// Texts are set in onReady because the dialog's views exist only once it is ready.
		dialog.setupListener = new BottomAlertDialogFragment.OnDialogReadyListener() {
			@Override
			public void onReady() {
				dialog.titleView.setText(getString(R.string.edit_delete_label));
				dialog.descView.setText(getString(R.string.delete_confirmation));
				dialog.negativeButton.setText(getString(R.string.cancel_dialog_button));
				dialog.positiveButton.setText(MeasurementUtil.toTitleCase(getString(R.string.edit_delete_label)));
			}
		};

		dialog.positiveClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle params = new Bundle();
				params.putString("screen_name", "Photo Markup Details");
				FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("delete_photomarkup", params);
				if (requestHelper == null || model == null) return;
				//Only items with an id are deleted
				if(model.itemId != null){
					MeasurementUtil.notifyItemDeleted(requestHelper, model);
				}
				// The dialog is dismissed whether or not a delete was sent;
				// dismissAllowingStateLoss lets this happen after instance state has been saved.
				dialog.dismissAllowingStateLoss();
			}
		};
		dialog.negativeClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Cancel
				dialog.dismissAllowingStateLoss();
			}
		};

		// show can throw when the activity state is already saved; the exception is only logged.
		try {
			dialog.show(getSupportFragmentManager(), deleteDialogTag);
		}catch (Exception e){
			//TODO: Handle the dialog App not active, here
			AppLogger.logDebug("BleFileDetail", "delete dialog exception");
		}
	}

	/**
	 * Code 122 is the storage permission request from the SHARE option; an empty result, as
	 * happens on cancel, counts as denied and shows the failure dialog.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 122: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					this.showShareOptions();

				} else {
					showFailureDialog(getString(R.string.external_storage_write_error));
				}
			}
			break;
		}
	}

	/**
	 * Offers SAVE and MAIL; both run the same export pipeline and differ only in the mode passed
	 * to writePlanPdfAsync and so in the follow-up handled in handleMessage case 201.
	 */
	final void showShareOptions(){
		if(itemModel == null) return;
		if(this.hasFragment("SHARE_OPTIONS")) return;
		final ArrayList<ListDialogFragmentModel> shareOptions = new ArrayList<>();
		shareOptions.add(new ListDialogFragmentModel("SAVE", MeasurementUtil.toTitleCase(getString(R.string.save_label).toLowerCase(Locale.getDefault())), 0, false));
		shareOptions.add(new ListDialogFragmentModel("MAIL", getResources().getString(R.string.mail_image_label), 0, false));

		ListPopupAdapter shareAdapter = new ListPopupAdapter();
		ListDialogFragment chooseShareDialog = ListDialogFragment.newInstanceForProject(this.getString(R.string.share_option_label), shareAdapter, new ListDialogListener() {
			@Override
			public void onItemSelected(int position, AllProjectModel project) {
				final ListDialogFragmentModel model = shareOptions.get(position);
				if (model != null) {
					AppLogger.logDebug("BleFileDetail", "ITEM CLICKED " + model.listId);
					String flag = model.listId;

					try {
						AppLogger.logDebug("BleFileDetail", "onShare " + flag);
						if ("SAVE".equalsIgnoreCase(flag)) {
							// A new random name per share keeps earlier exports from being
							// overwritten.
							pdfFileName = UUID.randomUUID().toString() + ".pdf";

							//Trigger delayed save job
							requestHelper.sendRequest(210, new Integer(itemModel.itemId));
							showProgress();

							// The WebView is never attached to a window, so it is sized and laid
							// out by hand before the page loads.
							final WebView webView = new WebView(PhotomarkupDetailActivity.this);
							pendingAction = new Runnable() {
								@Override
								public void run() {

									DisplayMetrics metrics = new DisplayMetrics();
									getWindowManager().getDefaultDisplay().getMetrics(metrics);
									// Stored sizes are scaled by screen density to pixels, e.g.
									// 360×480 at density 3.0 gives 1080×1440.
									final int width = (int)(pictureRef.getWidth() * metrics.density);
									final int height = (int)(pictureRef.getHeight() * metrics.density);
									webView.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
									webView.layout(0, 0, width, height);
									webView.loadUrl("file:///android_asset/editor_js_compiled/pictureReference.html");

								}
							};
							// Exposed to the page's script as "Android". Each save call renders
							// the annotated image from the json it receives and writes it as a
							// quality-85 JPEG named with the "sm_markup_" prefix and the call
							// count, e.g. "sm_markup_1"; a write failure is only printed.
							webView.addJavascriptInterface(new Object() {
								int saveCount = 0;
								boolean finishRequested = false;

								@JavascriptInterface
								public void save(String base64Data, String json) {
									saveCount++;
									// Render the annotated image and store it in the files dir
									File imageFile = new File(pictureRef.getImagePath());
									Bitmap markupImage = NewCreatePictureReferenceActivity.renderAnnotatedImage(imageFile, json);
									try {
										String prefixPath = SMApp.getAppContext().getFilesDir().toString() +
												File.separator + "/sm_markup_";
										try (FileOutputStream fos = new FileOutputStream(prefixPath + saveCount)) {
											markupImage.compress(Bitmap.CompressFormat.JPEG, 85, fos);
										}
										AppLogger.logDebug("BleFileDetail", "Image File " + (prefixPath + saveCount));
									} catch (IOException e) {
										e.printStackTrace();
									}
									// From the second save on, the PDF job starts with mode 0
									// unless finishRequested is set; the WebView is destroyed on
									// the UI thread because bridge methods run on a WebView
									// background thread.
									if (saveCount >= 2) {
										if(this.finishRequested){
											//Skip the additional work, we are exiting abruptly
											dismissProgress();
										}else{
											MeasurementUtil.writePlanPdfAsync(uiHandler, getFilesDir() + "/" + pdfFileName, 0, itemModel);
										}
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												webView.destroy();
											}
										});
									}
								}
							}, "Android");
							// Progress reaches 100 once the editor page has loaded; exportStarted
							// keeps the export call from being sent more than once for the same
							// page.
							webView.setWebChromeClient(new WebChromeClient() {
								boolean exportStarted = false;
								@Override
								public void onProgressChanged(WebView view, int newProgress) {
									super.onProgressChanged(view, newProgress);
									if (newProgress == 100 && !exportStarted) {
										exportStarted = true;
										String json = pictureRef.getJson();
										String viewWidth = pictureRef.getWidth()+"";
										String viewHeight = pictureRef.getHeight()+"";
										String unit = fileHelper.getMeasureSystem();
										int[] imageSizes;
										try {
											// The source image's pixel size is passed to the
											// script alongside the view size so it can map between
											// the two.
											imageSizes = MeasurementUtil.readImageSize(new File(pictureRef.getImagePath()));
										} catch (IOException e) {
											dismissProgress();
											// A failed size read dismisses progress and reports
											// the export failure.
											AppLogger.logError("BleFileDetail", "Unable to read image size", e);
											showFailureDialog(getString(R.string.save_failed_other));
											return;
										}
										// Builds a call like exportImage(<json>, {width: 360,
										// height: 480, imageWidth:3024 , imageHeight:4032},
										// '<unit>'). The json is pasted in as literal script
										// text, so it must be a valid object literal. unit
										// sits inside single quotes, so it must not contain one.
										webView.loadUrl("javascript:exportImage(" + json  +
												", {width: " + viewWidth + ", height: " + viewHeight  + ", imageWidth:" +  imageSizes[0] + " , imageHeight:" +  imageSizes[1] +"}, "
												+ "'" + unit + "');");
									}
								}
							});
							webView.setWebViewClient(new WebViewClient() {
								@Override
								public void onPageFinished(WebView view, String url) {
									super.onPageFinished(view, url);
								}
							});
							// JavaScript must be on for exportImage and the bridge; file access
							// from file URLs lets the asset page load other local files.
							webView.setInitialScale(0);
							webView.setVerticalScrollBarEnabled(false);
							webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
							webView.getSettings().setJavaScriptEnabled(true);
							webView.getSettings().setAllowFileAccessFromFileURLs(true);
							webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

							AppLogger.logDebug("BleFileDetail", "PDF triggered successfully!");
						}else if("MAIL".equalsIgnoreCase(flag)){
							// Same pipeline as SAVE, but the PDF job gets mode 1, so the finished
							// file is emailed rather than saved through a picker.
							pdfFileName = UUID.randomUUID().toString() + ".pdf";

							//Trigger delayed save job
							requestHelper.sendRequest(210, new Integer(itemModel.itemId));
							showProgress();

							final WebView webView = new WebView(PhotomarkupDetailActivity.this);
							// Waits for the fresh 210 reply, then sizes the WebView in pixels from
							// pictureRef and loads the editor page.
							pendingAction = new Runnable() {
								@Override
								public void run() {

									DisplayMetrics metrics = new DisplayMetrics();
									getWindowManager().getDefaultDisplay().getMetrics(metrics);
									final int width = (int)(pictureRef.getWidth() * metrics.density);
									final int height = (int)(pictureRef.getHeight() * metrics.density);
									webView.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
									webView.layout(0, 0, width, height);
									webView.loadUrl("file:///android_asset/editor_js_compiled/pictureReference.html");

								}
							};
							// Writes each rendered image as "sm_markup_" plus the call count; from
							// the second call on it starts the mode 1 PDF job and destroys the
							// WebView on the UI thread.
							webView.addJavascriptInterface(new Object() {
								int saveCount = 0;
								boolean finishRequested = false;

								@JavascriptInterface
								public void save(String base64Data, String json) {
									saveCount++;
									// Render the annotated image and store it in the files dir
									File imageFile = new File(pictureRef.getImagePath());
									Bitmap markupImage = NewCreatePictureReferenceActivity.renderAnnotatedImage(imageFile, json);
									try {
										String prefixPath = SMApp.getAppContext().getFilesDir().toString() +
												File.separator + "/sm_markup_";
										try (FileOutputStream fos = new FileOutputStream(prefixPath + saveCount)) {
											markupImage.compress(Bitmap.CompressFormat.JPEG, 85, fos);
										}
										AppLogger.logDebug("BleFileDetail", "Image File " + (prefixPath + saveCount));
									} catch (IOException e) {
										e.printStackTrace();
									}
									if (saveCount >= 2) {
										if(this.finishRequested){
											//Skip the additional work, we are exiting abruptly
											dismissProgress();
										}else{
											MeasurementUtil.writePlanPdfAsync(uiHandler, getFilesDir() + "/" + pdfFileName, 1, itemModel);
										}
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												webView.destroy();
											}
										});
									}
								}
							}, "Android");
							// Sends exportImage once the page reaches full progress; a failed
							// image size read dismisses progress and shows the failure dialog.
							webView.setWebChromeClient(new WebChromeClient() {
								boolean exportStarted = false;
								@Override
								public void onProgressChanged(WebView view, int newProgress) {
									super.onProgressChanged(view, newProgress);
									if (newProgress == 100 && !exportStarted) {
										exportStarted = true;
										String json = pictureRef.getJson();
										String viewWidth = pictureRef.getWidth()+"";
										String viewHeight = pictureRef.getHeight()+"";
										String unit = fileHelper.getMeasureSystem();
										int[] imageSizes;
										try {
											imageSizes = MeasurementUtil.readImageSize(new File(pictureRef.getImagePath()));
										} catch (IOException e) {
											dismissProgress();
											AppLogger.logError("BleFileDetail", "Unable to read image size", e);
											showFailureDialog(getString(R.string.save_failed_other));
											return;
										}
										webView.loadUrl("javascript:exportImage(" + json  +
												", {width: " + viewWidth + ", height: " + viewHeight  + ", imageWidth:" +  imageSizes[0] + " , imageHeight:" +  imageSizes[1] +"}, "
												+ "'" + unit + "');");
									}
								}
							});
							webView.setWebViewClient(new WebViewClient() {
								@Override
								public void onPageFinished(WebView view, String url) {
									super.onPageFinished(view, url);
								}
							});
							webView.setInitialScale(0);
							webView.setVerticalScrollBarEnabled(false);
							webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
							webView.getSettings().setJavaScriptEnabled(true);
							webView.getSettings().setAllowFileAccessFromFileURLs(true);
							webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

							AppLogger.logDebug("BleFileDetail", "PDF triggered successfully!");
						}
					} catch (Exception e) {
						// A setup failure in either branch clears pdfFileName and logs the
						// exception.
						pdfFileName = null;
						AppLogger.logError("BleFileDetail", "onShare exception ", e);
					}
				} else {
					AppLogger.logError("BaseFragment", "NO ITEM CLICKED ");
				}
			}
			@Override
			public void onCancel() {}
		}, itemModel, this.getString(R.string.cancel));
		// The rows are given to the adapter after the dialog is built and before it is shown.
		shareAdapter.setModels(shareOptions);
		chooseShareDialog.show(getSupportFragmentManager(), "SHARE_OPTIONS");
	}

	/**
	 * Renames from a copy of the model, so itemModel is unchanged here. With no itemId the new
	 * text goes into projectName and is sent as group info; otherwise it replaces itemName and is
	 * sent as item info. Empty input returns false and sends nothing.
	 */
	protected final void showRenameDialog(AllProjectModel model, String type){
		AppLogger.logDebug("BleFileDetail", "showFileRename");
		if(model==null || this.hasFragment(renameDialogTag))
			return;
		DialogFragment newFragment = AddItemDialog.newInstance(this.getString(R.string.rename_file_label), type,
				model.itemName, model, new ProjectSaveCallback() {
					@Override
					public boolean validate(View v) {
						return true;
					}
					@Override
					public boolean save(View v, Activity activity, AllProjectModel model) {
						renameInput = (EditText) v.findViewById(R.id.edit_group_name_id);
						if(renameInput==null) return false;
						String value = renameInput.getText().toString();
						if(value!=null && !value.isEmpty()) {
							//proceed with rename
							AllProjectModel info = new AllProjectModel();
							info.itemId = model.itemId;
							info.itemName = model.itemName;
							info.itemType = model.itemType;
							info.projectId = model.projectId;
							info.projectName = model.projectName;
							info.imageAttachmentName = model.imageAttachmentName;
							info.imageName = model.imageName;
							info.isSelected = model.isSelected;
							info.measure = model.measure;
							info.measurementDetails = model.measurementDetails;
							info.measureMeta = model.measureMeta;
							if(model.itemId == null){
								info.projectName =value;
								MeasurementUtil.sendItemGroupInfo(requestHelper, info);
							}else{
								info.itemName = value;
								MeasurementUtil.sendItemInfo(requestHelper, info);
							}
							return true;
						}
						return false;
					}
				});

		newFragment.show(getSupportFragmentManager(), renameDialogTag);
	}

	/**
	 * Reports whether a fragment with the tag is present, and returns false before onCreate has
	 * set scheduleList.
	 */
	@Override
	protected final boolean hasFragment(String tag){
		if(scheduleList == null) return false;
		Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
		return f!=null;
	}

	//endregion

	@Override
	public void onClick(View v) {
		// Back finishes the screen, the image opens the markup menu, and the more-options button
		// opens the file options; each menu first dismisses any copy of itself already showing.
		int id = v.getId();
		switch (id){
			case R.id.htas_back_image:
				this.finish();
				break;
			case R.id.floorplan_image_view:
				Fragment fragment = getSupportFragmentManager().findFragmentByTag(markupDialogTag);
				if(fragment != null){
					try {
					((ListDialogFragment)fragment).dismissAllowingStateLoss();
					}
					catch (Exception ignored){

					}
				}

				// The markup menu is rebuilt on every tap with REPLACE and EXPAND; EXPAND opens
				// the editor read-only.
				markupOptions = new ArrayList<ListDialogFragmentModel>();
				markupOptions.add(new ListDialogFragmentModel("REPLACE", getString(R.string.edit_markup_menu_label), null, false));
				markupOptions.add(new ListDialogFragmentModel("EXPAND", getString(R.string.view_option_label), null, false));

				markupOptionsAdapter = new ListPopupAdapter(markupOptions);
				ListDialogFragment markupFragment = ListDialogFragment.newInstanceForProject(this.getString(R.string.photo_markup_title_label), markupOptionsAdapter, new ListDialogListener() {
					@Override
					public void onItemSelected(int position, final AllProjectModel model) {
						final ListDialogFragmentModel item = markupOptions.get(position);
						AppLogger.logDebug("BleFileDetail", "onItemClick " + position + ", " + item.listId);
						if (item != null) {
							if("EXPAND".equalsIgnoreCase(item.listId)) {
								openMarkupEditor(true);
							}else if("REPLACE".equalsIgnoreCase(item.listId)) {
								//Actually proceed with replace
								if(model!=null){
									openMarkupEditor(false);
								}else{
									finish();
								}
							}else if("DELETE".equalsIgnoreCase(item.listId)){
								if(model!=null)
									showDeleteDialog(model);
							}
						}
					}

					@Override
					public void onCancel() {

					}
				}, itemModel, this.getString(R.string.cancel));

				markupFragment.show(getSupportFragmentManager(), markupDialogTag);

				break;
			case R.id.more_options:
				fragment = getSupportFragmentManager().findFragmentByTag(optionsDialogTag);
				if (fragment != null) {
					try {
						((ListDialogFragment) fragment).dismissAllowingStateLoss();
					} catch (Exception ignored) {

					}
				}

				ListDialogFragment projectsFragment = ListDialogFragment.newInstanceForProject(
						getString(R.string.file_options), fileOptionsAdapter, new ListDialogListener() {

							@Override
							public void onItemSelected(int position, final AllProjectModel project) {
								ListDialogFragmentModel optionModel = fileOptions.get(position);
								if (optionModel != null) {
									if("EDIT".equalsIgnoreCase(optionModel.listId)) {
										openMarkupEditor(false);
									}else if ("RENAME".equalsIgnoreCase(optionModel.listId)) {
										Bundle params = new Bundle();
										params.putString("screen_name", "Photo Markup Details");
										FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("rename_photomarkup", params);
										showRenameDialog(itemModel, getString(R.string.new_file_name_label));
									} else if ("SHARE".equalsIgnoreCase(optionModel.listId)) {
										Bundle params = new Bundle();
										params.putString("screen_name", "Photo Markup Details");
										FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("share_photomarkup", params);
										// SHARE needs write access to external storage; when it is
										// missing, permission is requested with code 122 and the
										// share menu opens from onRequestPermissionsResult once it
										// is granted.
										if (ContextCompat.checkSelfPermission(PhotomarkupDetailActivity.this,
												Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
											ActivityCompat.requestPermissions(PhotomarkupDetailActivity.this,
													new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
													122);
										} else {
											showShareOptions();
										}
									} else if ("DELETE".equalsIgnoreCase(optionModel.listId)) {
										showDeleteDialog(itemModel);
									} else if ("MOVE".equalsIgnoreCase(optionModel.listId)) {
										Bundle params = new Bundle();
										params.putString("screen_name", "Photo Markup Details");
										FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("move_photomarkup", params);
										// MOVE sends a one-item list holding the project the
										// dialog passed back; a result with code 268 reloads the
										// item.
										ArrayList<AllProjectModel> models = new ArrayList<AllProjectModel>();
										models.add(project);
										Intent intent = new Intent(getApplicationContext(), FolderSelectActivity.class);
										intent.putExtra("object", models);
										intent.putExtra("check_if_selected", false);
										startActivityForResult(intent, 268);
									}
								}
							}
							@Override
							public void onCancel() {
							}
						}, this.itemModel, this.getString(R.string.cancel));

				projectsFragment.show(getSupportFragmentManager(), optionsDialogTag);

				break;
		}
	}
}
