/*
 * Decides whether a guide's offline content is installed or complete, estimates the storage a
 * download needs, moves user data out of a legacy per-guide POI database, downloads missing
 * pictures and graphics, and registers map package files with the Skobbler package manager. A
 * typical run starts in loadAndStartDownload, which computes a DownloadState through
 * buildDownloadState on a background task and, if any readiness flag is false, calls
 * launchDownload, which hands off to MapServices.startImport. Nothing is stored on the class
 * itself; shared state lives in the AppSettings, AppConfig, FileStorage, DaoManager and
 * DatabaseHelper singletons. Most methods catch every exception, log it through ErrorLogger and
 * fall back to a fixed return value instead of throwing.
 */
package com.velbevik.offline;

import android.content.Context;
import android.database.Cursor;

import com.globaltravel.app.R;
import com.velbevik.api.Downloader;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.dao.DaoManager;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.ImagePaths;
import com.velbevik.dao.model.DownloadState;
import com.velbevik.dao.model.entity.PendingDownload;
import com.velbevik.dao.model.entity.PoiPicture;
import com.velbevik.dao.services.LocationTask;
import com.velbevik.dao.services.MapServices;
import com.velbevik.database.GuideQueries;
import com.velbevik.database.PictureQueries;
import com.velbevik.database.TripQueries;
import com.velbevik.database.VoyageQueries;
import com.velbevik.time.DateUtils;
import com.velbevik.config.ApiConfig2;
import com.velbevik.osm.geo.BoundingBox;
import com.velbevik.tools.AppConfig;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.CacheCleaner;
import com.velbevik.tools.DebugLog;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.FileUtils;
import com.velbevik.tools.NetworkUtils;
import com.velbevik.tools.Profiler;
import com.velbevik.tools.StringUtils2;
import com.velbevik.tools.TripUtils;
import com.velbevik.view.BaseMainMtripActivity;
import com.velbevik.view.BaseParseActivity;
import com.skobbler.ngx.packages.SKPackageManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Holds only static methods and no fields, so every call works from the Context or activity it is
 * given plus the shared singletons.
 */
public final class OfflineDownloader {

	/**
	 * Starts downloading the offline package of the current guide.
	 * 
	 * @param source
	 */
	public static void startDownload(final BaseMainMtripActivity source) {
		// A null activity makes the call do nothing, because the application context and the
		// stored config below cannot be reached without it.
		if (source == null) {
			return;
		}
		final Context context = source.getApplicationContext();
		// Loaded first, because the static currentPackageUid and the map region are read
		// immediately afterwards to choose what to download.
		AppConfig.load(context);
		launchDownload(source, AppConfig.currentPackageUid, false, AppConfig.getMapIdRegion(context), false);

	}

	/**
	 * Only a null guard around MapServices.startImport. The last argument is true when the package
	 * uid contains "_airport", and nullToEmpty turns a null uid into "" so that test yields false
	 * instead of throwing.
	 */
	public static void launchDownload(final BaseParseActivity source, final String packageUidForCurrentVoyage, final boolean ignorePopup, final int packageUidForMapDownload, final boolean isDebug) {

		if (source == null) {
			return;
		}

		MapServices.startImport(source, packageUidForCurrentVoyage, ignorePopup, packageUidForMapDownload, isDebug,
                StringUtils2.nullToEmpty(packageUidForCurrentVoyage).contains("_airport"));
	}

	/**
	 * Tells whether a package is installed.
	 * 
	 * @param packageUid
	 * @param failOnError
	 * @param source
	 * @return true if the package is installed
	 */
	public static boolean isPackageInstalled(String packageUid, boolean failOnError, Context source) {
		final Profiler p = new Profiler();
		try {
			// Two paths. Once the database is marked done, an existing main database file is
			// enough. Otherwise the package counts as installed if it was downloaded offline, is
			// an installed offline map package, or is available with failure reporting forced on.
			if (AppSettings.isDbDone(source)) {
				// If the database is marked done but the file is missing, control falls through to
				// the final availability check below, which uses the caller's failOnError.
				if (new File(FileStorage.getInstance(source).databaseDirectory + "/" + FileStorage.getMainDatabaseName(source)).exists()) {
					return true;
				}
			} else {
				// or if this is a offline downloaded package
				boolean isOfflineDownloaded = false;
				// The file check comes first so the DAO is only asked about packages that have a
				// file on disk.
				if (TripUtils.hasDownloadedFile(packageUid, source)) {
					isOfflineDownloaded = DaoManager.getInstance(source).isPackageDownloaded(packageUid, false, false);
					if (isOfflineDownloaded) {
						return true;
					}
				}
				// or if this is a custom map package (new or legacy)
				if (TripUtils.isOfflinePackageInstalled(packageUid, source)) {
					return true;
				}
				if (TripUtils.isPackageAvailable(packageUid, true, source)) {
					return true;
				}
			}
			// Last fallback for both branches, and the only check that uses the caller's
			// failOnError flag.
			if (TripUtils.isPackageAvailable(packageUid, failOnError, source)) {
				return true;
			}
		} catch (final Exception e) {
			// Any exception is logged and the package is reported as not installed.
			ErrorLogger.log(e, false);
		}
		return false;
	}

	/**
	 * returns an empty string if everything is ok, or the error string to
	 * display if something wrong
	 * 
	 * @param downloadState
	 *            : contains state about the files to download
	 * @param info
	 *            : stats of filesize
	 * @param source
	 * @return String return the string to display (if no error: empty string)
	 */
	public static String buildStorageWarning(DownloadState downloadState, JSONObject info, Context source) {
		// Returns "" when there is enough room, a formatted message with required and available
		// megabytes when there is not, and null when neither total is positive or an exception
		// occurs.
		try {
			final AppSettings userSettings = AppSettings.getInstance(source);
			// Byte totals. Internal covers the POI database, the routes and the graphics. External
			// covers the guide graphic, the maps and the user pictures.
			int minExternalSpace = 0;
			int minInternalSpace = 0;
			if (!downloadState.guideReady) {
				// Each missing internal item reserves at least a floor: 1 MB for the POI database
				// and 3 MB for each route set and the graphics. optInt returns 0 for a missing
				// key, so the floor applies then too.
				final int min = 1 * 1024 * 1024;
				int mapskv3 = info.optInt("poi_db_size");
				mapskv3 = Math.max(min, mapskv3);
				minInternalSpace += mapskv3;
			}
			final FileStorage fileStorage = FileStorage.getInstance(source);
			final String path = fileStorage.getGuideDir(downloadState.sku);
			if (!downloadState.metroRoutesReady) {
				final int min = 3 * 1024 * 1024;
				int metro = info.optInt("route_metro_size");
				metro = Math.max(min, metro);
				// Bytes already in r_db are subtracted. For example, route_metro_size of 5 MB with
				// 2 MB already in r_db adds 3 MB. The street routes subtract the same directory
				// size again.
				minInternalSpace += metro - FileUtils.size(new File(path + "/r_db"));
			}
			if (!downloadState.streetRoutesReady) {
				final int min = 3 * 1024 * 1024;
				int street = info.optInt("route_street_size");
				street = Math.max(min, street);
				minInternalSpace += street - FileUtils.size(new File(path + "/r_db"));
			}
			if (!downloadState.graphicsReady) {
				final int min = 3 * 1024 * 1024;
				int graphics = info.optInt("graphics_size");
				graphics = Math.max(min, graphics);
				// Graphics subtract what the graphics directory already holds, so a partial
				// earlier download lowers the requirement.
				minInternalSpace += graphics - FileUtils.size(new File(fileStorage.getGraphicsDirectory()));
			}
			if (!downloadState.guideGraphicReady) {
				minExternalSpace += 1 * 1024 * 1024;
			}
			if (!downloadState.mapsReady) {
				int poidVectorMaps = info.optInt("mapskv3_size");
				if (poidVectorMaps > 0) {
					// The size is reduced by itself multiplied by the encrypted int stored under
					// the maps key. With the default of 0, the whole map size is added.
					minExternalSpace += poidVectorMaps - poidVectorMaps / 1 * userSettings.getEncryptedInt(FileStorage.getInstance(source).mapsKey, 0);
				}
			}
			if (!downloadState.picturesReady) {
				int userPictures = info.optInt("picture_size");
				if (userPictures > 0) {
					minExternalSpace += userPictures;
				}
			}
			// ALWAYS RESERVE SOME
			minExternalSpace += 1 * 1024 * 1024;
			minInternalSpace += 1 * 1024 * 1024;
			// multiply by 2 because we need to unzip, so we need the zip size + the unziped size
			minExternalSpace *= 2;
			minInternalSpace *= 2;
			if ((minExternalSpace > 0) && (minInternalSpace > 0)) {
				// need Minimal amount of memory
				if (!NetworkUtils.hasExternalSpace(minExternalSpace / (1024 * 1024)) || !NetworkUtils.hasInternalSpace(minInternalSpace / (1024 * 1024))) {
					final long internalAvailable = NetworkUtils.getInternalFreeSpace() / (1024 * 1024);
					final long externalAvailable = NetworkUtils.getExternalFreeSpace() / (1024 * 1024);
					// not enough space
					return source.getString(R.string.For_100_POURCENT__offline_access__please_ensure_that_you_have_enough_space_available_on_your_device___Internal_storage_required_tow_points__decimalValue__Mb__decimalValue__Mb_available__External_storage_required_tow_points__decimalValue__Mb__decimalValue__Mb_available__If_this_message_persists__please_contact_us_at_STRING__, minInternalSpace / (1024 * 1024), internalAvailable,
							minExternalSpace / (1024 * 1024), externalAvailable, "support@app.example");
				}
			} else if (minInternalSpace > 0) { // need Minimal amount of memory
				if (!NetworkUtils.hasInternalSpace(minInternalSpace / (1024 * 1024))) {
					final long internalAvailable = NetworkUtils.getInternalFreeSpace() / (1024 * 1024);
					// not enough space
					return source.getString(R.string.For_100_POURCENT__offline_access__please_ensure_that_you_have_enough_space_available_on_your_device___Internal_storage_required_tow_points__decimalValue__Mb__decimalValue__Mb_available__If_this_message_persists__please_contact_us_at_STRING__, minInternalSpace / (1024 * 1024), internalAvailable, "support@app.example");
				}
			} else if (minExternalSpace > 0) { // need Minimal amount of memory
				if (!NetworkUtils.hasExternalSpace(minExternalSpace / (1024 * 1024))) {
					final long externalAvailable = NetworkUtils.getExternalFreeSpace() / (1024 * 1024);
					// not enough space

					return source.getString(R.string.For_100_POURCENT__offline_access__please_ensure_that_you_have_enough_space_available_on_your_device___External_storage_required_tow_points__decimalValue__Mb__decimalValue__Mb_available___If_this_message_persists__please_contact_us_at_STRING__, minExternalSpace / (1024 * 1024), externalAvailable, "support@app.example");
				}
			} else {
				// Reached only when neither total is positive, and the caller gets null as it
				// would on an error.
				return null;
			}
			// everything seems good
			return "";
		} catch (final Exception e) {
			// Errors are logged and fall through to the null return below.
			ErrorLogger.log(e, false);
		}
		// error
		return null;
	}

	/**
	 * @param packageUid
	 * @param source
	 * @return
	 */
	public static boolean applyOfflinePackage(String packageUid, Context source) {
		final Profiler p = new Profiler();
		try {
			final DatabaseHelper helper = DatabaseHelper.getInstance(source);
			// Without a package file nothing is written and false is returned.
			if (!TripUtils.hasPackageFile(packageUid, source)) {
				return false;
			}
			// book package
			if ("global_travel_app".equalsIgnoreCase(packageUid)) {
				final AppSettings userSettings = AppSettings.getInstance(source);
				AppConfig.load(source);
				userSettings.putBoolean(AppConfig.getPackageKey(packageUid), true);
				AppSettings.setCurrentPackage(source, packageUid);
				CacheCleaner.clear(source, false);
				return true;
			}
			// The bounding boxes are rebuilt before the database is marked done. A failure here
			// returns false before any package setting is written.
			BoundingBox.rebuild(helper);
			AppSettings.markDbDone(source);
		} catch (final Exception e) {
			ErrorLogger.log(e, false);
			return false;
		}
		// Settings are written after the database step. A failure here is only logged and true is
		// still returned.
		try {
			final AppSettings userSettings = AppSettings.getInstance(source);
			AppConfig.load(source);
			userSettings.putBoolean(AppConfig.getPackageKey(packageUid), true);
			AppSettings.setCurrentPackage(source, packageUid);
			CacheCleaner.clear(source, false);
		} catch (final Exception e) {
			ErrorLogger.log(e, false);
		}
		return true;
	}

	/**
	 * Moves user data out of the legacy per-guide POI database into the main database, then
	 * deletes the legacy file. Returns false only when the outer block throws. Failures inside the
	 * copy steps are logged and still give true.
	 */
	public static boolean migrateTempDatabase(String packageUid, Context source) {

		final Profiler p = new Profiler();

		try {

			// The same name is rebuilt as the key below, and the file at this path is deleted
			// whether or not migration happens.
			final String dbName = FileStorage.getInstance(source).databaseDirectory + "/poi_db_" + packageUid + "_5";

			final File poiDb = new File(dbName);

			if (poiDb.exists()) {

				final String key = "poi_db_" + packageUid + "_5";

				TempPoiDatabase tmpDb = null;

				try {

					// The key is built with this prefix and suffix, so in practice only a
					// packageUid containing "main" skips migration. In that case the file is still
					// deleted afterwards.
					if (key.startsWith("poi_db_") && key.endsWith("_5") && !key.contains("main")) {

						// a POI db
						tmpDb = new TempPoiDatabase(source, key);

						// Template trips are stripped from the legacy database before copying.
						// Their visits go first because the delete selects them through the
						// template trips, which would be gone if the trips were deleted first.
						try {
							// The shared values object is cleared so the attraction update below
							// sets only ZUSEDINTRIP.
							tmpDb.values.clear();

							// first, we delete the visits of template trips
							tmpDb.poiDatabase.delete("ZVISIT", "ztrip in (select z_pk from ztrip where ZISTEMPLATE=1)", (String[]) null);

							// then we delete voyage templates
							tmpDb.poiDatabase.delete("ztrip", "ZISTEMPLATE=1", (String[]) null);

							// then we delete ZTRIPINFO infos
							tmpDb.poiDatabase.delete("ZTRIPINFO", (String) null, (String[]) null);

							// Finally, we reset the flag of poi marked as used in trips but without a visit
							tmpDb.values.put("ZUSEDINTRIP", 0);
							// Runs after the template visits are removed, so POIs that were used
							// only by template trips lose the flag.
							tmpDb.poiDatabase.update("ZATTRACTION", "ZUSEDINTRIP=1 and z_pk not in (select zattraction from ZVISIT)", tmpDb.values);
						} catch (final Throwable e) {
							// A cleanup failure is logged and the copy still goes ahead on
							// whatever was left.
							ErrorLogger.log(e, false);
						}

						// Each copy below names a source table, a target table, a join, the
						// selected source columns, the matching target columns and a row filter.
						// Only user-owned rows pass the filters, such as zidmtrip=0 or a missing
						// share id.
						try {
							// copy the data

							// POI
							tmpDb.copyTable("ZATTRACTION", "ZPOI", "left join zsubject on zsubject.z_pk=zattraction.zsubject", new String[] { "zattraction.ZALREADYSUGGESTED", "zattraction.ZFAVORITE", "zattraction.ZFEATURED", "zattraction.ZIDMTRIP", "zattraction.ZIDSHARE", "zattraction.ZISPRIVATE", "zattraction.ZMANUALLYDELETEDFROMTRIP",
									"zattraction.ZUSEDINTRIP", "zattraction.ZUSERID", "zattraction.ZCATEGORY", "zattraction.ZCITY", "zattraction.ZCITYAREA", "ZSUBJECT.ZIDMTRIP", "zattraction.ZVISITED", "zattraction.ZCREATEDAT", "zattraction.ZUSERRATING", "zattraction.ZLATITUDE", "zattraction.ZLONGITUDE", "zattraction.ZSHAREDAT", "zattraction.ZUPDATEDAT",
									"zattraction.ZADDRESS", "zattraction.ZEMAIL", "zattraction.ZFAX", "zattraction.ZHOMEPAGE", "zattraction.ZHOUSENO", "zattraction.ZIDLOCAL", "zattraction.ZMUNICIPALITY", "zattraction.ZNAME", "zattraction.ZPHONE", "zattraction.ZPICTURE", "zattraction.ZSTREET", "zattraction.ZZIP", "zattraction.ZSINLAT", "zattraction.ZSINLON",
									"zattraction.ZCOSLAT", "zattraction.ZCOSLON", "zattraction.ZNAME" }, new String[] { "ZALREADYSUGGESTED", "ZFAVORITE", "ZFEATURED", "ZIDMTRIP", "ZIDSHARE", "ZISPRIVATE", "ZMANUALLYDELETEDFROMTRIP", "ZUSEDINTRIP", "ZUSERID", "ZCATEGORY", "ZCITY", "ZCITYAREA", "ZSUBJECT", "ZVISITED", "ZCREATEDAT",
											"ZUSERRATING", "ZLATITUDE", "ZLONGITUDE", "ZSHAREDAT", "ZUPDATEDAT", "ZADDRESS", "ZEMAIL", "ZFAX", "ZHOMEPAGE", "ZHOUSENO", "ZIDLOCAL", "ZMUNICIPALITY", "ZNAME", "ZPHONE", "ZPICTURE", "ZSTREET", "ZZIP", "ZSINLAT", "ZSINLON",
											"ZCOSLAT", "ZCOSLON", "ZNAME_NFD" }, "ZATTRACTION.zidmtrip=0 and ZATTRACTION.zidshare is null AND ZATTRACTION.zname not like 'City Center'");

							tmpDb.copyWhere("zidmtrip=0 AND zname not like 'City Center'");

							// user reviews
							tmpDb.copyTable("ZREVIEW", "ZREVIEW", "left join zattraction on zattraction.z_pk=zreview.ZATTRACTION", new String[] { "ZREVIEW.ZALREADYSUGGESTED", "ZREVIEW.ZIDSHARE", "ZREVIEW. ZUSERID", "ZATTRACTION.ZIDMTRIP", "ZATTRACTION.ZIDSHARE", "ZREVIEW. ZCREATEDAT", "ZREVIEW. ZRATING", "ZREVIEW.ZSHAREDAT", "ZREVIEW.ZUPDATEDAT",
									"ZREVIEW.ZIDLOCAL", "ZREVIEW.ZLANGUAGE", "ZREVIEW.ZNAME", "ZREVIEW.ZTEXT" }, new String[] { "ZALREADYSUGGESTED", "ZIDSHARE", "ZUSERID", "ZPOI", "ZPOIIDSHARE", "ZCREATEDAT", "ZRATING", "ZSHAREDAT", "ZUPDATEDAT", "ZIDLOCAL", "ZLANGUAGE", "ZNAME", "ZTEXT" }, "ZREVIEW.zidmtrip=0 or ZREVIEW.zidmtrip is null");

							// user trips
							tmpDb.copyTable("ztrip", "ztrip", "left join zguide on zguide.zidmtrip not null ", new String[] { "ztrip.ZCURRENTDAYNUMBER", "ztrip.ZCURRENTPERIOD", "ztrip.ZDURATION", "ztrip.ZENDONAFTERNOON", "ztrip.ZIDSHARE", "ztrip.ZISACTIVE", "ztrip.ZISMAIN", "ztrip.ZSHAREINCLUDENOTES", "ztrip.ZSHAREINCLUDEPICTURES", "ztrip.ZSHOULDPUBLISH",
									"ztrip.ZSHOULDSHARE", "ztrip.ZSTARTONMORNING", "ztrip.ZUSERID", "ztrip.ZCREATEDAT", "ztrip.ZENDDATE", "ztrip.ZSHAREDAT", "ztrip.ZSTARTDATE", "ztrip.ZUPDATEDAT", "ztrip.ZIDLOCAL", "ztrip.ZNAME", "ztrip.ZWEBPAGE", "ZGUIDE.ZIDMTRIP" }, new String[] { "ZCURRENTDAYNUMBER", "ZCURRENTPERIOD", "ZDURATION", "ZENDONAFTERNOON", "ZIDSHARE", "ZISACTIVE",
									"ZISMAIN", "ZSHAREINCLUDENOTES", "ZSHAREINCLUDEPICTURES", "ZSHOULDPUBLISH", "ZSHOULDSHARE", "ZSTARTONMORNING", "ZUSERID", "ZCREATEDAT", "ZENDDATE", "ZSHAREDAT", "ZSTARTDATE", "ZUPDATEDAT", "ZIDLOCAL", "ZNAME", "ZWEBPAGE", "ZGUIDE" }, "(ztrip.zidshare<1 or ztrip.zidshare is null ) and (ztrip.ZISTEMPLATE=0 or ztrip.ZISTEMPLATE is null)");

							// user trip items
							tmpDb.copyEntireTable("zvisit", "zvisit", "left join zattraction on zattraction.z_pk=zvisit.ZATTRACTION left join ztrip on ztrip.z_pk=zvisit.ztrip ", new String[] { "zvisit.ZDAYNUMBER", "zvisit.ZORDERINPERIOD", "zvisit.ZVISIT_DURATION", "ZATTRACTION.zidmtrip", "ZATTRACTION.zidlocal", "ZATTRACTION.zidshare", "zvisit.ZPERIODTYPE", "zvisit.ZCREATEDAT", "zvisit.ZUPDATEDAT",
									"zvisit.ZCOMMENTS", "zvisit.ZRESERVATION_CODE", "zvisit.ZSTART_TIME", "zvisit.ZTYPE_OF_ROOM", "ztrip.zidshare as ztrip_zidshare", "ztrip.zidlocal  as ztrip_zidlocal" }, new String[] { "ZDAYNUMBER", "ZORDERINPERIOD", "ZVISIT_DURATION", "ZPOI", "ZPOIIDLOCAL", "ZPOIIDSHARE", "ZPERIODTYPE", "ZCREATEDAT", "ZUPDATEDAT",
									"ZCOMMENTS", "ZRESERVATION_CODE", "ZSTART_TIME", "ZTYPE_OF_ROOM", "ztrip.zidshare as ztrip_zidshare", "ztrip.zidlocal  as ztrip_zidlocal" });

							// User ratings
							tmpDb.copyTable("ZUSERRATING", "ZUSERRATING", "left join zattraction on zattraction.z_pk=ZUSERRATING.ZATTRACTION ", new String[] { "ZUSERRATING.ZALREADYSUGGESTED", "ZUSERRATING.ZIDSHARE", "ZUSERRATING.ZRATING", "ZUSERRATING.ZUSERID", "zattraction.zidmtrip", "ZUSERRATING.ZCREATEDAT", "ZUSERRATING.ZSHAREDAT",
									"ZUSERRATING.ZUPDATEDAT", "ZUSERRATING.ZIDLOCAL" }, new String[] { "ZALREADYSUGGESTED", "ZIDSHARE", "ZRATING", "ZUSERID", "ZPOI", "ZCREATEDAT", "ZSHAREDAT", "ZUPDATEDAT", "ZIDLOCAL" }, "ZUSERRATING.ZIDSHARE=0  or ZUSERRATING.ZIDSHARE is null");

							// User translations
							tmpDb.copyTable("ZDESCRIPTION", "ZDESCRIPTION", "left join zattraction on zattraction.z_pk=ZDESCRIPTION.ZATTRACTION ", new String[] { "ZDESCRIPTION.ZIDSHARE", "ZATTRACTION.ZIDMTRIP", "ZATTRACTION.ZIDSHARE", "ZATTRACTION.ZIDLOCAL", "ZDESCRIPTION.ZCREATEDAT", "ZDESCRIPTION.ZUPDATEDAT",
									"ZDESCRIPTION.ZEXTERNALLINK", "ZDESCRIPTION.ZLANGUAGE", "ZDESCRIPTION.ZSUBJECT", "ZDESCRIPTION.ZTEXTHTML" }, new String[] { "ZIDSHARE", "ZPOI", "ZPOIIDSHARE", "ZPOIIDLOCAL", "ZCREATEDAT", "ZUPDATEDAT", "ZEXTERNALLINK", "ZLANGUAGE", "ZSUBJECT", "ZTEXTHTML" }, "ZDESCRIPTION.zidmtrip=0 or ZDESCRIPTION.zidmtrip is null");

							// make sure we keep the old favorites even if the
							// poi ids may change
							Cursor favoriteCursor = null;
							// IDs can differ between the two databases, so favourites are carried
							// over by matching any of the three ids (zidmtrip, zidshare, zidlocal)
							// rather than by primary key.
							try {
								// Returns one row with three comma-joined lists. Local ids are
								// quoted so the list works inside an SQL IN clause. For example,
								// favourites with zidmtrip 12 and 40 give "12,40", and a local id
								// abc gives "'abc'".
								favoriteCursor = tmpDb.poiDatabase.rawQuery("select group_concat(zidmtrip,\",\") ,group_concat(zidshare,\",\"),group_concat(\"'\"||  zidlocal||\"'\",\",\")  from zattraction where zfavorite=1 and (zidmtrip>0 or zidshare>0 or ifnull(zidlocal,'')!='' )  ", (String[]) null);

								if ((favoriteCursor != null) && favoriteCursor.moveToFirst()) {

									// This default text is never executed. If all three lists are
									// empty, whereSet stays false.
									String sqlUpdateFavorites = "update zpoi set zfavorite=1 where ";
									boolean whereSet = false;

									if (!StringUtils2.isEmpty(favoriteCursor.getString(0))) {
										// The first non-empty list replaces the whole statement.
										// Each clause also requires its id to be positive or
										// non-empty, so blank ids in the main table never match.
										sqlUpdateFavorites = "update zpoi set zfavorite=1 where " + " zidmtrip>0 and zidmtrip in (" + favoriteCursor.getString(0) + ") ";
										whereSet = true;
									}

									if (!StringUtils2.isEmpty(favoriteCursor.getString(1))) {
										if (whereSet) {
											sqlUpdateFavorites = sqlUpdateFavorites + " or ";
										}

										sqlUpdateFavorites = sqlUpdateFavorites + " zidshare>0 and zidshare in (" + favoriteCursor.getString(1) + ") ";

										whereSet = true;
									}

									if (!StringUtils2.isEmpty(favoriteCursor.getString(2))) {

										if (whereSet) {
											sqlUpdateFavorites = sqlUpdateFavorites + " or ";
										}

										sqlUpdateFavorites = sqlUpdateFavorites + " ifnull(zidlocal,'')!='' and zidlocal in (" + favoriteCursor.getString(2) + ") ";

										whereSet = true;
									}

									// Runs against the main database only when at least one list
									// was non-empty.
									if (whereSet) {
										tmpDb.mainDatabase.execSQL(sqlUpdateFavorites);
									}

								}
							} catch (final Exception e) {
								// A failure here loses only the favourite flags. The visited and
								// usage steps still run.
								ErrorLogger.log(e, false);
							} finally {
								// The cursor is closed whether the query succeeded or not.
								NetworkUtils.closeQuietly(favoriteCursor);
							}

							// make sure we keep the old visited poi
							Cursor visitedCursor = null;
							// Same three-id matching as for favourites, applied to the visited
							// flag.
							try {
								visitedCursor = tmpDb.poiDatabase.rawQuery("select group_concat(zidmtrip,\",\") ,group_concat(zidshare,\",\"),group_concat(\"'\"||  zidlocal||\"'\",\",\")  from zattraction where zvisited=1 and (zidmtrip>0 or zidshare>0 or ifnull(zidlocal,'')!='' )  ", (String[]) null);

								if (visitedCursor != null) {

									if (visitedCursor.moveToFirst()) {

										// Despite its name, this statement sets zvisited.
										String sqlUpdateFavorites = "update zpoi set zvisited=1 where ";
										boolean whereSet = false;

										if (!StringUtils2.isEmpty(visitedCursor.getString(0))) {
											sqlUpdateFavorites = "update zpoi set zvisited=1 where " + " zidmtrip>0 and zidmtrip in (" + visitedCursor.getString(0) + ") ";
											whereSet = true;
										}

										if (!StringUtils2.isEmpty(visitedCursor.getString(1))) {
											if (whereSet) {
												sqlUpdateFavorites = sqlUpdateFavorites + " or ";
											}

											sqlUpdateFavorites = sqlUpdateFavorites + " zidshare>0 and zidshare in (" + visitedCursor.getString(1) + ") ";

											whereSet = true;
										}

										if (!StringUtils2.isEmpty(visitedCursor.getString(2))) {
											if (whereSet) {
												sqlUpdateFavorites = sqlUpdateFavorites + " or ";
											}

											sqlUpdateFavorites = sqlUpdateFavorites + " ifnull(zidlocal,'')!='' and zidlocal in (" + visitedCursor.getString(2) + ") ";

											whereSet = true;
										}

										if (whereSet) {
											// Executed on the main database, as for favourites.
											tmpDb.mainDatabase.execSQL(sqlUpdateFavorites);
										}
									}
								}

							} catch (final Exception e) {
								ErrorLogger.log(e, false);
							} finally {
								// Closed on every path, including when the update throws.
								NetworkUtils.closeQuietly(visitedCursor);
							}

							// ZUSEDINTRIP is recomputed in the main database from the visits
							// copied above. Because AND binds tighter than OR, each id test pairs
							// with its own IN list.
							tmpDb.mainDatabase.execSQL("update zpoi set ZUSEDINTRIP=1 where " + "zidmtrip>0 and zidmtrip in (select zpoi from zvisit) or " + "zidshare>0 and zidshare in (select zpoiidshare from zvisit) or " + "ifnull(zidlocal,'')!='' and zidlocal in (select zpoiidlocal from zvisit) ");

							// move its pictures to the new place
							final FileStorage fileStorage = FileStorage.getInstance(source);
							// Old pictures sit under the root path in the lower-cased guide name's
							// data/pictures folder. They are copied into the shared pictures
							// directory before the source folder is removed.
							final String oldPictureFolder = fileStorage.rootPath + "/" + tmpDb.getGuideName().toLowerCase() + "/data/pictures";
							final File src = new File(oldPictureFolder);
							final File dest = new File(FileStorage.getInstance(source).getPicturesDirectory());
							FileUtils.copy(src, dest);
							// remove source directory
							FileUtils.deleteRecursively(src);

							// remove the old db
							final String fullPath = FileStorage.getInstance(source).databaseDirectory + "/" + key;
							// Same path as the file checked at the start of the method, and it is
							// deleted again unconditionally further down.
							new File(fullPath).delete();

						} catch (final Exception e) {
							// A copy failure is logged, and the pictures and the old file may then
							// stay as they were until the unconditional delete below.
							ErrorLogger.log(e, false);
						}

					}
				} catch (final Exception e) {
					ErrorLogger.log(e, false);
				} finally {

					// Closed on every path. It stays null when the key check rejected the
					// migration.
					if (tmpDb != null) {
						tmpDb.close();
					}

				}
			}

			// remove the poi db file
			try {
				// Runs even when migration was skipped or failed partway, so a later call finds no
				// legacy file and does nothing.
				new File(dbName).delete();
			} catch (final Exception e) {
				ErrorLogger.log(e, false);
			}
			// True whenever the outer block completes, even if inner copy steps logged errors.
			return true;
		} catch (final Exception e) {
			ErrorLogger.log(e, false);
			return false;
		}
	}

	/**
	 * Downloads the pictures and graphics of a guide.
	 * 
	 * @param downloadState
	 * @return false if the download was stopped
	 */
	public static boolean downloadMedia(final DownloadState downloadState, final LocationTask taskController, final Context source) {

		final Profiler p = new Profiler();

		Cursor cpictures = null;

		try {

			final DatabaseHelper helper = DatabaseHelper.getInstance(source);

			// Passing -1 asks about the current trip rather than a specific region.
			final boolean offlineTrip = VoyageQueries.isOfflineAllowed(-1, helper);

			// Each row gives the file type ("picture" or "graphic"), the file name and its id,
			// read by column index in the loop.
			cpictures = PictureQueries.queryMissingMedia(downloadState.sku, offlineTrip, downloadState.mapsOptional, helper);

			// Defaults to 1 when the query returns no cursor, so the scanning factor below stays
			// at 1.
			int cpicturesTotal = 1;

			if (cpictures != null) {
				cpicturesTotal = cpictures.getCount();
			}

			long lastLogged = System.currentTimeMillis();
			int multiplier = 300;
			// One step per thousand rows, with a minimum of 1. For example, 5500 rows give 5, so
			// the progress block runs about every 1500 ms.
			int cpictureScanningT = (cpicturesTotal > 1000) ? (cpicturesTotal / 1000) : 1;

			final FileStorage fileStorage = FileStorage.getInstance(source);

			final String pictureDownloadDirectory = fileStorage.getPicturesDirectory() + "/";
			final String graphicDownloadDirectory = fileStorage.getGraphicsDirectory() + "/";

			final File pictureDownloadDirectoryDir = new File(pictureDownloadDirectory);
			final File graphicDownloadDirectoryDir = new File(graphicDownloadDirectory);

			// and create folder if necessary
			pictureDownloadDirectoryDir.mkdirs();
			graphicDownloadDirectoryDir.mkdirs();

			// Each listing is sorted once so every row can be looked up with a binary search
			// instead of touching the file system.
			final List<String> currentObileFiles = Arrays.asList(pictureDownloadDirectoryDir.list());
			Collections.sort(currentObileFiles);

			final List<String> currentGraphicFiles = Arrays.asList(graphicDownloadDirectoryDir.list());
			Collections.sort(currentGraphicFiles);

			final FileNameOrder fnCompare = FileNameOrder.INSTANCE;

			// download user pictures
			final boolean shouldStop = downloadUserPictures(source, taskController, fileStorage, currentObileFiles, fnCompare);
			if (shouldStop) {
				return false;
			}

			long elapsed = 0L;
			// Ends when the rows run out or the task is deactivated.
			while ((cpictures != null) && cpictures.moveToNext() && taskController.isActive()) {

				try {

					// Going offline mid-loop returns false. The finally block still closes the
					// cursor.
					if (!NetworkUtils.isOnline(source)) {

						return false;

					}

					final String fileType = cpictures.getString(0);
					final String fileName = cpictures.getString(1);
					final int fileId = cpictures.getInt(2);

					if ("picture".equalsIgnoreCase(fileType)) {
						// Offline trips skip picture rows only. Graphic rows are still processed.
						if (offlineTrip) {
							// pictures are skipped for offline trips
							continue;
						}

						// check in obile files
						if (!(Collections.binarySearch(currentObileFiles, fileName, fnCompare) >= 0)) {
							// The download is asynchronous, so the loop moves on without waiting.
							// The row is marked only in onResponse, and a failure leaves it
							// unmarked.
							Downloader.downloadAsync(ApiConfig2.getPictureUrl(fileId, fileName), pictureDownloadDirectory + fileName, source, new Callback() {

								@Override
								public void onFailure(final Call arg0, final IOException arg1) {
								}

								@Override
								public void onResponse(final Call arg0, final Response arg1) throws IOException {
									PictureQueries.markDownloaded("picture", fileId, helper);
								}
							});
						} else {
							// A file already on disk is marked at once without a request.
							PictureQueries.markDownloaded("picture", fileId, helper);
						}
					} else if ("graphic".equalsIgnoreCase(fileType)) {
						// check in graphic files
						if (!(Collections.binarySearch(currentGraphicFiles, fileName, fnCompare) >= 0)) {
							// Graphics use their own base address with the encoded file name, and
							// their rows are marked the same way as pictures.
							Downloader.downloadAsync("https://update.example/graphics/" + ApiConfig2.encodeFileName(fileName), graphicDownloadDirectory + fileName, source, new Callback() {

								@Override
								public void onFailure(final Call arg0, final IOException arg1) {
								}

								@Override
								public void onResponse(final Call arg0, final Response arg1) throws IOException {
									PictureQueries.markDownloaded("graphic", fileId, helper);
								}
							});
						} else {
							PictureQueries.markDownloaded("graphic", fileId, helper);
						}
					}

				} catch (final Exception e) {
					// A bad row is logged and skipped, so one failure does not end the loop.
					ErrorLogger.log(e, false);

				}

				// Checked after every row, so a cancel during a row stops before the next one.
				if (!taskController.isActive()) {
					return false;
				}

				// periodic progress check
				if (elapsed >= (multiplier * cpictureScanningT)) {
					lastLogged = System.currentTimeMillis();
					cpictures.getPosition();
				}
				elapsed = System.currentTimeMillis() - lastLogged;
			}

			if (!taskController.isActive()) {
				return false;
			}

			// Every POI picture of the guide gets a pending download entry of type poi_pictures,
			// not done, with an empty path and parentId -1. All entries share one normalised
			// timestamp and are committed together once after the loop.
			try {

				// record an entry for each POI picture of the guide
				final long timestamp = DateUtils.normalize(System.currentTimeMillis(), false);
				final DaoManager daoManager = DaoManager.getInstance(source);
				final ArrayList<PoiPicture> pics = daoManager.getPoiPictures(downloadState.sku);
				if (pics != null) {
					for (final PoiPicture p1 : pics) {
						final PendingDownload td = new PendingDownload();
						td.createdAt = timestamp;
						td.path = "";
						td.done = false;
						td.parentId = -1;
						td.itemId = p1.id;
						td.type = "poi_pictures";
						td.guideDirectory = downloadState.sku;
						daoManager.insert(td);
					}
					daoManager.commit();
				}

			} catch (final Exception e) {
				// A failure while recording entries is logged, and the marker file is still
				// written.
				ErrorLogger.log(e, false);
			}

			// Written once all rows have been handed off, which may be before the asynchronous
			// downloads finish.
			TripUtils.writePicMarkerFile(source);

			return true;

		} catch (final Exception e) {

			ErrorLogger.log(e, false);
			// An unexpected exception also returns true, so callers see false only for a stop, a
			// cancel or going offline.
			return true;
		} finally {

			// The cursor is closed on every exit, including the early returns.
			NetworkUtils.closeQuietly(cpictures);

		}

	}

	/**
	 * @param source
	 * @param taskController
	 * @param fileStorage
	 * @param currentObileFiles
	 * @param fnCompare
	 * @return true if must stop right now download op
	 */
	private static boolean downloadUserPictures(final Context source, final LocationTask taskController, final FileStorage fileStorage, final List<String> currentObileFiles, final Comparator<String> fnCompare) {

		// log
		DebugLog.trace();

		// An empty or missing user POI file means nothing to fetch, and the method returns false.
		final String content = FileUtils.readText(fileStorage.userPoisFile);

		if (!StringUtils2.isEmpty(content)) {

			try {

				final JSONObject root = new JSONObject(content);
				final JSONArray pois = root.optJSONArray("user_pois");

				// A null task controller counts as always active.
				for (int i = 0; (pois != null) && (i < pois.length()) && ((taskController == null) || taskController.isActive()); i++) {
					// Returning true here makes downloadMedia stop with false.
					if (!NetworkUtils.isOnline(source)) {

						return true;
					}

					final JSONObject poi = pois.optJSONObject(i);
					// POIs without a pictures array are skipped.
					final JSONArray pics = poi.optJSONArray("pictures");
					if (pics != null) {
						final int pSize = pics.length();
						for (int j = 0; (j < pSize) && ((taskController == null) || taskController.isActive()); j++) {

							if (!NetworkUtils.isOnline(source)) {

								return true;
							}

							final JSONObject pic = pics.optJSONObject(j);
							final String imageFileName = pic.optString("image_file_name");
							// Entries without a file name are skipped because the name decides
							// both the local path and the presence check.
							if (StringUtils2.isEmpty(imageFileName)) {
								continue;
							}
							// The plain image path is the default URL. A non-empty storage URL
							// replaces it below.
							String url = pic.optString("image_path");

							// Only names missing from the sorted pictures listing are downloaded.
							if (Collections.binarySearch(currentObileFiles, imageFileName, fnCompare) < 0) {

								// download
								String amazonUrl = pic.optString("amazon_url");

								// Only the first occurrence of that host segment is removed.
								amazonUrl = amazonUrl.replaceFirst("s3.amazonaws.com/", "");

								amazonUrl = StringUtils2.nullToEmpty(amazonUrl);

								if (!StringUtils2.isEmpty(amazonUrl)) {

									// Any query string is dropped. For example, "a/b.jpg?token=9"
									// becomes "a/b.jpg". A '?' at index 0 is left in place, and
									// then the whole value is used as the URL.
									if (amazonUrl.indexOf("?") > 0) {
										try {
											amazonUrl = amazonUrl.substring(0, amazonUrl.indexOf("?"));
											url = amazonUrl;
										} catch (final Exception e) {
											ErrorLogger.log(e, true);
										}
									} else {
										url = amazonUrl;
									}

								}

								final String localPath = ImagePaths.getLocalPath(imageFileName, source);

								// Synchronous, unlike the asynchronous media loop, so each user
								// picture finishes before the next one starts.
								Downloader.download(url, localPath, source);

							}

						}
					}
				}
				// done - so delete offline file
				if (taskController == null || taskController.isActive()) {
					new File(fileStorage.userPoisFile).delete();
				}

			} catch (final Exception e) {
				// A JSON or I/O error is logged and false lets the media download continue.
				ErrorLogger.log(e, false);
			}
		}
		return false;
	}

	/**
	 * @param packageInstallUid
	 * @param source
	 * @return the bounding box info, or an empty string on error
	 */
	public static String fetchOsmInfo(String packageInstallUid, Context source) {
		try {
			// Any error is logged and turned into the empty string below.
			return BoundingBox.getInfo(packageInstallUid, DatabaseHelper.getInstance(source));
		} catch (final Exception e) {
			ErrorLogger.log(e, false);
		}
		return "";
	}

	/**
	 * Caches are reset and cleared first. An empty file name counts as success without calling the
	 * package manager. Any exception gives success false with no message.
	 */
	public static OfflinePackageResult addSkobblerPackage(String packageInstallUid, String packageFile, Context source) {
		final OfflinePackageResult result = new OfflinePackageResult();

		try {

			CacheCleaner.reset();
			CacheCleaner.clear(source, false);

			if (StringUtils2.isEmpty(packageFile)) {

				result.success = true;

			} else {
				// The returned code is read as bit flags.
				int r = SKPackageManager.getInstance().addOfflinePackage(FileStorage.getInstance(source).getMapDir(packageInstallUid), packageFile);

				result.success = true;

				// fails only when all three bits are set
				if (((r & 2) != 0) && ((r & 8) != 0) && ((r & 4) != 0)) {
					result.success = false;
				}

				if (!result.success) {
					// The raw result code is kept in the message for the log or display.
					result.message = " addOfflinePackage : " + String.valueOf(r);
				}

			}

		} catch (final Exception e) {

			ErrorLogger.log(e, false);

			result.success = false;
		}

		return result;
	}

	/**
	 * Records the package as installed and writes the picture marker. Unlike applyOfflinePackage,
	 * it does not change the current package or clear the cache. True unless something throws.
	 */
	public static boolean markPackageReady(String packageUid, Context source) {
		try {
			final AppSettings userSettings = AppSettings.getInstance(source);
			AppConfig.load(source);
			userSettings.putBoolean(AppConfig.getPackageKey(packageUid), true);
			TripUtils.writePicMarkerFile(source);
			return true;
		} catch (final Exception e) {
			ErrorLogger.log(e, false);
		}
		return false;
	}

	/**
	 * Computes the download state in the background and starts the download
	 * if something is missing.
	 * 
	 * @param mapIdRegion
	 * @param subscribedSubRegionId
	 * @param packageUid
	 *            can be null = current trip
	 * @param source
	 */
	public static void loadAndStartDownload(final int mapIdRegion, final int subscribedSubRegionId, final String packageUid, final BaseParseActivity source) {
		// The state is computed on a background thread, and the decision to download is made in
		// onPostExecute.
		TaskRunner.execute(new BackgroundTask() {
			@Override
			public Object doInBackground() throws Exception {
				return loadState();
			}

			@Override
			public void onPostExecute(final Object params) {
				// The state is null when loadState failed.
				final DownloadState downloadState = (DownloadState) params;
				super.onPostExecute(downloadState);
				try {
					// Nothing starts if the activity is already finishing.
					if (!source.isFinishing()) {
						boolean everythingDownloaded = true;
						// A null or ignored state counts as fully downloaded, so a failed state
						// computation never starts a download.
						if ((downloadState != null) && !downloadState.isIgnored()) {
							// Ten flags must all be true. weatherReady is not part of this check.
							everythingDownloaded = downloadState.guideReady && downloadState.streetRoutesReady && downloadState.metroRoutesReady && downloadState.picturesReady && downloadState.mapsReady && downloadState.graphicsReady && downloadState.guideGraphicReady && downloadState.checked && downloadState.mediaReady && downloadState.upToDate;
						}
						if (!everythingDownloaded) {
							OfflineDownloader.launchDownload(source, packageUid, false, mapIdRegion, false);
						}
					}
				} catch (final Exception e) {
					ErrorLogger.log(e, false);
				}
			}

			private DownloadState loadState() {
				try {
					// Always computed with oldVoyageStyle, ignorePopIfAlreadyInstalled and
					// newSplashScreens set to false, and with the subscribed sub-region as the
					// region used for the offline-trip check.
					return OfflineDownloader.buildDownloadState(source.getApplicationContext(), packageUid, false, mapIdRegion, subscribedSubRegionId, false, false);
				} catch (final Exception e) {
					ErrorLogger.log(e, false);
				}
				return null;
			}

		});

	}

	/**
	 * @param source
	 *            : context
	 * @param guideDirectory
	 * @param oldVoyageStyle
	 * @param mapIdRegion
	 * @return the state of what is already installed
	 */
	public static DownloadState buildDownloadState(final Context source, final String guideDirectory, final boolean oldVoyageStyle, final int mapIdRegion, final int subscribedRegionId, final boolean ignorePopIfAlreadyInstalled,
			final boolean newSplashScreens) {

		final Profiler p = new Profiler();

		// Flags not set below keep whatever the constructor gives them. Any exception returns this
		// partly filled object.
		final DownloadState downloadState = new DownloadState(guideDirectory, oldVoyageStyle, ignorePopIfAlreadyInstalled, mapIdRegion);

		try {

			final boolean isBookPackage = "global_travel_app".equalsIgnoreCase(guideDirectory);
			final AppSettings userSettings = AppSettings.getInstance(source);
			final DatabaseHelper helper = DatabaseHelper.getInstance(source);

			// Offline trips treat pictures, routes, maps and weather as ready in the branches
			// below.
			final boolean offlineTrip = VoyageQueries.isOfflineAllowed(subscribedRegionId, helper);

			// Global map
			if (downloadState.isGlobalMap) {
				// Global map: routes and graphics count as ready. upToDate is false only when
				// newSplashScreens is set. mediaReady needs the guide and pictures, plus either no
				// network or every media file present.
				downloadState.checked = true;
				downloadState.guideReady = GuideQueries.isGuideReady(helper, downloadState.sku, false, ignorePopIfAlreadyInstalled, false);
				downloadState.metroRoutesReady = true;
				downloadState.streetRoutesReady = true;
				downloadState.picturesReady = offlineTrip || PictureQueries.arePicturesDownloaded(helper, downloadState.sku);
				downloadState.graphicsReady = true;
				downloadState.guideGraphicReady = true;
				downloadState.upToDate = !newSplashScreens;
				downloadState.weatherReady = true;
				downloadState.mapsReady = TripUtils.isPackageAvailable(downloadState.sku, true, source);
				downloadState.mediaReady = downloadState.guideReady && downloadState.picturesReady && ((!NetworkUtils.isOnline(source)) || PictureQueries.hasAllMedia(helper, downloadState.sku, offlineTrip));

			} else {

				// Both non-global branches below start from upToDate true.
				downloadState.storedInfo = AppSettings.getPackageSetting(source, guideDirectory);

				downloadState.upToDate = true;

				// With no guide and no region, the state is returned with most flags still unset.
				if (StringUtils2.isEmpty(guideDirectory) && (mapIdRegion <= 0)) {
					return downloadState;
				}

				final FileStorage fileStorage = FileStorage.getInstance(source);

				// Voyage map
				if (downloadState.isVoyage() && (mapIdRegion > 0)) {
					try {
						downloadState.checked = true;
						// For voyages, guide readiness is taken from the book package rather than
						// this guide.
						downloadState.guideReady = GuideQueries.isGuideReady(helper, "global_travel_app", true, false, true);
						downloadState.metroRoutesReady = true;
						downloadState.streetRoutesReady = true;
						downloadState.guideGraphicReady = true;
						downloadState.graphicsReady = true;
						downloadState.mediaReady = true;
						downloadState.picturesReady = true;
						downloadState.mapsReady = true;

						if (!offlineTrip) {
							final List<String> rd = TripQueries.getGuideCodes(mapIdRegion, helper);
							for (final String element : rd) {
								final String guideCode = element;
								// true : are map data already installed
								downloadState.mapsReady &= TripUtils.isOfflinePackageInstalled(guideCode, source) && downloadState.guideReady && BoundingBox.contains(guideCode, mapIdRegion, helper);
								if (!downloadState.mapsReady) {
									break;
								}
							}
						}
					} catch (final Exception e) {
						ErrorLogger.log(e, false);
					}

					downloadState.weatherReady = true;
				} else {

					downloadState.checked = true;

					// Starts false here, and each path below sets it. An exception before any path
					// sets it leaves it false.
					downloadState.upToDate = false;
					try {
						downloadState.guideReady = false;

						final String fullPath = FileStorage.getInstance(source).databaseDirectory;

						// make sure paths exists
						new File(fullPath + "/").mkdirs();

						if (new File(fullPath + "/" + FileStorage.getMainDatabaseName(source)).exists()) {

							downloadState.installedAt = GuideQueries.getInstallInfo(helper, guideDirectory);

							downloadState.guideReady = TripUtils.isGuideDownloaded(guideDirectory, helper);
							if (downloadState.guideReady) {
								// we ask if it's time to update
								if (!oldVoyageStyle && NetworkUtils.isOnline(helper.context)) {
									final long lastGuideUpdate = GuideQueries.getGuideTimestamp(helper, downloadState.sku);
									final long now = System.currentTimeMillis();
									// if no updated date, compare with the installation date
									if (lastGuideUpdate <= 1) {
										final long dateInstallation = GuideQueries.getInstallationDate(helper, downloadState.sku);
										if (DateUtils.daysBetween(dateInstallation, now) >= 1) {
											downloadState.upToDate = false;
										} else {
											downloadState.upToDate = true;
										}
									} else {
										downloadState.upToDate = true;
										if (DateUtils.daysBetween(lastGuideUpdate, now) >= 1) {
											downloadState.upToDate = false;
										}
									}
								} else {
									// Old-style voyages and a device with no network count as up
									// to date.
									downloadState.upToDate = true;
								}

								// check the binaries

								if (oldVoyageStyle || offlineTrip) {
									downloadState.metroRoutesReady = true;
									downloadState.streetRoutesReady = true;
								} else {
									// Index 0 is the street routes and index 1 is the metro
									// routes.
									final boolean[] routeFiles = TripUtils.getItemAvailability(downloadState.sku, helper);
									downloadState.metroRoutesReady = routeFiles[1];
									downloadState.streetRoutesReady = routeFiles[0];
								}

								if (offlineTrip) {

									downloadState.picturesReady = true;

								} else if (PictureQueries.hasPictures(helper, downloadState.sku)) {
									downloadState.picturesReady = PictureQueries.arePicturesDownloaded(helper, downloadState.sku);

								} else {
									// A guide with no pictures writes the marker and counts its
									// pictures as ready.
									TripUtils.writePicMarkerFile(source);

									downloadState.picturesReady = true;
								}
							} else {
								// The guide is not downloaded yet. Only offline trips and
								// old-style voyages have anything marked ready.
								downloadState.picturesReady = offlineTrip;

								downloadState.upToDate = true;

								downloadState.metroRoutesReady = offlineTrip || oldVoyageStyle;
								downloadState.streetRoutesReady = offlineTrip || oldVoyageStyle;
							}

							// With no network, media counts as ready once pictures are ready.
							downloadState.mediaReady = downloadState.picturesReady && ((!NetworkUtils.isOnline(source)) || PictureQueries.hasAllMedia(helper, guideDirectory, offlineTrip));
						} else {
							// we assume we don't have anything and ask the user for download everything
							downloadState.upToDate = true;
							downloadState.picturesReady = offlineTrip;
							downloadState.mediaReady = false;
							downloadState.metroRoutesReady = offlineTrip || oldVoyageStyle;
							downloadState.streetRoutesReady = offlineTrip || oldVoyageStyle;
						}

					} catch (final Exception e) {
						// On error, routes count as ready only for offline trips.
						downloadState.metroRoutesReady = offlineTrip;
						downloadState.streetRoutesReady = offlineTrip;
						ErrorLogger.log(e, false);
					}

					// The guide graphic is ready exactly when its file exists in the graphics
					// directory.
					downloadState.guideGraphicReady = new File(fileStorage.getGraphicsDirectory() + "/" + fileStorage.getGraphicFileName(downloadState.sku)).exists();
					downloadState.graphicsReady = true;

					// isGlobalMap is false in this branch, so the availability check runs with
					// that flag off.
					downloadState.mapsReady = isBookPackage || offlineTrip || (downloadState.guideReady && (downloadState.mapsOptional || TripUtils.isPackageAvailable(downloadState.sku, downloadState.isGlobalMap, source)));

					String language = userSettings.locale.getLanguage();
					// Arabic uses the English weather file. For example, guide x gives
					// "x_weather_en".
					if ("ar".equalsIgnoreCase(language)) {
						language = "en";
					}
					// Weather also counts as ready when the device has no network.
					downloadState.weatherReady = isBookPackage || offlineTrip || new File(fileStorage.getFilePath(guideDirectory + "_weather_" + language)).exists() || !NetworkUtils.isOnline(source);

					// New splash screens always force an update.
					downloadState.upToDate = downloadState.upToDate && !newSplashScreens;
				}

			}

		} catch (final Exception e) {
			// Any failure is logged, and the partly filled state is still returned.
			ErrorLogger.log(e, false);
		}

		return downloadState;
	}
}
