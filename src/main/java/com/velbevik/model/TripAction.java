package com.velbevik.model;

/** What a list or document opened from the trip is for. */
public enum TripAction {
    GUIDE,
    ADD_TO_MY_TRIP,
    ACCOMODATION
}
