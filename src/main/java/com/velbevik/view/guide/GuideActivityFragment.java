/*
 * Shows the guide's home list and routes taps on its rows and header buttons. An AsyncTaskLoader
 * with id 5 reads the selected and current Currency2 records and the guide screen items from the
 * database. onLoadFinished hands those items to a GuideAdapter, whose RowListener turns row taps
 * into background tasks, dialogs or navigation. Option, update, data-change and location callbacks
 * restart that loader through reloadGuideLoader. A MotionLayout header recolors the back button as
 * its progress moves, and that progress plus the list position are saved on pause and restored
 * after the next load.
 */
package com.velbevik.view.guide;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.globaltravel.app.R;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.samples.vision.barcodereader.BarcodeCaptureActivity;
import com.google.android.gms.vision.barcode.Barcode;
import com.velbevik.NavigationHelper;
import com.velbevik.api.GuideCatalog;
import com.velbevik.ar.AugmentedRealityActivity;
import com.velbevik.offline.FileStorage;
import com.velbevik.offline.PdfOpener;
import com.velbevik.permissions.PermissionDialogs;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.services.DownloadIntentService;
import com.velbevik.dao.services.location.LocationService;
import com.velbevik.dao.services.location.LocationUtils;
import com.velbevik.database.Currency2;
import com.velbevik.database.SubjectItem;
import com.velbevik.task.TaskRunner;
import com.velbevik.tools.AppConfig;
import com.velbevik.tools.AppLog;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.DebugLog;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.FormatUtils;
import com.velbevik.tools.NetworkUtils;
import com.velbevik.tools.Profiler;
import com.velbevik.tools.StringUtils2;
import com.velbevik.tools.TripUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.adapter.decorator.UtilsRecyclerView;
import com.velbevik.view.color.ColorEvaluator;
import com.velbevik.view.component.CityAreaSelectorFragment;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.OnClickWhenDisableLinearLayout;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.fragment.BaseFragment;
import com.velbevik.view.fragment.dialog.AlertDialogFragment;
import com.velbevik.view.fragment.dialog.LocationDisabledDialog;
import com.velbevik.view.fragment.dialog.OptionsDialogFragment;
import com.velbevik.view.fragment.dialog.ParamFragment;
import com.velbevik.view.fragment.dialog.PoiDialogFragment;
import com.velbevik.view.fragment.dialog.provider.ProviderDialog;
import com.velbevik.view.fragment.dialog.provider.ProviderFormDialog;
import com.velbevik.view.fragment.dialog.selection.SelectionDialog;
import com.velbevik.view.fragment.guide.subjects.ArticleListFragment;
import com.velbevik.view.fragment.list.ListFragmentLauncher;
import com.velbevik.view.fragment.list.nearby.NearbyListFragment;
import com.velbevik.view.fragment.update.GuideUpdateDialog;
import com.velbevik.view.guide.adapter.GuideAdapter;
import com.velbevik.view.guide.adapter.RowListener;
import com.velbevik.view.guide.adapter.GuideDetailLoadTask;
import com.velbevik.view.guide.model.GuideItem;
import com.velbevik.view.guide.tasks.ItemUpdateTask;
import com.velbevik.view.guide.tasks.NewAreaNotificationTask;
import com.velbevik.view.popup.PopupDialog;

import java.util.ArrayList;
import java.util.Date;

public class GuideActivityFragment
		extends BaseFragment
		implements View.OnClickListener,
		LoaderManager.LoaderCallbacks<ArrayList<GuideItem>>,
		PopupDialog.Listener,
		PoiDialogFragment.Listener,
		OptionsDialogFragment.Listener,
        ParamFragment.Listener,
        LocationDisabledDialog.Listener,
        SelectionDialog.Listener,
        ProviderFormDialog.Listener,
		GuideUpdateDialog.Listener
 {

	private TextView backButton;
	// colorEvaluator pour gerer les couleurs des texts en fonction du progress de la motionLayouy
	private ColorEvaluator colorEvaluator;
	private StickyListHeadersRecyclerGridView recyclerView;

	// Adapter
	private GuideAdapter guideAdapter;

	// listener pour les clicks
	private RowListener listener = new RowListener(){

		// Returns the record the loader caches in the background. It is null before the first load
		// has run and again after onDestroy.
		@Override
		public final Currency2 getGuideCurrency() {
			return mainGuideData;
		}

		@Override
		public final Currency2 getLocaleCurrency() {
			return secondaryGuideData;
		}

		@Override
		public final void onDocumentsClick() {
			FragmentActivity activity = getActivity();
			TaskRunner.execute(new PdfOpener.ListTask(activity));
		}

		@Override
		public final LoaderManager getLoaderManager() {
			return LoaderManager.getInstance(GuideActivityFragment.this);
		}

		@Override
		public final void onAncillaryClick(int resourceId, String parentId, String type) {
			// The type is compared case-insensitively against three values. Any other type does
			// nothing.
			if ("ancillary_article_category".equalsIgnoreCase(type)) {
				TaskRunner.execute(new OpenCategoryTask(GuideActivityFragment.this, resourceId));
			} else if ("ancillary_article_list".equalsIgnoreCase(type)) {
				ArticleListFragment.open(getChildFragmentManager(), resourceId);
			} else if ("ancillary_article".equalsIgnoreCase(type)) {
				TaskRunner.execute(new GuideDetailLoadTask(resourceId, GuideActivityFragment.this, parentId));
			}
		}

		@Override
		public final void onUpdateClick() {

			// An inactive fragment ignores the tap. Otherwise the interaction is recorded before
			// any of the checks below can stop the update.
			if (isInactive()) {
				return;
			}

			onUserInteraction();

			// While a content download is running, a toast is shown and no update starts.
			if (DownloadIntentService.isDownloading(((BaseMtripActivity) getActivity()).getApplicationContext())) {
				((BaseMtripActivity) getActivity()).showToast(R.string.Please_wait_while_the_app_downloads_the_travel_content_for_100_POURCENT__offline_access__);
				return;
			}

			GuideActivityFragment fragment = GuideActivityFragment.this;
			// The host activity must be active as well as this fragment, or nothing is shown.
			if (!fragment.isInactive() && ((BaseMtripActivity) fragment.getActivity()).isActive()) {
				if (!NetworkUtils.isOnline(fragment.getContext())) {
					// When offline, an alert with a try-again button is shown under code 14778 in
					// the host manager, and the update dialog is not opened. The update dialog
					// reports back through onGuideUpdated, which reloads the list.
					AlertDialogFragment.show(14778,
							fragment.getString(R.string.You_are_not_connected_to_the_Internet),
							FormatUtils.getDefaultLabel(fragment.getContext()), fragment.getString(R.string.try_again),
							fragment.getString(R.string.A_connection_to_the_Internet_is_required_to_update_the_mTrip_guide__),
							(String) null, fragment.getHostFragmentManager());
					return;
				}
				GuideUpdateDialog.show(fragment.getChildFragmentManager());
			}

		}

		@Override
		public final void onItemClick(int resourceId) {
			FragmentManager childFragmentManager = getChildFragmentManager();
			BaseMtripActivity activity = (BaseMtripActivity) getActivity();
			TaskRunner.execute(new OpenItemUrlTask(activity, resourceId, childFragmentManager));
		}

		@Override
		public final void onCategoryClick(int resourceId){
			TaskRunner.execute(new OpenCategoryTask(GuideActivityFragment.this, resourceId));
		}

		@Override
		public final void onActionClick(int valueId) {

			// Four action ids are handled and any other value is ignored. 900018 starts the
			// barcode scanner, whose result returns to onActivityResult as request 844.
			if (valueId == 900006) {
				((BaseMtripActivity) getActivity()).getApplicationContext();
				ProviderDialog.show(getChildFragmentManager());
			} else if(valueId == 900007){
				NavigationHelper.openVoyage(true, false, (BaseMtripActivity) getActivity());
			} else if(valueId == 900018){
				Intent intent = new Intent(getActivity(), BarcodeCaptureActivity.class);
				intent.putExtra("AutoFocus", true);
				intent.putExtra("UseFlash", false);
				startActivityForResult(intent, 844);
			} else if(valueId == 900008){
				NavigationHelper.openCruiseItinerary(-1,false, true, true, (BaseMtripActivity)getActivity());
			}

		}

		@Override
		public final void onPdfClick(final int pdfId, final int size, final int offset) {
			TaskRunner.execute(new PdfOpener.OpenTask(GuideActivityFragment.this, size, pdfId, offset));
		}

		@Override
		public final void onLinkClick(final int id, final String bubble) {
			Context context = getContext();
			// Lien de la forme "tag###id" ou "article###id"
			if (!StringUtils2.isEmpty(bubble) && bubble.toLowerCase().contains("###")) {
				// Example: for bubble "Tag###12" the split gives ["Tag", "12"]. The lowercased
				// prefix starts with "tag", so the article list for 12 opens with this row's id as
				// the second argument. The tag test runs before the article test. The part after
				// ### must parse as an integer, and a prefix matching neither word does nothing.
				String[] parts = bubble.split("###");
				int linkedId = Integer.valueOf(parts[1]);
				if (parts[0].toLowerCase().startsWith("tag")) {
					GuideUtils.showArticleList(linkedId, id, (BaseMtripActivity) getActivity());
					return;
				}
				if (parts[0].toLowerCase().startsWith("article")) {
					GuideUtils.openArticle(linkedId, (BaseMtripActivity) getActivity());
				}
				return;
			}
			if ("coupon".equalsIgnoreCase(bubble)) {
				TaskRunner.execute(new OpenCategoryTask(GuideActivityFragment.this, id));
				return;
			}
			// Only positive ids open a PDF. Before it opens, the per-guide start and end date keys
			// for this id may be dropped.
			if (id > 0) {
				AppSettings prefs = AppSettings.getInstance(context);
				AppConfig.load(context);
				String startKey = "optComp_new_startdate_1000_" + id + "_" + AppConfig.currentGuide;
				AppConfig.load(context);
				String endKey = "optComp_new_enddate_1000_" + id + "_" + AppConfig.currentGuide;
				long start = prefs.getLong(startKey, -1L);
				long end = prefs.getLong(endKey, -1L);
				// Both keys are removed when either one is stored and the first date from
				// TripUtils.getDateRange is after the stored start. A missing start reads as -1,
				// which is one millisecond before the epoch.
				if ((start != -1L || end != -1L) && TripUtils.getDateRange(-1, -1, null)[0].after(new Date(start))) {
					prefs.removeKey(startKey);
					prefs.removeKey(endKey);
				}
				PdfOpener.open(id, getActivity());
			}
		}

		@Override
		public final void onLocationClick() {
			// With location on, a refresh is requested and the list reloads at once. With location
			// off, the disabled-location dialog is shown and nothing reloads.
			if(LocationUtils.isLocationEnabled(getContext())) {
				LocationService.refreshLocation(getActivity());
				reloadGuideLoader();
			} else {
				LocationDisabledDialog.show(getChildFragmentManager());
			}

		}

		@Override
		public final void onPremiumGuideClick() {
			// the store page of the upgrade, as the upgrade button
			GuideUtils.handleMenuClick(GuideActivityFragment.this, R.id.upgradeBtn);
		}

		@Override
		public final void onCurrentGuideClick() {
			// The config is reloaded first so the guide id is looked up for the guide that is
			// current now.
			AppConfig.load(getContext());
			GuideActivityFragment.this.handleAction(AppConfig.getGuideId(AppConfig.currentGuide, getContext()));


		}
	};

	private Currency2 mainGuideData;
	private Currency2 secondaryGuideData;

	// MotionLayout
	private MotionLayout motionLayout;

	// Button
	public OnClickWhenDisableLinearLayout augmentedRealityButton;



    // Callback sur le clic
	@Override
	public void onClick(final View v) {
		// The header buttons registered in onViewCreated share this handler. GuideUtils dispatches
		// on the clicked view's id.
		GuideUtils.handleMenuClick(this, v.getId());
	}

	// Back button: leaves the guide screen
	final void handleClick() {
		// Does nothing once the fragment is detached and getActivity returns null.
		if (getActivity() != null) {
			getActivity().onBackPressed();
		}
	}

	// Clic sur le bouton de réalité augmentée lorsqu'il est actif
	boolean onAugmentedRealityEnabledClick() {
		// Goes through the same dispatcher as a plain click, keyed by the AR button's id.
		GuideUtils.handleMenuClick(this, R.id.augmentedRealityBtn);
		return false;
	}

	// loader pour charger la liste des articles du guide
	@Override
	public final Loader<ArrayList<GuideItem>> onCreateLoader(final int id, final Bundle args) {

		// The loader ignores id and args. reloadGuideLoader restarts id 5 with null args and gets
		// the same query.
		return new AsyncTaskLoader<ArrayList<GuideItem>>(getContext()) {

			@Override
			protected final void onStartLoading() {
				super.onStartLoading();
				// Each start forces a new background load, because this loader keeps no result of
				// its own to deliver.
				forceLoad();
			}

			@Override
			public final ArrayList<GuideItem> loadInBackground() {
					try {
						// The two Currency2 records are fetched only while they are null, so later
						// reloads keep the first values read until onDestroy clears them. They are
						// written on the loader thread and read by the RowListener getters.
						if (mainGuideData == null) {
							mainGuideData = Currency2.getSelected(DatabaseHelper.getInstance(GuideActivityFragment.this.getContext()));
						}
						if (secondaryGuideData == null) {
							secondaryGuideData = Currency2.getCurrent(DatabaseHelper.getInstance(GuideActivityFragment.this.getContext()));
						}
						return SubjectItem.loadGuideScreenItems(DatabaseHelper.getInstance(GuideActivityFragment.this.getContext()));
					} catch (final Exception e) {
						// Any failure yields an empty list, so onLoadFinished still runs and shows
						// no rows.
						ErrorLogger.log(e, false);
						return new ArrayList<GuideItem>();
					}
			}
		};
	}

	// quand le loader est terminé, on récupère les données
	@Override
	public final void onLoadFinished(final Loader<ArrayList<GuideItem>> loader, final ArrayList<GuideItem> data) {
		// A result that arrives after the view is gone, or while the fragment is inactive, is
		// dropped.
		if (!isInactive() && recyclerView != null) {
			// The first result creates and attaches the adapter. Later results replace its item
			// list and redraw the whole list.
			if (guideAdapter == null) {
				guideAdapter = new GuideAdapter(data, listener);
				recyclerView.setAdapter(guideAdapter);
			} else {
				guideAdapter.items = data;
				guideAdapter.notifyDataSetChanged();
			}

			AppSettings prefs = AppSettings.getInstance(getContext());

			// These values were saved by onPause. Example: a saved index of 7 with progress 0.6
			// restores both and deletes the keys. A saved index of 0, or an empty list, skips the
			// restore and leaves the keys in place.
			float[] prefsValues = new float[] { prefs.getInt("KY_KEY_SCROLL_STATE", 0),
					prefs.getFloat("KY_KEY_SCROLL_STATE_TRAVEL_1_G", 0.0F) };

			if (prefsValues[0] > 0 && prefsValues[1] > 0 && data.size() > 0) {
				AppSettings.getInstance(getContext()).removePrefs(new String[] { "KY_KEY_SCROLL_STATE",
						"KY_KEY_SCROLL_STATE_TRAVEL_1_G"});
				motionLayout.setProgress(prefsValues[1]);
				recyclerView.scrollToPosition((int)prefsValues[0]);


			}

		}
	}

	// vide la liste quand le loader est réinitialisé
	@Override
	public final void onLoaderReset(final Loader<ArrayList<GuideItem>> loader) {
		// Empties the adapter's current list in place when the loader's data is reset.
		if (!isInactive() && recyclerView != null) {
			if (guideAdapter != null && guideAdapter.items != null) {
				guideAdapter.items.clear();
			}
		}
	}

	@Override
	public final void onRequestGranted(final int requestCode) {
		super.onRequestGranted(requestCode);
		// 797 and 798 are the request codes that onLocationFound answers with the AR screen and
		// the nearby list. A grant cancels action 145 and a denial, below, handles it.
		switch (requestCode) {
			case 798:
			case 797:
				cancelAction(145);
				break;
		}
	}

	@Override
	public final void onRequestDenied(final int requestCode) {
		super.onRequestDenied(requestCode);
		switch (requestCode) {
			case 798:
			case 797:
				handleAction(145);
				break;
		}
	}

	@Override
	public final void onGpsActivated(final int requestCode) {
		super.onGpsActivated(requestCode);

		// 799 starts geofence tracking once GPS is switched on. 797 starts the AR flow through
		// GuideUtils.
		if(requestCode == 799){
			getContext();
			AppLog.d("Actived tracking geofence");
			LocationService.startGeofenceTracking(getContext());
		} else if (requestCode == 797){
			GuideUtils.launchAugmentedReality(this);
		}

	}

	@Override
	public final void onLocationFound(int requestCode, Location location) {
		super.onLocationFound(requestCode, location);
		// A location fix completes the pending request. 797 opens the AR activity and 798 shows
		// the nearby list in the host fragment manager.
		if (requestCode == 797){
			FragmentActivity context = getActivity();
			Intent intentAR = new Intent(context, AugmentedRealityActivity.class);
			NavigationHelper.startActivityForResultWith(-1, intentAR, true, context);
		} else if(requestCode == 798){
			NearbyListFragment.show(getHostFragmentManager());
		}

	}

	@Override
	public final void onLocationError(int requestCode, Location location) {
		super.onLocationError(requestCode, location);
		// Either request failing to find a location shows the same notice.
		if (requestCode == 797
			|| requestCode == 798) {
			PermissionDialogs.showDestinationPendingNotice(getActivity());
		} 
	} 

	@Override
	public final void onPoiSelected(int id) {
		PoiDialogFragment.show(id, getChildFragmentManager());
	}

	@Override
	public void onDestroy() {
		// After super, loaders 5 and 10 are destroyed and the references are nulled. The listener
		// and both Currency2 fields become null here, so anything still holding the old
		// RowListener gets null currencies.
		super.onDestroy();

		//Destroy loaders
		LoaderManager.getInstance(this).destroyLoader(5);
		LoaderManager.getInstance(this).destroyLoader(10);

		if (backButton != null) {
			backButton = null;
		}

		if (guideAdapter != null) {
			guideAdapter = null;
		}

		if (recyclerView != null) {
			recyclerView.release();
			recyclerView = null;
		}
		if (augmentedRealityButton != null) {
			augmentedRealityButton = null;
		}

		if (listener != null)
			listener = null;

		if (motionLayout != null) {
			motionLayout = null;
		}

		if (mainGuideData != null) {
			mainGuideData = null;
		}

		if (secondaryGuideData != null) {
			secondaryGuideData = null;
		}

	}

	@Override
	public final void onDialogPositiveClick(int soucodeServerE, String resourceId, Object object) {
		// Either answer to the provider-owner question opens ProviderDialog. Every other dialog
		// result goes to the base class.
		if(soucodeServerE == R.string.Are_you_the_provider_owner_of_this_point_of_interest__){
			ProviderDialog.show(getChildFragmentManager());

		} else {
			super.onDialogPositiveClick(soucodeServerE, resourceId, object);
		}
	}

	@Override
	public final void onDialogNegativeClick(int requestType, String resourceId, Object object) {
		if(requestType == R.string.Are_you_the_provider_owner_of_this_point_of_interest__){
			ProviderDialog.show(getChildFragmentManager());
		} else {
				super.onDialogNegativeClick(requestType, resourceId, object);
			}
	}

	@Override
	public final void onScreenShown() {
	}

    @Override
    public final boolean handleBackPressed() {
        return false;
    }

	// Scan QR Code : callback
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 844 is the scan that onActionClick starts for 900018. Other request codes go to the base
		// class.
		if (requestCode == 844) {
			if (resultCode == CommonStatusCodes.SUCCESS) {
				// A missing intent or barcode is ignored without feedback.
				if (data != null) {
					Barcode barcode = data.getParcelableExtra("Barcode");
					if (barcode != null) {
						String rcode = barcode.rawValue;
						if (rcode.startsWith("mtrip://")) {
							ListFragmentLauncher.open(rcode, 61000, (BaseMtripActivity) getActivity());
						} else {
							NavigationHelper.showWebDialog("", rcode, false, getChildFragmentManager());
						}
					}
				}
			} else {
				// A failed or cancelled scan shows its status code's text as a short toast.
				TripUtils.showShortToast(CommonStatusCodes.getStatusCodeString(resultCode), getActivity());
			}
		}else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
    public final void onParametersValidated(int sourceRequest, int unit, boolean isLodging) {
        NavigationHelper.showParamFragment(-1, sourceRequest, unit, -1, false, getChildFragmentManager());
	}

	@Override
	public final void onOptionChanged(int id, boolean checked) {
		reloadGuideLoader();
	}

	@Override
	public final void onGuideUpdated() {
		reloadGuideLoader();
	}

	@Override
	public final void onItemUpdated(int id, int value) {
		new ItemUpdateTask(this, id, value).execute();
	}

	@Override
	public final void onItemRequested(int id) {
		BaseMtripActivity activity = (BaseMtripActivity) getActivity();
		TaskRunner.execute(new OpenSubjectTask(activity, id));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must exist before the transition listener set in onViewCreated first fires, because
		// that listener reads it.
		colorEvaluator = new ColorEvaluator(getContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.guide_activity_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);


		Profiler profiler = new Profiler();

		// Find view by Id
		backButton = view.findViewById(
				R.id.backBtn);

		motionLayout = view.findViewById(R.id.guideMotionLayout);
		// Each of the four transition events recolors the back button from the current progress,
		// so its text color follows the header at every step.
		motionLayout.setTransitionListener(new MotionLayout.TransitionListener(){

			@Override
			public void onTransitionStarted(final MotionLayout motionLayout, final int startId, final int endId) {

				if (backButton != null) {
					backButton.setTextColor(colorEvaluator.evaluate(motionLayout.getProgress(), true));
				}
			}

			@Override
			public void onTransitionChange(final MotionLayout motionLayout, final int startId, final int endId, final float b) {

				if (backButton != null) {
					backButton.setTextColor(colorEvaluator.evaluate(motionLayout.getProgress(), true));
				}
			}

			@Override
			public void onTransitionCompleted(final MotionLayout motionLayout, final int currentId) {

				if (backButton != null) {
					backButton.setTextColor(colorEvaluator.evaluate(motionLayout.getProgress(), true));
				}
			}

			@Override
			public void onTransitionTrigger(final MotionLayout motionLayout, final int triggerId, final boolean positive, final float b) {

				if (backButton != null) {
					backButton.setTextColor(colorEvaluator.evaluate(motionLayout.getProgress(), true));
				}
			}
		});


		if (backButton != null) {
			backButton.setVisibility(View.GONE);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new ForwardingClickListener(this));
		}

		recyclerView = (StickyListHeadersRecyclerGridView) view.findViewById(R.id.recyclerViewList);
		UtilsRecyclerView.setup(recyclerView, false, 34, getContext());


		final View locationView = view.findViewById(R.id.localLL);

		if (locationView != null) {

			locationView.setVisibility(View.VISIBLE);

		}

		augmentedRealityButton = (OnClickWhenDisableLinearLayout) view.findViewById(R.id.augmentedRealityBtn);

		// The city-area selector only appears when the debug flag is set. Otherwise its container
		// is hidden.
		if (DebugLog.getInstance(getContext()).cityAreasEnabled) {
			final FragmentManager fm = getChildFragmentManager();
			final FragmentTransaction transaction = fm.beginTransaction();

			// Looking the selector up by its class tag reuses one the child manager still holds,
			// so a second one is not added.
			Fragment citySelector = fm
					.findFragmentByTag(CityAreaSelectorFragment.class.toString());

			if (citySelector == null) {
				citySelector = new CityAreaSelectorFragment();
			}

			// An already added selector is shown again; a new one is added to the container under
			// its class tag.
			if (!citySelector.isAdded()) {
				transaction.add(R.id.cityAreaFragContainer, citySelector, CityAreaSelectorFragment.class.toString());
			} else {

				transaction.show(citySelector);
			}

			transaction.commit();

		} else {
			view.findViewById(R.id.cityAreaFragContainer).setVisibility(View.GONE);
		}


		ImageView headerView = (ImageView) view.findViewById(R.id.headerIV);
		Context context = getContext();
		FileStorage fileStorage = FileStorage.getInstance(context);
		AppConfig.load(context);
		// AppConfig.load runs before each read of currentGuide in this file, and the header image
		// is that guide's graphic, as the guide download stores it.
		String filePath = fileStorage.getGraphicFileName(AppConfig.currentGuide);
		// The image is loaded from the local graphics file, with a catalog URL built from the same
		// file name.
		ImageLoader.load(filePath, GuideCatalog.buildUrl(filePath, "graphics", context),headerView, FileStorage.getInstance(context).getGraphicsDirectory());


		// listeners pour les clicks sur les boutons
		augmentedRealityButton.setOnClickListener(this);

		augmentedRealityButton.setOnClickWhenEnabledListener(new ClickEnabledChecker(this));

		view.findViewById(R.id.favoriteBtn).setOnClickListener(this);

		view.findViewById(R.id.searchBtn).setOnClickListener(this);

		view.findViewById(R.id.nearByBtn).setOnClickListener(this);

		// On lance le chargement des données du guide
		LoaderManager.getInstance(this).initLoader(5, null, this);

		// This runs on every view creation, after the guide loader has been initialised.
		final NewAreaNotificationTask notifNewAreaTask = new NewAreaNotificationTask(this);
		notifNewAreaTask.execute();
	}


	@Override
	public void onPause() {
		super.onPause();

		// Save scroll state, restored when the guide list is loaded
		if (motionLayout != null && recyclerView != null && motionLayout.getProgress() > 0) {
			// The state is saved only while the header progress is above 0, and older keys stay
			// otherwise. Example: first visible row 7 at progress 0.6 stores 7 and 0.6.
			final int scrollIndex = recyclerView.getFirstVisiblePosition();
			final float progress = motionLayout.getProgress();
			final AppSettings prefs = AppSettings.getInstance(getContext());

			prefs.putInt("KY_KEY_SCROLL_STATE",  scrollIndex);
			prefs.putFloat("KY_KEY_SCROLL_STATE_TRAVEL_1_G",  progress);
		}

	}

	@Override
	public final void restartApp() {
		// In this fragment, restartApp only restarts the list loader.
		reloadGuideLoader();
	}

	@Override
	public final void onDataChanged() {
		reloadGuideLoader();
	}

	public final void reloadGuideLoader() {
		// restartLoader drops any running load for id 5 and starts a new one. initLoader in
		// onViewCreated would instead reuse an existing loader and its data.
		LoaderManager.getInstance(this).restartLoader(5, null, this);
	}


}
