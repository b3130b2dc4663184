package com.velbevik.config;

/**
 * Backend addresses: the trip service host (traveler, tracking, activities, documents) and the
 * base URL of the account and voyage web service.
 */
public final class ApiConfig {

    public static final String host = "trips.tripservice.example";

    public static final String baseUrl = "https://ws.guidebook.example/ws";
}
