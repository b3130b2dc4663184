package io.smooch.core.storage;

/** Stand-in for the Smooch chat SDK (io.smooch:core): turns stored objects to and from JSON. */
public interface Serializer {
    <T> T fromJson(String data, Class<T> type);

    String toJson(Object object);
}
