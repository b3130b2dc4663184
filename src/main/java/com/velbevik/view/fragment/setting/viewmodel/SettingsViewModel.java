package com.velbevik.view.fragment.setting.viewmodel;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.globaltravel.app.R;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.database.ArticleInfo;
import com.velbevik.database.PoiFinder;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.StringUtils2;

import java.util.ArrayList;

/**
 * Items of the More menu: settings, FAQ and About (when the guide has those articles), position,
 * the app's store page and the restore of purchased guides.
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

        private ArrayList<PoiFinder> load() {
            final ArrayList<PoiFinder> items = new ArrayList<>();
            items.add(new PoiFinder(-100, "\u2699", context.getString(R.string.Settings), null));
            try {
                final DatabaseHelper db = DatabaseHelper.getDatabase(context);
                if (!StringUtils2.isEmpty(ArticleInfo.getArticleContent(11, db))) {
                    items.add(new PoiFinder(22, "?", context.getString(R.string.FAQ), null));
                }
                if (!StringUtils2.isEmpty(ArticleInfo.getAboutContent(db))) {
                    items.add(new PoiFinder(6, "i", context.getString(R.string.About), null));
                }
            } catch (Exception e) {
                ErrorLogger.log(e, false);
            }
            items.add(new PoiFinder(-10003, "\u25CE", context.getString(R.string.Position), null));
            items.add(new PoiFinder(-106, "\u2605", context.getString(R.string.Rate_the_app), null));
            items.add(new PoiFinder(-108, "\u21BA", context.getString(R.string.Restore_purchased_guides), null));
            return items;
        }
    }
}
