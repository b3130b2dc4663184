package com.velbevik.dao;

/**
 * Column lists and column expressions shared by the guide queries.
 */
public final class SqlColumns {

    private SqlColumns() {
    }

    public static final String[] CURRENCY_COLUMNS = {"ZIDMTRIP", "ZNAME", "ZLONGNAME", "ZSYMBOL", "ZRATE"};

    /** Subject id, colour, symbol, type and translated name; needs the SUBJECTTRANSLATION join. */
    public static final String[] BASE_COLUMNS = {
            "zsubject.zidmtrip AS ZSUBJECT_ZIDMTRIP",
            "zsubject.zcolor AS ZA_MAINCOLOR",
            "zsubject.zsymbol AS ZSYMBOL",
            "zsubject.ztype AS ZTYPE",
            localizedName("SUBJECTTRANSLATION.ZNAME", "zsubject.zname") + " AS ZSUBJECT_TRANSLATION"};

    /** BASE_COLUMNS for the subject-type lists (same subject columns). */
    public static final String[] SUBJECT_TYPE_COLUMNS = BASE_COLUMNS;

    /** Advertising rows: name, description, picture, business, related POI and category. */
    public static final String[] ADVERTISING_COLUMNS = {
            "zpicture.ZNAME",
            "zpicture.ZTEXT",
            "zpicture.ZIMAGEFILENAME",
            "ZPOI.ZNAME",
            "(SELECT ZPOIRELATION.ZTOPOI FROM ZPOIRELATION WHERE ZPOIRELATION.ZFROMPOI=ZPOI.ZIDMTRIP LIMIT 1)",
            "ZPOI.ZCATEGORY"};

    /** Columns of the trip visit list rows, in the order the list builds them. */
    public static final String[] COLUMNS = {
            "_id", "ZA_ZRATING", "ZA_ZNAME", "ZA_ZPICTURE", "ZCATEGORY_ZNAME", "ZVISIT_ZDAYNUMBER",
            "ZVISIT_ZPERIODTYPE", "ZVISIT_ORDER_IN_VIEW", "ZA_ZLATITUDE", "ZA_ZLONGITUDE",
            "ZVISIT_ZORDERINPERIOD", "ZA_ZIDMTRIP", "ZA_ZFAVORITE", "ZPOI_IS_SEPARATOR_VIEW",
            "ZPOI_IS_STARTING_POINT", "ZCITYAREA_ZNAME", "ZSUBJECT_ZIDMTRIP", "ZSYMBOL",
            "ZA_ZMUNICIPALITY", "ZVISIT_ZSTART_TIME", "ZTYPE", "ZDESCRIPTION_ZTEXTHTML",
            "ZVISIT_END_TIME", "ZCATEGORY_ZSYMBOL", "ZA_ZIDSHARE", "ZVISIT_ZCOMMENTS",
            "ZVISIT_ZRESERVATION_CODE", "ZVISIT_ZTYPE_OF_ROOM", "ZVISIT_ZTAGS", "ZPICTURE_COUNT",
            "ZPICTURE_CURSOR", "ZPOI_RELATED_CURSOR", "ZCURSOR_POSITION", "ZVOYAGE_ZTRAVELTYPE",
            "ZGUIDE_SKU", "ZA_REVIEWABLE", "ZVISIT_ZISOPTIONEL", "ZVISIT_ZBOOKING_URL", "ZDS_ZIDM",
            "ZDS_ZDEPARTURE_IATA", "ZVISIT_ZCREATORID", "ZVISIT_ZDATA"};

    /** The first non-NULL of the given column expressions (translation first, then fallbacks). */
    public static String localizedName(String... columns) {
        return " coalesce(" + String.join(",", columns) + ")";
    }

    public static String joinColumns(String[] columns) {
        return String.join(",", columns);
    }

    public static String[] withColumns(String[] columns, String... more) {
        String[] all = new String[columns.length + more.length];
        System.arraycopy(columns, 0, all, 0, columns.length);
        System.arraycopy(more, 0, all, columns.length, more.length);
        return all;
    }
}
