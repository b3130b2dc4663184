package com.velbevik.view.fragment.dialog.menu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.fragment.app.FragmentManager;

import com.globaltravel.app.R;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.VoyageQueries;
import com.velbevik.database.model.ItemEvent;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.deeplink.DeepLinkRouter;
import com.velbevik.view.fragment.dialog.BaseDialogFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The main voyage's menu (its "menu_items"); a tapped item is routed by DeepLinkRouter.
 */
public class MenuDialogFragment extends BaseDialogFragment {

    private final ArrayList<ItemEvent> items = new ArrayList<>();

    public static void show(FragmentManager fm, boolean rtl) {
        MenuDialogFragment dialog = new MenuDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("rtl", rtl);
        dialog.setArguments(args);
        dialog.show(fm, "MenuDialogFragment");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.Menu)
                .setItems(new CharSequence[0], null)
                .create();
        dialog.getListView().setOnItemClickListener((parent, view, position, id) -> {
            ItemEvent item = items.get(position);
            BaseMtripActivity activity = (BaseMtripActivity) requireActivity();
            dismiss();
            DeepLinkRouter.handleMenuItem(requireArguments().getBoolean("rtl"), item, activity);
        });
        loadItems(dialog);
        return dialog;
    }

    private void loadItems(final AlertDialog dialog) {
        final DatabaseHelper db = DatabaseHelper.getInstance(requireContext());
        TaskRunner.execute(new BackgroundTask<ArrayList<ItemEvent>>() {
            @Override
            public ArrayList<ItemEvent> doInBackground() throws Exception {
                ArrayList<ItemEvent> result = new ArrayList<>();
                JSONObject voyage = VoyageQueries.getMainJson(db);
                JSONArray menu = voyage != null ? voyage.optJSONArray("menu_items") : null;
                for (int i = 0; menu != null && i < menu.length(); i++) {
                    if (menu.optJSONObject(i) != null) {
                        result.add(new ItemEvent(menu.optJSONObject(i)));
                    }
                }
                return result;
            }

            @Override
            public void onPostExecute(ArrayList<ItemEvent> result) {
                super.onPostExecute(result);
                if (!isAdded() || result == null) {
                    return;
                }
                items.clear();
                items.addAll(result);
                ArrayList<String> titles = new ArrayList<>();
                for (ItemEvent item : items) {
                    titles.add(item.title);
                }
                dialog.getListView().setAdapter(new ArrayAdapter<>(requireContext(),
                        android.R.layout.simple_list_item_1, titles));
            }
        });
    }
}
