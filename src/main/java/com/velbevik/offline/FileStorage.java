package com.velbevik.offline;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its files: the main and POI databases, guide packages, pictures, graphics,
 * maps, user documents, cached server answers and caches.
 */
public class FileStorage {

    private static FileStorage instance;
    /** The application the paths belong to (a new one per test under Robolectric). */
    private final Context app;

    /** Directory of the main database and the downloaded POI databases. */
    public final String databaseDirectory;
    /** The application's data directory (its "files" folder holds the guide content). */
    private final String dataDir;
    /** Root of the downloaded content. */
    public final String rootPath;
    public final String cachePath;
    public final String imageCache;
    /** Downloaded guide packages: archives and their extracted folders. */
    public final String guidesDir;
    /** Cached guide catalogue (current guides list). */
    public final String configFilePath;
    /** Last voyage answer of the server. */
    public final String jsonFile;
    /** User POIs waiting to be imported into the main database. */
    public final String userPoisFile;
    /** File name of a downloaded map database inside its map directory. */
    public final String dbFileName = "Map_Database.zip";
    /** Settings key (encrypted int) set to 1 once the vector maps are on the device. */
    public final String mapsKey = "KEY_VECTOR_MAPS_READY";

    private FileStorage(Context context) {
        app = context;
        databaseDirectory = context.getDatabasePath(getMainDatabaseName(context)).getParent();
        dataDir = context.getApplicationInfo().dataDir;
        rootPath = context.getFilesDir().getAbsolutePath();
        guidesDir = rootPath + "/guides";
        cachePath = context.getCacheDir().getAbsolutePath();
        imageCache = cachePath + "/images";
        configFilePath = rootPath + "/config/current_guides.json";
        jsonFile = rootPath + "/voyage.json";
        userPoisFile = rootPath + "/user_pois.json";
    }

    public static synchronized FileStorage getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.app != app) {
            instance = new FileStorage(app);
        }
        return instance;
    }

    /** File name of the main database; POI databases beside it are named poi_db_<uid>_5. */
    public static String getMainDatabaseName(Context context) {
        return "poi_db_main_5";
    }

    /** The app package (global_travel_app), relative to {@link #rootPath}: guide packages apply on top of it. */
    public static String getPackageFileName(Context context) {
        return "guides/global_travel_app/data.json";
    }

    public String getDataDir() {
        return dataDir;
    }

    /** A file directly under the content root. */
    public String getFilePath(String name) {
        return rootPath + "/" + name;
    }

    /** Folder of one guide package (routing databases, metro and street files). */
    public String getGuideDir(String sku) {
        return guidesDir + "/" + sku;
    }

    /** Downloaded archive of a guide package. */
    public String guideArchivePath(String sku) {
        return guidesDir + "/" + sku + ".zip";
    }

    public String getPicturesDirectory() {
        return rootPath + "/pictures";
    }

    public String getGraphicsDirectory() {
        return rootPath + "/graphics";
    }

    public String getGraphicFileName(String sku) {
        return sku == null ? "" : sku.toLowerCase() + ".jpg";
    }

    /** Guide store pictures. */
    public String getStoreDir() {
        return rootPath + "/store";
    }

    /** Agency pictures and logos. */
    public String getMediaPath() {
        return rootPath + "/media";
    }

    /** Map packages of a trip or guide. */
    public String getMapDir(String sku) {
        return rootPath + "/maps/" + sku;
    }

    /** Directory trip packages are downloaded into. */
    public String getNetworkPolicy() {
        return rootPath;
    }

    public String getDocDir() {
        final File d = new File(rootPath, "documents");
        d.mkdirs();
        return d.getAbsolutePath();
    }

    /** Document list of a voyage; {@code second} selects the second document set. */
    public String getDocPath(int voyageId, boolean second) {
        return getDocDir() + "/" + (second ? "docs_2_" : "docs_") + voyageId + ".json";
    }

    /** Document list of the previous sync. */
    public String getDocTempPath(int voyageId, boolean second) {
        return getDocDir() + "/" + (second ? "docs_2_" : "docs_") + voyageId + "_prev.json";
    }
}
