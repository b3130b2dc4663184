package com.velbevik.dao;

import com.google.gson.Gson;

/**
 * Maps server JSON bodies onto the model classes (field names, or their @SerializedName).
 */
public final class JsonMapper {

    private static final JsonMapper MAPPER = new JsonMapper();
    private final Gson gson = new Gson();

    public static JsonMapper getMapper() {
        return MAPPER;
    }

    public <T> T readValue(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
