/*
 * Shows a full-screen menu dialog whose rows come from SettingsViewModel.menuItems:
 * MoreMenuItemsObserver turns each non-empty list into a new ItemAdapter, and each row's click is
 * routed by the item's id to a web page, a nested dialog or another activity. The header shows the
 * app version and, when credentials exist, the signed-in name and a logout button. Any settings
 * change reported by a child marks the dialog, and only a marked dialog, once dismissed, flags a
 * map refresh and passes the change up to its parent fragment or, failing that, its activity.
 */
package com.velbevik.view.fragment.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.globaltravel.app.R;
import com.velbevik.NavigationHelper;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.services.ExternalAppServices;
import com.velbevik.dao.services.MapServices;
import com.velbevik.database.ArticleInfo;
import com.velbevik.database.PoiFinder;
import com.velbevik.database.UserInfo;
import com.velbevik.offline.FileStorage;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.NetworkUtils;
import com.velbevik.tools.StringUtils2;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.GuideIAMtripActivity;
import com.velbevik.view.adapter.decorator.UtilsRecyclerView;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.fragment.dialog.BaseDialogFragment;
import com.velbevik.view.fragment.setting.viewmodel.SettingsViewModel;
import com.velbevik.view.web.WebDialogFragment;

import java.util.ArrayList;

/**
 * Simple panel displaying menu items
 */
public class MoreMenuDialogFragment extends BaseDialogFragment implements GeneralSettingsFragment.SettingsChangeListener {
    /**
     * Package-visible so MoreMenuItemsObserver can install adapters; it is released and nulled in
     * onDestroy, which the observer checks before use.
     */
    StickyListHeadersRecyclerGridView recyclerView;
    private TextView logoutButton, loggedAsText, poweredByText;
    private SettingsViewModel viewModel;
    /**
     * Set by onSettingsChanged and read in onDismiss; it stays false unless some child reported a
     * settings change while this dialog was open.
     */
    private boolean loggedOut;

    /**
     * Calls dismissExisting with the same class-name tag the new dialog is shown under, then shows
     * a fresh instance with both boolean arguments false.
     */
    public static void show(final FragmentManager fragmentManager) {
        dismissExisting(fragmentManager, MoreMenuDialogFragment.class.toString());

        final MoreMenuDialogFragment fragment = new MoreMenuDialogFragment();
        fragment.setStyle(BaseDialogFragment.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);

        final Bundle arguments = new Bundle();
        // The FAQ handler reads this key with a default of true and the About handler with a
        // default of false, so only instances built here are sure to read false in both places.
        arguments.putBoolean("show_best_app_new", false);
        arguments.putBoolean("onLanguageChange", false);
        fragment.setArguments(arguments);

        fragment.show(fragmentManager, MoreMenuDialogFragment.class.toString());

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guide_container_panel_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The back button only dismisses; onDismiss still runs afterwards and does any
        // propagation.
        view.findViewById(R.id.backBtn).setOnClickListener(new MoreMenuDismissListener(this));

        recyclerView = view.findViewById(R.id.recyclerViewList);
        UtilsRecyclerView.setup(recyclerView, false, 1, getContext());
        logoutButton = view.findViewById(R.id.logoutBtn);
        loggedAsText = view.findViewById(R.id.loggedAsTv);
        poweredByText = view.findViewById(R.id.poweredByMtripTV);
        poweredByText.setVisibility(View.VISIBLE);
        // The version string from NetworkUtils fills the placeholder of the Powered-by text.
        poweredByText.setText(this.getString(R.string.Powered_by_mTrip___V_VALUE_, NetworkUtils.getAppVersion(getContext())));

        // Without credentials both the logout button and the name label are hidden and no logout
        // listener is attached.
        if (AppSettings.hasCredentials(getContext())) {
            updateLoggedInAs();
            view.findViewById(R.id.logoutBtn).setOnClickListener(new MoreMenuLogoutListener(this));
        } else {
            logoutButton.setVisibility(View.GONE);
            loggedAsText.setVisibility(View.GONE);
        }

        final ViewModelProvider viewModelProvider = ViewModelProviders.of(this, null);
        viewModel = viewModelProvider.get(SettingsViewModel.class);
        // Bound to the view lifecycle owner, so list updates stop arriving once the view is
        // destroyed, even if the fragment lives on.
        viewModel.menuItems.observe(getViewLifecycleOwner(), new MoreMenuItemsObserver(this));
    }

    /**
     * Needs a created view, since it reads through getView(). If both names are empty the label is
     * hidden; otherwise it shows two lines, e.g. first "Ana" and last "Berg" give the Logged-in-as
     * text, a newline, then "Ana Berg". A single missing name leaves a stray space.
     */
    private void updateLoggedInAs() {
        final Context context = getContext();
        final UserInfo userInfo = AppSettings.getInstance(context).getUserInfo(context);
        final String firstName = userInfo.getFirstName(context);
        final String lastName = userInfo.getLastName(context);
        if (StringUtils2.isEmpty(firstName) && StringUtils2.isEmpty(lastName)) {
            getView().findViewById(R.id.loggedAsTv).setVisibility(View.GONE);
        } else {
            final TextView loggedAsText = getView().findViewById(R.id.loggedAsTv);
            loggedAsText.setVisibility(View.VISIBLE);
            loggedAsText.setText(String.format(
                    "%s\n%s %s", getString(R.string.Logged_in_as), firstName, lastName));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // release() runs once and the reference is dropped so the observer's null check skips a
        // released list.
        if (recyclerView != null) {
            recyclerView.release();
            recyclerView = null;
        }
        loggedAsText = null;
        logoutButton = null;
        poweredByText = null;
        viewModel = null;
    }

    /**
     * Called by a child such as SettingsContainerFragment; it refreshes the name label, resets the
     * button text, marks loggedOut for onDismiss and asks the view model to reload the menu items,
     * which arrive again through MoreMenuItemsObserver.
     */
    @Override
    public final void onSettingsChanged() {
        updateLoggedInAs();
        logoutButton.setText(R.string.Logout);
        loggedOut = true;
        viewModel.menuItems.reload();
    }

    @Override
    public final void onDialogCancel(int requestCode) {

    }

    /**
     * Receives the positive answer from the alert MoreMenuLogoutListener opens, whose action id is
     * R.string.Log_out_from_account; that id triggers the activity's logout, and any other id is
     * forwarded unchanged. The host activity must be a BaseMtripActivity or the cast fails.
     */
    @Override
    public final void onDialogPositiveClick(int dialogActionId, String tag, Object userData) {
        if (dialogActionId == R.string.Log_out_from_account) {
            ((BaseMtripActivity) getActivity()).logout();
        } else {
            ((BaseMtripActivity) getActivity()).onDialogPositiveClick(dialogActionId, tag, userData);
        }
    }

    @Override
    public final void onDialogNegativeClick(int idFrom, String idTo, Object userData) {
        ((BaseMtripActivity) getActivity()).onDialogNegativeClick(idFrom, idTo, userData);
    }

    /**
     * Only after a settings change: the map is flagged for refresh, then the change goes to the
     * parent fragment if it listens, otherwise to the activity if it listens, otherwise nowhere.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (loggedOut) {
            MapServices.setRefreshRequired(getContext(), true);
            if (getParentFragment() instanceof GeneralSettingsFragment.SettingsChangeListener) {
                ((GeneralSettingsFragment.SettingsChangeListener) getParentFragment()).onSettingsChanged();
            } else if (getActivity() instanceof GeneralSettingsFragment.SettingsChangeListener) {
                ((GeneralSettingsFragment.SettingsChangeListener) getActivity()).onSettingsChanged();
            }
        }
    }

    /**
     * Inner, not static, because its click handling needs this dialog's activity, arguments and
     * child fragment manager.
     */
    public final class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView iconView, titleView;
        /**
         * Assigned in onBindViewHolder, and null when the bound position is out of range; a null
         * item makes onClick do nothing.
         */
        PoiFinder item;

        public ItemViewHolder(@NonNull View view) {
            super(view);
            view.setBackgroundResource(R.drawable.bkg_button_dialog_white_no_border);
            iconView = view.findViewById(R.id.itemIconIV);
            titleView = view.findViewById(R.id.itemTitleTV);
            view.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            if (item == null) {
                return;
            }

            // Each branch below matches one item id; an id with no branch is ignored.
            final int dialogActionId = item.id;

            if (dialogActionId == -106) {
                ExternalAppServices.open(getActivity(), false, "global_travel_app");
            } else if (dialogActionId == -1000
                    || dialogActionId == -1002) {
                // Both ids open the item's url in a web dialog stacked inside this dialog's child
                // manager, passing the id along.
                WebDialogFragment.show(dialogActionId, item.url, true, false, false, getChildFragmentManager());
            } else if (dialogActionId == -10003) {
                // The map refresh flag is set before the position dialog opens, regardless of what
                // the user then picks.
                MapServices.setRefreshRequired(getContext(), true);
                PositionDialogFragment.show(getChildFragmentManager());
            } else if (dialogActionId == 22) {
                // Unlike About (id 6), this database read runs directly inside onClick rather than
                // in a background task.
                final String url = ArticleInfo.getArticleContent(11,
                        DatabaseHelper.getDatabase(getContext()));
                // This opens on the activity's fragment manager, while About uses this dialog's
                // child manager. As About, nothing opens without the article (no app package yet).
                if (!StringUtils2.isEmpty(url)) NavigationHelper.showWebPageFragment(
                        getString(R.string.FAQ),
                        url,
                        "file://" + FileStorage.getInstance(getContext()).getDataDir() + "/files",
                        -1, false, getArguments().getBoolean("show_best_app_new", true),
                        getActivity().getSupportFragmentManager());

            } else if (dialogActionId == -100) {
                // Opened in the child manager, so this dialog is its parent and receives its
                // onSettingsChanged calls.
                SettingsContainerFragment.show(getChildFragmentManager());
            } else if (dialogActionId == -108) {
                // Only proceeds if the activity reports a connection; the restore flag is both
                // stored in AppSettings and sent as an intent extra to GuideIAMtripActivity.
                if (((BaseMtripActivity)getActivity()).checkInternetConnection(R.string.To_restore_your_purchased_guides_you_need_to_be_connected_to_the_internet)) {
                    final Context context = getActivity();
                    final Intent intent = new Intent(context, GuideIAMtripActivity.class);
                    AppSettings.getInstance(context.getApplicationContext()).putBoolean("restore_previous_p", true);
                    intent.putExtra("restore_previous_p", true);
                    NavigationHelper.startIntent(intent, true, context);
                }
            } else if (dialogActionId == 6) {
                // The About text is read off the main thread; the result comes back in
                // onPostExecute.
                TaskRunner.execute(new BackgroundTask<String>() {
                    @Override
                    public final String doInBackground() throws Exception {
                        return ArticleInfo.getAboutContent(DatabaseHelper.getDatabase(getContext()));
                    }

                    @Override
                    public final void onPostExecute(final String description) {
                        // Skips showing if the dialog began closing while the read ran, or if the
                        // database returned no text.
                        if (!isClosing() && !StringUtils2.isEmpty(description)) {
                            NavigationHelper.showWebPageFragment(
                                    getString(R.string.About),
                                    description,
                                    "file://" + FileStorage.getInstance(getContext()).getDataDir() + "/files",
                                    -1, false, getArguments().getBoolean("show_best_app_new", false),
                                    getChildFragmentManager());
                        }
                    }
                });
            }
        }
    }

    /**
     * Wraps the exact list handed to the observer; a new adapter is created for every non-empty
     * emission rather than updating this one.
     */
    final class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        private final ArrayList<PoiFinder> items;

        ItemAdapter(ArrayList<PoiFinder> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public final ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.more_panel_list_item, parent, false));
        }


        @Override
        public final void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            // Assigning even a null item clears any item left on a recycled holder, so a stale row
            // cannot be clicked.
            final PoiFinder item = getItem(position);
            holder.item = item;
            if (item != null ) {
                // The icon value is decoded by StringUtils2.decodeIcon and shown as trimmed text,
                // tinted with the main color.
                holder.iconView.setText(StringUtils2.decodeIcon(item.icon).trim());
                holder.titleView.setText(item.title);
                holder.iconView.setTextColor(ContextCompat.getColor(getContext(), R.color.mainColor));
            }
        }

        @Override
        public final long getItemId(int position) {
            final PoiFinder item = getItem(position);
            // Returns the item's id widened to long, or -1 for an out-of-range position.
            return item != null ? (long) item.id : -1;
        }

        @Override
        public final int getItemViewType(int position) {
            return 0;
        }

        @Override
        public final int getItemCount() {
            return items != null ? items.size() : 0;
        }

        /**
         * Returns null for negative positions, positions at or past the size, or a null list,
         * instead of throwing.
         */
        private PoiFinder getItem(int position) {
            if (position >= 0 && items != null && position < items.size()) {
                return items.get(position);
            } else {
                return null;
            }
        }
    }

}
