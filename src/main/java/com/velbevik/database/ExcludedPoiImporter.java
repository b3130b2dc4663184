/*
 * Applies a JSON object that maps each guide sku to an array of POI ids. For each sku it first
 * updates ZPOI.ZHIDDEN from the exclusion rows already stored for that sku and deletes those rows,
 * then saves the array's ids as new ExcludedPoi rows through DaoManager. A single flush runs after
 * all skus, and any exception stops the import and is logged.
 */
package com.velbevik.database;

import android.database.DatabaseUtils;

import com.velbevik.dao.DaoManager;
import com.velbevik.dao.SqlDatabase;
import com.velbevik.dao.model.ExcludedPoi;
import com.velbevik.tools.ErrorLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

public final class ExcludedPoiImporter {

    public static void importExcludedPois(JSONObject json, SqlDatabase db){
        try {
            @SuppressWarnings("unchecked")
            Iterator<String> iter = json.keys();
            DaoManager m = DaoManager.getInstance(db.context);
            while (iter.hasNext())
            {
                // get guide sku
                String sku = iter.next();
                updatePoiVisibility(sku, db);

                // A sku whose value is not an array still gets its old rows applied and cleared,
                // but nothing new is saved.
                JSONArray excludedPois = json.optJSONArray(sku);
                for (int i = 0; excludedPois != null && i < excludedPois.length(); ++i)
                {
                    ExcludedPoi p = new ExcludedPoi();
                    p.guideSku = sku;
                    // A non-numeric entry becomes poiId 0 through optInt.
                    p.poiId = excludedPois.optInt(i);
                    m.saveExcludedPoi(p, false);
                }
            }
            m.flush();

        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
    }

    /**
     * Escapes the sku once with DatabaseUtils.sqlEscapeString and splices the quoted literal into
     * all three statements.
     */
    private static void updatePoiVisibility(String guideSku, SqlDatabase db){
        // quoted SQL literal of the sku
        String quotedSku = DatabaseUtils.sqlEscapeString(guideSku);

        // Unhides active, hidden POIs listed for this sku whose category belongs to the guide's
        // subject configuration.
        db.execSQL("update zpoi set zhidden=0 where  zpoi.zidmtrip in( select ZEXCLUDEDPOI.ZPOIID from ZEXCLUDEDPOI  where    ZEXCLUDEDPOI.ZGUIDESKU="
                + quotedSku
                + " )  AND ZPOI.ZISACTIVE = 1   AND zpoi.ZHIDDEN  = 1    AND zpoi.zcategory IN (                SELECT zsubjectconfcategoryitem.ZCATEGORY                  FROM ZGUIDE                       LEFT JOIN                       zsubjectconfcategoryitem ON zsubjectconfcategoryitem.zsubjectconf = zguide.zsubjectconf                 WHERE ZGUIDE.zsku ="
                + quotedSku + "            ) ");

        // Hides active POIs listed for this sku that are not yet hidden and whose category is
        // outside that configuration; ifnull treats a NULL ZHIDDEN as visible.
        db.execSQL("update zpoi set zhidden=1 where  zpoi.zidmtrip in( select ZEXCLUDEDPOI.ZPOIID from ZEXCLUDEDPOI  where     ZEXCLUDEDPOI.ZGUIDESKU="
                + quotedSku
                + " )  and zpoi.zidmtrip>0  AND ZPOI.ZISACTIVE = 1  AND ifnull(zpoi.ZHIDDEN, 0) != 1  and zpoi.zcategory not in  (               SELECT zsubjectconfcategoryitem.ZCATEGORY                FROM ZGUIDE                     left join zsubjectconfcategoryitem on zsubjectconfcategoryitem.zsubjectconf=zguide.zsubjectconf                WHERE                ZGUIDE.zsku="
                + quotedSku + " )");


        try
        {
            // Runs after both updates, so they act on the earlier list; the caller saves the new
            // ids afterwards.
            db.delete("ZEXCLUDEDPOI", "   ZEXCLUDEDPOI.ZGUIDESKU=" + quotedSku + " ", null);
        } catch (Exception e)
        {
            ErrorLogger.log(e, false);
        }
    }
}
