package com.velbevik.dao.model.group;

/** A travel agency group the user or the main voyage belongs to (ZGROUPINFO row). */
public class BaseGroupInfo {
    public int groupId;
    public int userId;
    public int shareId;
    public String name;
    public String phone;
    public String email;
    public String website;
    public String description;
    public String fbPage;
    public String twPage;
    public String pictureUrl;
    public String address1;
    public String address2;
    public String city;
    public String country;
    public String zip;
    public String forwardEmail;
    public String corporateId;
    public String officeId;
    public String groupContacts;
    public String languageCode;
    public String role;
    public boolean canReviewActivities;
}
