package com.velbevik.database.model;

import com.velbevik.dao.model.ContentItem;

import org.json.JSONObject;

/**
 * An entry of the voyage menu ("menu_items" of the voyage JSON) or a content to open: its action is
 * an http link or an mtrip://<feature> link naming the screen or service to open.
 */
public class ItemEvent {
    public String name;
    public String title;
    public String action;
    public String url;
    public String fileName;
    public int type;
    private boolean restricted;
    private boolean external;

    public ItemEvent(JSONObject json) {
        name = json.optString("name");
        title = json.optString("title", name);
        action = json.optString("action", json.optString("url"));
        url = json.optString("url", action);
        fileName = json.optString("file_name");
        type = json.optInt("type");
        restricted = json.optBoolean("restricted");
        external = json.optBoolean("external");
    }

    public ItemEvent(int type, String url) {
        this.type = type;
        this.url = url;
        this.action = url;
    }

    public ItemEvent(ContentItem item) {
        name = item.name;
        title = item.name;
        url = item.url;
        action = item.url;
    }

    /** True for mtrip://screen... actions, which open an app screen by action. */
    public static boolean isScreenAction(String action) {
        return action != null && action.toLowerCase().startsWith("mtrip://screen");
    }

    private boolean is(String feature) {
        return ("mtrip://" + feature).equalsIgnoreCase(action);
    }

    public boolean isProfile() { return is("profile"); }
    public boolean isWalkthrough() { return is("walkthrough"); }
    public boolean isRegistration() { return is("registration"); }
    public boolean isAtriisSso() { return is("atriis_sso"); }
    public boolean isUmbrellaSso() { return is("umbrella_sso"); }
    public boolean isCertifySso() { return is("certify_sso"); }
    public boolean isGetThereSso() { return is("getthere_sso"); }
    public boolean isClaireChat() { return is("claire_chat"); }
    public boolean isBookingPage() { return is("booking_page"); }
    public boolean isNotice() { return is("notice"); }
    public boolean isHelp() { return is("help"); }
    public boolean isListWithFlag() { return is("list_flag"); }
    public boolean isListWithoutFlag() { return is("list"); }
    public boolean isTourLeader() { return is("tour_leader"); }
    public boolean isTravellersOverview() { return is("travellers_overview"); }
    public boolean isUnavailable() { return is("unavailable"); }
    public boolean isLive() { return is("live"); }
    public boolean isFormats() { return is("formats"); }
    public boolean isTools() { return is("tools"); }
    public boolean isConcur() { return is("concur"); }
    public boolean isMenu() { return is("menu"); }
    public boolean isAccount() { return is("account"); }
    public boolean isZendeskChat() { return is("zendesk_chat"); }
    public boolean isSmoochChat() { return is("smooch_chat"); }
    public boolean isAboutTrip() { return is("about_trip"); }

    /** mtrip://app_page?ap=<page> */
    public boolean isAppPage() {
        return action != null && action.toLowerCase().startsWith("mtrip://app_page");
    }

    /** An http link to open outside the app. */
    public boolean isExternalLink() {
        return external && action != null && action.startsWith("http");
    }

    public boolean isRestricted() {
        return restricted;
    }
}
