package com.velbevik.view.fragment.setting.viewmodel;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.velbevik.api.TripApi;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.GroupInfo;
import com.velbevik.database.PoiFinder;
import com.velbevik.f.http.ApiResponse;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.tools.AppSettings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Items of the More menu, as the server lists them for the user's group.
 */
public class SettingsViewModel extends AndroidViewModel {

    public final MenuItems menuItems;

    public SettingsViewModel(@NonNull Application application) {
        super(application);
        menuItems = new MenuItems(application);
    }

    /** The menu items, loaded off the main thread when first observed and on reload(). */
    public static final class MenuItems extends LiveData<ArrayList<PoiFinder>> {

        private final Context context;
        private boolean loaded;

        MenuItems(Context context) {
            this.context = context;
        }

        @Override
        protected void onActive() {
            if (!loaded) {
                reload();
            }
        }

        public void reload() {
            loaded = true;
            TaskRunner.execute(new BackgroundTask<ArrayList<PoiFinder>>() {
                @Override
                public ArrayList<PoiFinder> doInBackground() throws Exception {
                    return load();
                }

                @Override
                public void onPostExecute(ArrayList<PoiFinder> items) {
                    setValue(items);
                }
            });
        }

        /**
         * The voyage list's menu items of the user's group (id, icon, title, url), kept under
         * KEY_MENU_ITEMS_LIST for when the server can't be reached.
         */
        private ArrayList<PoiFinder> load() throws Exception {
            final ArrayList<PoiFinder> items = new ArrayList<>();
            final DatabaseHelper db = DatabaseHelper.getDatabase(context);
            final GroupInfo group = GroupInfo.loadCurrent(db);
            final ApiResponse<String> response = TripApi.getVoyageListMenuItems(group != null ? group.groupId : -1, context);
            final AppSettings settings = AppSettings.getInstance(context);
            if (ApiResponse.hasBody(response)) {
                settings.putString("KEY_MENU_ITEMS_LIST", response.body);
            }
            final JSONArray array = new JSONArray(settings.getString("KEY_MENU_ITEMS_LIST", "[]"));
            for (int i = 0; i < array.length(); i++) {
                final JSONObject o = array.getJSONObject(i);
                items.add(new PoiFinder(o.optInt("id"), o.optString("icon"), o.optString("title"), o.optString("url")));
            }
            return items;
        }
    }
}
