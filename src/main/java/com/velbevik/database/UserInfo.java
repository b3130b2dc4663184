package com.velbevik.database;

import android.content.Context;

/**
 * The signed-in user's account, loaded from and saved to the preferences by AppSettings.
 */
public class UserInfo {

    /** Server id of the user (stored as ZIDSHARE); -1 when nobody is signed in. */
    public int id = -1;
    /** Personal name, built from first and last name when none is stored. */
    public String name;
    public boolean validGroupInfo;
    public String webAppLogin;
    public String webAppPassword;
    public String webPage;

    private String email;
    private String topTenPoi;
    private String phone;
    private String firstName;
    private String lastName;
    private String royalty;
    private String authenticationToken;
    private String username;
    private String urlname;
    private String avatar;

    /**
     * True for a role that follows the voyage without travelling (approver): as the callers and
     * VoyageQueries.getScheduledVoyageIds have it, its voyages get no alarms, scheduled
     * notifications or tracking.
     */
    public static boolean isTraveler(String role) {
        return Roles.isApprover(role);
    }

    public static boolean isTravelerRole(String role) {
        return isTraveler(role);
    }

    public int getUserId(Context context) {
        return id;
    }

    /** e-mail:token for HTTP basic authentication (the secret key and top POI name stored for them). */
    public String getCredentials(Context context) {
        return email + ":" + authenticationToken;
    }

    /** The first name, else the personal name. */
    public String getWelcomeName(Context context) {
        return firstName != null && !firstName.isEmpty() ? firstName : name;
    }

    /** URL of the user's avatar picture. */
    public String getImagePath(Context context) {
        return avatar;
    }

    public String getEmail(Context context) {
        return email;
    }

    public void setEmail(String email, Context context) {
        this.email = email;
    }

    /** The e-mail, kept under the key AppSettings reads as the login name. */
    public String getSecretKey(Context context) {
        return email;
    }

    public void setSecretKey(String secretKey, Context context) {
        this.email = secretKey;
    }

    /** The authentication token, kept under the key AppSettings reads as the password. */
    public String getTopPoiName(Context context) {
        return authenticationToken;
    }

    public void setTopPoiName(String topPoiName, Context context) {
        this.authenticationToken = topPoiName;
    }

    public String getTopTenPoi(Context context) {
        return topTenPoi;
    }

    public void setTopTenPoi(String topTenPoi, Context context) {
        this.topTenPoi = topTenPoi;
    }

    public String getPhone(Context context) {
        return phone;
    }

    public void setPhone(String phone, Context context) {
        this.phone = phone;
    }

    public String getFirstName(Context context) {
        return firstName;
    }

    public void setFirstName(String firstName, Context context) {
        this.firstName = firstName;
    }

    public String getLastName(Context context) {
        return lastName;
    }

    public void setLastName(String lastName, Context context) {
        this.lastName = lastName;
    }

    public String getRoyalty(Context context) {
        return royalty;
    }

    public void setRoyalty(String royalty, Context context) {
        this.royalty = royalty;
    }

    public String getWebAppPassword(Context context) {
        return webAppPassword;
    }

    public String getAuthenticationToken(Context context) {
        return authenticationToken;
    }

    public void setAuthenticationToken(String authenticationToken, Context context) {
        this.authenticationToken = authenticationToken;
    }

    public void setUsername(String username, Context context) {
        this.username = username;
    }

    public void setUrlname(String urlname, Context context) {
        this.urlname = urlname;
    }

    public void setAvatar(String avatar, Context context) {
        this.avatar = avatar;
    }
}
