package com.velbevik.database.model;

import android.app.Activity;
import android.content.Context;

import com.velbevik.NavigationHelper;
import com.velbevik.database.GroupInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;

/** The main voyage as the account screens see it (VoyageQueries.accountFromCursor). */
public class AccountInfo {
    public int voyageId;
    public int userId;
    public int groupId;
    public int creatorId;
    public String name;
    public String role;
    public String bookingStatus;
    public String identifier;
    public String smoochToken;
    public String travelType;
    public Date[] dates;
    public org.mapsforge.a.a.a_2 shipStop;
    public long shipStopExpiration;
    public GroupInfo groupInfo;
    public boolean hasCruise;
    public boolean hasDescription;
    public boolean shouldUpdate;
    public boolean isOnline;
    public boolean showSatisfactionSurvey;
    public boolean showItineraryMap;
    public boolean canEditItinerary;
    public boolean canEditDestinations;
    public boolean canAddToItinerary;
    public boolean canCreateTravel;
    public boolean canShareVoyage;
    public boolean canCreateEvents;
    public boolean canImportCalendarEvents;
    public boolean canManageFlight;
    public boolean canOnlineCheckIn;
    public boolean specialUsersAccessChat;
    public boolean trackingAllowed;
    /** The traveller is asked before tracking, so tracking is the user's choice. */
    public boolean trackingActive;
    public String manageFlightWebsite;
    public String manageFlightLocation;
    public String downloadDataLabel;
    public String shareFlightStatusLabel;
    public JSONArray tripDocuments;
    public JSONArray headerPictures;
    /** Keys of the account menu entries, in order. */
    public final ArrayList<String> menu = new ArrayList<>();

    public void setTripDocuments(JSONArray documents) {
        tripDocuments = documents;
    }

    public void setHeaderPictures(JSONArray pictures) {
        headerPictures = pictures;
    }

    public boolean hasGroupInfo() {
        return groupInfo != null;
    }

    /** Reads the options the server sent with the voyage (the stored zjson). */
    public void readJson(JSONObject json) {
        creatorId = json.optInt("creator_id");
        canEditDestinations = json.optBoolean("user_can_edit_destination_itinerary");
        canManageFlight = json.optBoolean("user_can_manage_flight");
        canOnlineCheckIn = json.optBoolean("user_can_online_check_in");
        manageFlightWebsite = json.optString("manage_flight_website");
        manageFlightLocation = json.optString("manage_flight_location");
        trackingAllowed = json.optBoolean("manage_allow_travellers_tracking");
        trackingActive = json.optBoolean("prompt_travellers_before_tracking_gps");
    }

    /**
     * Lists the account menu: booking, agency contact, guides, flights, sharing and chat as
     * available, then the server's menu items (their "key").
     */
    public void buildMenu(boolean hasBooking, boolean hasContact, boolean hasGuide, boolean hasFlight,
                          boolean canShare, boolean hasJournal, JSONArray menuItems, boolean hasChat, Context context) {
        menu.clear();
        if (hasBooking) menu.add("booking");
        if (hasContact) menu.add("contact");
        if (hasGuide) menu.add("guides");
        if (hasFlight) menu.add("flights");
        if (canShare) menu.add("share");
        if (hasJournal) menu.add("journal");
        if (hasChat) menu.add("chat");
        for (int i = 0; menuItems != null && i < menuItems.length(); i++) {
            JSONObject item = menuItems.optJSONObject(i);
            if (item != null && !item.optString("key").isEmpty()) {
                menu.add(item.optString("key"));
            }
        }
    }

    /** Opens the agency page of the account from the activity. */
    public void show(Activity activity) {
        NavigationHelper.openYourAgency(activity);
    }
}
