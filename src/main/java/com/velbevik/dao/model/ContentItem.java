package com.velbevik.dao.model;

/** A web content of the agency (an ancillary): its name, url and affiliate account. */
public class ContentItem {
    public String name;
    public String url;
    /** The url still holds ---placeholders--- to fill. */
    public boolean urlIsTemplate;
    public String affiliateId;
}
