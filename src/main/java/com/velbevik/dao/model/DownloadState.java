package com.velbevik.dao.model;

import com.velbevik.database.GuideQueries;

/**
 * What of a guide (or voyage) package is already on the device. OfflineDownloader.buildDownloadState
 * fills the flags; DownloadIntentService queues one download task per flag still false.
 */
public class DownloadState {
    /** The guide sku, which is also the package directory and trip key. */
    public final String sku;
    public final boolean oldVoyageStyle;
    /** Set for guides the user did not ask for (e.g. secondary guides): their failures are ignored. */
    public final boolean optional;
    public final int voyageId;

    public boolean isGlobalMap;
    public boolean local;
    public boolean preview;
    public boolean skipCheck;
    public boolean mapsOptional;

    public boolean checked;
    public boolean upToDate;
    public boolean guideReady;
    public boolean metroRoutesReady;
    public boolean streetRoutesReady;
    public boolean picturesReady;
    public boolean graphicsReady;
    public boolean guideGraphicReady;
    public boolean mapsReady;
    public boolean mediaReady;
    public boolean weatherReady;

    public String guideName;
    public String storedInfo;
    public long installedAt;
    /** The guide comes with a PDF that opens without its data. */
    public boolean hasPdf;

    public DownloadState(String sku, boolean oldVoyageStyle, boolean optional, int voyageId) {
        this.sku = sku;
        this.oldVoyageStyle = oldVoyageStyle;
        this.optional = optional;
        this.voyageId = voyageId;
    }

    public boolean isGhost() {
        return GuideQueries.isGhostCity(sku);
    }

    /** A voyage map has no guide sku; its region is the voyage. */
    public boolean isVoyage() {
        return sku == null || sku.isEmpty();
    }

    /** An optional guide that is already installed is left alone. */
    public boolean isIgnored() {
        return optional && guideReady;
    }

    /** An installed guide whose data is out of date. */
    public boolean isUpdate() {
        return guideReady && !upToDate;
    }

    public boolean isComplete() {
        return guideReady && streetRoutesReady && metroRoutesReady && picturesReady && mapsReady && graphicsReady
                && guideGraphicReady && checked && mediaReady && upToDate;
    }

    public boolean isDownloaded() {
        return isComplete();
    }

    /** The guide data itself is missing or out of date. */
    public boolean requiresDownload() {
        return !guideReady || !upToDate;
    }

    /** Opens as it is: the guide data is installed, or there is no guide (ghost city). */
    public boolean isOpenable() {
        return guideReady || GuideQueries.isEmptyOrGhostCity(sku);
    }

    /** The download belongs to a trip (voyageId), whose itinerary comes with it. */
    public boolean hasItinerary() {
        return voyageId > 0;
    }

    @Override
    public String toString() {
        return sku + " guide=" + guideReady + " upToDate=" + upToDate + " street=" + streetRoutesReady + " metro="
                + metroRoutesReady + " pictures=" + picturesReady + " graphics=" + graphicsReady + " guideGraphic="
                + guideGraphicReady + " maps=" + mapsReady + " media=" + mediaReady + " weather=" + weatherReady;
    }
}
