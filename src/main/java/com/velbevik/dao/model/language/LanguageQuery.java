package com.velbevik.dao.model.language;

/** SQL conditions on the languages a guide is read in. */
public final class LanguageQuery {

    private LanguageQuery() {
    }

    /**
     * A 0/1 column HAS_LANGUAGE_n: the language (column languageColumn) is resolved and, for a
     * multi-language guide, texts exist in it. Without the basic language the default language
     * (n = 2) is not required.
     */
    public static String hasLanguageCondition(String languageColumn, boolean multiLang, int n, boolean withoutBasicLang) {
        if (withoutBasicLang && n == 2) {
            return " 1 AS HAS_LANGUAGE_" + n;
        }
        return " (ifnull(" + languageColumn + ",'')!=''"
                + (multiLang ? " AND (SELECT count(*) FROM ZDESCRIPTION WHERE ZDESCRIPTION.ZLANGUAGE=" + languageColumn + ")>0" : "")
                + ") AS HAS_LANGUAGE_" + n;
    }
}
