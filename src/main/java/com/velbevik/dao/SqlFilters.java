package com.velbevik.dao;

/**
 * LEFT JOIN fragments the guide queries append; each defines the alias the queries read.
 */
public final class SqlFilters {

    private SqlFilters() {
    }

    private static String translationJoin(String alias, String modelType, String idColumn, String languageCode) {
        return " LEFT JOIN ZTRANSLATION " + alias + " ON " + alias + ".ZMODELTYPE='" + modelType + "' AND "
                + alias + ".ZLANGUAGE='" + languageCode + "' AND " + alias + ".ZMODELID=" + idColumn + " ";
    }

    /** CITY: the city the column points to. */
    public static String cityFilter(String cityColumn) {
        return " LEFT JOIN ZCITY CITY ON CITY.ZIDMTRIP=" + cityColumn + " ";
    }

    /** CITYAREA: the city area the column points to. */
    public static String cityAreaFilter(String cityAreaColumn) {
        return " LEFT JOIN ZCITY CITYAREA ON CITYAREA.ZIDMTRIP=" + cityAreaColumn + " ";
    }

    /** CITY and CITYTRANSLATION, plus GUIDETRANSLATION of the selected guide (joined as zguide). */
    public static String filterForCity(String cityColumn, String languageCode) {
        return cityFilter(cityColumn) + translationJoin("CITYTRANSLATION", "city", "CITY.ZIDMTRIP", languageCode)
                + translationJoin("GUIDETRANSLATION", "guide", "zguide.ZIDMTRIP", languageCode);
    }

    /** CITYAREA and CITYAREATRANSLATION. */
    public static String filterForCityArea(String cityAreaColumn, String languageCode) {
        return cityAreaFilter(cityAreaColumn) + translationJoin("CITYAREATRANSLATION", "city", "CITYAREA.ZIDMTRIP", languageCode);
    }

    /** SUBJECTTRANSLATION of the subject id column. */
    public static String languageFilter(String subjectIdColumn, String languageCode) {
        return translationJoin("SUBJECTTRANSLATION", "subject", subjectIdColumn, languageCode);
    }

    /** ARTICLECATEGORYTRANSLATION of the article category id column. */
    public static String languageFilterFor(String articleCategoryIdColumn, String languageCode) {
        return translationJoin("ARTICLECATEGORYTRANSLATION", "article_category", articleCategoryIdColumn, languageCode);
    }

    /** SORTKEYTRANSLATION of zsortkey. */
    public static String sortKeyTranslationJoin(String languageCode) {
        return translationJoin("SORTKEYTRANSLATION", "sort_key", "zsortkey.ZIDMTRIP", languageCode);
    }

    /** PICTUREMTRIP, PICTURELOCAL and PICTURESHARE: ZPOI's pictures in the language. */
    public static String languageJoin(String languageCode) {
        return " LEFT JOIN ZPICTURE PICTUREMTRIP ON PICTUREMTRIP.ZPOI=ZPOI.ZIDMTRIP AND PICTUREMTRIP.ZLANGUAGE='" + languageCode + "'"
                + " LEFT JOIN ZPICTURE PICTURELOCAL ON PICTURELOCAL.ZPOIIDLOCAL=ZPOI.ZIDLOCAL AND PICTURELOCAL.ZLANGUAGE='" + languageCode + "'"
                + " LEFT JOIN ZPICTURE PICTURESHARE ON PICTURESHARE.ZPOIIDSHARE=ZPOI.ZIDSHARE AND PICTURESHARE.ZLANGUAGE='" + languageCode + "' ";
    }

    /** zdescription: ZARTICLE's description in the language. */
    public static String descriptionJoin(String languageCode) {
        return " LEFT JOIN ZDESCRIPTION zdescription ON zdescription.ZARTICLE=ZARTICLE.ZIDMTRIP AND zdescription.ZLANGUAGE='" + languageCode + "' ";
    }

    /** modeltagpoimtrip: POI tags by the POI's server id. */
    public static String poiTagJoin(String poiIdColumn) {
        return " LEFT JOIN ZMODELTAG modeltagpoimtrip ON modeltagpoimtrip.ZMODELTYPE='poi' AND modeltagpoimtrip.ZMODELID=" + poiIdColumn + " ";
    }

    /** modeltagpoishare: POI tags by the POI's shared id. */
    public static String poiShareTagJoin(String poiShareIdColumn) {
        return " LEFT JOIN ZMODELTAG modeltagpoishare ON modeltagpoishare.ZMODELTYPE='poi' AND modeltagpoishare.ZMODELIDSHARE=" + poiShareIdColumn + " ";
    }

    /** ZSUBJECTCONFITEM rows of the subject id column. */
    public static String subjectConfigJoin(String subjectIdColumn) {
        return " LEFT JOIN ZSUBJECTCONFITEM ON ZSUBJECTCONFITEM.ZSUBJECT=" + subjectIdColumn + " ";
    }
}
