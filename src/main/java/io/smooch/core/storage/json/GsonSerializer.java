/*
 * Converts objects to and from JSON with a default Gson. fromJson returns null for null input and
 * for any parse error, logging a warning that includes the data. toJson turns null into an empty
 * string instead of Gson's "null".
 */
package io.smooch.core.storage.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.logging.Level;
import java.util.logging.Logger;

import io.smooch.core.storage.Serializer;

public class GsonSerializer implements Serializer {

    private final Gson gson = new GsonBuilder().create();

    @Override
    public <T> T fromJson(String data, Class<T> type) {
        if (data == null) return null;
        try {
            return gson.fromJson(data, type);
        } catch (Exception e) {
            Logger.getLogger(GsonSerializer.class.getName())
                    .log(Level.WARNING, String.format("Unable to deserialize data: %s", data), e);
            return null;
        }
    }

    @Override
    public String toJson(Object object) {
        if (object == null) return "";
        return gson.toJson(object);
    }
}
