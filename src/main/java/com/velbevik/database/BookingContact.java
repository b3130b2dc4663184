package com.velbevik.database;

/** Phone, website and email of a booking (ZBOOKINGINFO). */
public class BookingContact {
    public String phone;
    public String website;
    public String email;
}
