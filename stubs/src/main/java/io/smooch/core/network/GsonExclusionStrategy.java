package io.smooch.core.network;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.lang.reflect.Modifier;

/**
 * Stand-in for the Smooch chat SDK (io.smooch:core): leaves transient and static fields out of
 * what the chat API is sent.
 */
class GsonExclusionStrategy implements ExclusionStrategy {

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        return f.hasModifier(Modifier.TRANSIENT) || f.hasModifier(Modifier.STATIC);
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
