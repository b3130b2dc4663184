/*
 * Loads the in-app guide catalogue, a JSON config encrypted with a key built from three string
 * resources. It turns that catalogue into list items, or copies the images bundled for each guide.
 * fetchConfig is the single source of the config: it reads the cached file at FileStorage's config
 * path, downloads it when allowed, or falls back to readLocalConfig, which decrypts the copy
 * bundled in assets. loadGuides, findGuide and copyBundledAssets each use the "Non-Consumables"
 * object it returns, whose keys are guide ids. The cache file is shared state, and loadGuides can
 * delete it to force a refresh.
 */
package com.velbevik.api;

import android.content.Context;
import android.content.res.AssetManager;

import com.globaltravel.app.R;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.view.guide.model.GuideItem;
import com.velbevik.database.GuideQueries;
import com.velbevik.offline.FileStorage;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.CipherUtils;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.FileUtils;
import com.velbevik.tools.NetworkUtils;
import com.velbevik.tools.Profiler;
import com.velbevik.tools.StringUtils2;
import com.velbevik.view.guides.GuideComparator;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class GuideCatalog {

    private static JSONObject readLocalConfig(Context context) {
        Profiler profiler = new Profiler();
        String articleTitle = null;
        JSONObject nonConsumablesJson = null;
        try {
            // The bundled config is read as encrypted text and decrypted with the same
            // resource-derived key that fetchConfig uses for the cache.
            InputStream configerInput = context.getAssets().open("data/mapping_file");
            articleTitle = FileUtils.readStream(configerInput);
            String encryptionPin = context.getString(R.string.PLWEFOJRGINGERA_sk);
            String encryptionPass = context.getString(R.string.PLWEFOJRGINGERA_em);
            String encryptionSalt = context.getString(R.string.PLWEFOJRGINGERA_ss);
            String cacheKey = CipherUtils.buildKey(encryptionPin, encryptionPass, encryptionSalt);
            String content = CipherUtils.decrypt(cacheKey, articleTitle);

            FileStorage fileStorage = FileStorage.getInstance(context);
            // The parent directory and the file are created first so that the write has a target
            // on a fresh install.
            String currentGuidesPath = fileStorage.configFilePath;
            File f = new File(currentGuidesPath);
            File d = new File(f.getParent());
            d.mkdirs();
            f.createNewFile();
            // write from assets
            FileUtils.writeText(currentGuidesPath, articleTitle);

            JSONObject jo = new JSONObject(content);
            // Any failure while reading, decrypting or writing is logged and leaves the result
            // null.
            nonConsumablesJson = jo.getJSONObject("Non-Consumables");
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
        return nonConsumablesJson;
    }

    /**
     * country selects the source and must not be null. A value starting with "http" is returned as
     * is and fileName is ignored. "graphics" in any case goes to the graphics host. Anything else
     * uses the app name in lower case, so an app named "Atlas" with file "x.zip" gives
     * ".../atlas/Store/x.zip".
     */
    public static String buildUrl(String fileName, String country, Context context) {
        if (country.startsWith("http"))
            return country;

        if ("graphics".equalsIgnoreCase(country))
            return "https://update.guidebook.example/graphics/" + fileName;

        return "https://iosdata.guidebook.example/" + context.getString(R.string.app_name).toLowerCase(Locale.getDefault()) + "/Store/" + fileName;
    }

    /**
     * @param forceDownload - true to delete the cached configuration first
     * @return list of GuideItem objects, representing the app's in app configuration.
     */
    public static ArrayList<GuideItem> loadGuides(boolean forceDownload, String termsVersion, Context context) {
        Profiler profiler = new Profiler();
        ArrayList<GuideItem> guides = new ArrayList<>();
        try {
            // Deleting the cached config makes fetchConfig download it again, or fall back to the
            // bundled copy.
            if (forceDownload) {
                FileStorage fs = FileStorage.getInstance(context);
                File file = new File(fs.configFilePath);
                file.delete();
            }
            // termsVersion ends up as the path segment of the download URL inside fetchConfig.
            // Attempt 1 with cache allowed lets it download.
            JSONObject jo = fetchConfig(1, true, termsVersion, context);
            if (jo != null) {
                // create the section headers
                GuideItem guideItem = new GuideItem();
                guideItem.isYourGuides = true;
                guideItem.isAvailableHeader = false;
                guideItem.title = context.getString(R.string.Your_Guides);

                GuideItem availableItem = new GuideItem();
                availableItem.isAvailableHeader = true;
                availableItem.isYourGuides = false;
                availableItem.title = context.getString(R.string.Available_Guides);

                ArrayList<GuideItem> tmp = new ArrayList<>();
                Iterator<?> it = jo.keys();

                // get the download status of all guides at once, so the loop needn't query the database
                HashMap<String, Integer> guidesDbData = GuideQueries.getDownloadStatusMap(DatabaseHelper.getDatabase(context));

                while (it.hasNext()) {
                    String key = it.next().toString();
                    JSONObject guide = jo.optJSONObject(key);
                    GuideItem g = new GuideItem(key, guide, context);
                    // The sort key is the guide's download status from the map, looked up by
                    // title, and falls back to 1 when the title has no row.
                    g.sortKey = StringUtils2.orDefault(guidesDbData.get(g.title), 1);
                    boolean hidden = guide.optBoolean("hidden");
                    g.visible = true;
                    // The headers are added on the first pass only, so an empty config yields no
                    // header at all.
                    if (!guides.contains(guideItem))
                        guides.add(guideItem);
                    if (!guides.contains(availableItem))
                        guides.add(availableItem);
                    // A hidden guide is left out unless the user owns it. The headers are still
                    // added before this check, so a config with only hidden guides still shows
                    // both headers.
                    if (hidden && !g.owned) {
                        continue;
                    }
                    guides.add(g);
                }
            }
            // Headers and guides are sorted together in one pass.
            Collections.sort(guides, new GuideComparator());
        } catch (Exception e) {
            // A failure part way through returns the items collected so far; if it happens before
            // the sort, they are unsorted.
            ErrorLogger.log(e, false);
        }
        return guides;
    }

    /**
     * Returns null when the config cannot be loaded, the id is not a key, or parsing fails.
     */
    public static GuideItem findGuide(String guideId, String termsVersion, Context context) {
        GuideItem guideItem = null;
        try {
            JSONObject jo = fetchConfig(1, true, termsVersion, context);
            if (jo != null) {
                if (jo.has(guideId)) {
                    JSONObject guide = jo.getJSONObject(guideId);
                    // Unlike loadGuides, this builds the item without a context and sets no sort
                    // key.
                    guideItem = new GuideItem(guideId, guide);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
        return guideItem;
    }

    @SuppressWarnings("ConstantConditions")
    public static void copyBundledAssets(String language, String termsVersion, Context context) {
        Profiler p = new Profiler();
        try {
            AppSettings appSettings = AppSettings.getInstance(context);
            // A version change or a first run forces the copy even when the target directories
            // already hold files.
            boolean isVersionChanged = AppSettings.isVersionChanged(context);
            boolean isFirstRun = AppSettings.isFirstRun(context);
            String name;

            AssetManager assetManager = context.getAssets();
            String[] guidesArr = assetManager.list("store");
            List<String> guidesImages = null;
            // An empty "store" listing stops the method. A null listing lets it go on with
            // guidesImages null, which only skips the image copies.
            if (guidesArr != null) {
                guidesImages = Arrays.asList(guidesArr);
                if (guidesImages.isEmpty())
                    return;
            }
            String[] mapsArr = assetManager.list("map");
            List<String> mapImages = null;
            if (mapsArr != null) {
                mapImages = Arrays.asList(mapsArr);
            }
            InputStream is = null;
            boolean isTablet = appSettings.isTablet;
            // Passing cache false means the config is never downloaded here: the cached file or
            // the bundled config is used.
            JSONObject jo = fetchConfig(1, false, termsVersion, context);
            if (jo == null)
                return;

            // set once the targets are cleared: every guide's files are then copied into them
            boolean copying = false;
            for (Iterator<?> it = jo.keys(); it.hasNext(); ) {
                String key = it.next().toString();
                // The guide name is the key's last dotted part in lower case, e.g.
                // "com.app.paris_en" gives "paris_en".
                name = key.substring(key.lastIndexOf(".") + 1).toLowerCase(Locale.getDefault());
                String store = null;
                try {
                    String fStorePath = FileStorage.getInstance(context).getStoreDir();
                    String fGraphicsPath = FileStorage.getInstance(context).rootPath + "/graphics";

                    File dir = new File(fStorePath);
                    File mapsDir = new File(fGraphicsPath);
                    // Copying happens once a previous guide started it, after a version change or
                    // first run, when the store directory is missing or empty, or when there are
                    // map assets but the graphics directory is missing or empty.
                    if (copying || isVersionChanged || isFirstRun || !dir.exists() || dir.list() == null || dir.list().length <= 0 || (mapImages.size() > 0 && (!mapsDir.exists() || mapsDir.list() == null || mapsDir.list().length <= 0))) {
                        // Both directories are cleared only on the first guide that starts
                        // copying. Later guides add to them instead of wiping the files already
                        // copied.
                        if (!copying) {
                            FileUtils.deleteRecursively(dir);
                            FileUtils.deleteRecursively(mapsDir);
                        }
                        copying = true;
                        store = "store/" + name;
                        if (guidesImages != null) {
                            // Phones get the plain thumbnail and header image; tablets get only
                            // the @2x versions.
                            if (!isTablet && guidesImages.contains(name + "_container_thumb")) {
                                is = assetManager.open(store + "_container_thumb");
                                FileUtils.copyToFile(is, fStorePath + "/" + name + "_container_thumb", true);
                            }
                            // the @2x versions are copied only on tablets
                            if (isTablet) {
                                if (guidesImages.contains(name + "_container_thumb@2x")) {
                                    is = assetManager.open(store + "_container_thumb@2x");
                                    FileUtils.copyToFile(is, fStorePath + "/" + name + "_container_thumb@2x", true);
                                }
                            }
                            if (!isTablet) {
                                if (guidesImages.contains(name + "_header_img")) {
                                    FileUtils.copyToFile(assetManager.open(store + "_header_img"), fStorePath + "/" + name + "_header_img", true);
                                }
                            }
                            if (isTablet) {
                                if (guidesImages.contains(name + "_header_img@2x")) {
                                    FileUtils.copyToFile(assetManager.open(store + "_header_img@2x"), fStorePath + "/" + name + "_header_img@2x", true);
                                }
                            }
                        }
                        // The language suffix is removed before the maps are looked up, e.g.
                        // "paris_en" with language "EN" becomes "paris".
                        if (language != null && name.contains(language.toLowerCase(Locale.getDefault()))) {
                            name = name.replace("_" + language.toLowerCase(Locale.getDefault()), "");
                        }
                        if (mapImages == null)
                            continue;

                        // The JPEG and PNG maps are both copied to the same "transport_map_"
                        // destination name.
                        if (mapImages.contains("transport_map_jpeg_" + name + ".fig")) {
                            is = assetManager.open("map/" + "transport_map_jpeg_" + name + ".fig");
                            FileUtils.copyToFile(is, fGraphicsPath + "/" + "transport_map_" + name, true);
                        }
                        if (mapImages == null)
                            continue;

                        if (mapImages.contains("transport_map_png_" + name + ".fig")) {
                            is = assetManager.open("map/" + "transport_map_png_" + name + ".fig");
                            FileUtils.copyToFile(is, fGraphicsPath + "/" + "transport_map_" + name, true);
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e, false);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
    }

    // Uses the cached config if readable; otherwise downloads it, falling back to the bundled
    // config without network or after more than three attempts.
    private static JSONObject fetchConfig(int attempt, boolean cache, String userName, Context context) {
        // count is the attempt number. It rises through the recursive call when a download comes
        // back empty, and through the outer catch when an exception is thrown.
        int count = attempt;
        while (true) {
            try {
                FileStorage fs = FileStorage.getInstance(context);
                String fullPath = fs.configFilePath;
                File file = new File(fullPath);
                if (file.exists() && file.isFile()) {
                    try {
                        String content = FileUtils.readText(fullPath);

                        // The cached text is written back unchanged before it is decrypted.
                        FileUtils.writeText(fullPath, content);
                        String encryptionPin = context.getString(R.string.PLWEFOJRGINGERA_sk);
                        String encryptionPass = context.getString(R.string.PLWEFOJRGINGERA_em);
                        String encryptionSalt = context.getString(R.string.PLWEFOJRGINGERA_ss);

                        String cacheKey = CipherUtils.buildKey(encryptionPin, encryptionPass, encryptionSalt);
                        content = CipherUtils.decrypt(cacheKey, content);

                        JSONObject jo = new JSONObject(content);
                        return jo.getJSONObject("Non-Consumables");
                    } catch (Exception e) {
                        ErrorLogger.log(e, false);
                    }
                }
                if (count <= 3 && NetworkUtils.isOnline(context)) {
                    // With cache false the bundled config is returned even when the device is
                    // online.
                    if (!cache) {
                        return readLocalConfig(context);
                    }
                    // This deletes the whole directory that holds the config file, not only the
                    // file itself.
                    FileUtils.deleteRecursively(file.getParentFile());
                    String configUrl = "https://iosdata.guidebook.example/" + userName + "/in_app/inAppConfig.dat";
                    String content = Downloader.download(configUrl, context);

                    // An empty download retries with count plus one. Starting from attempt 1,
                    // three empty downloads reach count 4, which skips this branch and reads the
                    // bundled config.
                    boolean isNullOrEmpty = StringUtils2.isEmpty(content);
                    if (isNullOrEmpty) {
                        count++;
                        return fetchConfig(count, cache, userName, context);
                    }

                    // The downloaded text is stored as received, still encrypted, and then
                    // decrypted for the return value.
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                    FileUtils.writeText(fullPath, content);
                    String encryptionPin = context.getString(R.string.PLWEFOJRGINGERA_sk);
                    String encryptionPass = context.getString(R.string.PLWEFOJRGINGERA_em);
                    String encryptionSalt = context.getString(R.string.PLWEFOJRGINGERA_ss);

                    String cacheKey = CipherUtils.buildKey(encryptionPin, encryptionPass, encryptionSalt);
                    content = CipherUtils.decrypt(cacheKey, content);
                    JSONObject jo = new JSONObject(content);
                    return jo.getJSONObject("Non-Consumables");
                }
                // Reached when offline or after more than three attempts.
                return readLocalConfig(context);
            } catch (Exception e) {
                // After an exception the loop tries again with a higher count. Once count passes
                // 3, the next pass skips the network branch.
                ErrorLogger.log(e, false);
                count++;
            }
        }
    }
}
