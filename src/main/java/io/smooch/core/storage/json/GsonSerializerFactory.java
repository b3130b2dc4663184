/*
 * Dagger factory kept as a lazily created singleton through the Holder class, which is initialized
 * on the first getInstance call. provide() and get() still return a new GsonSerializer on every
 * call.
 */
package io.smooch.core.storage.json;

import dagger.internal.Factory;

public final class GsonSerializerFactory implements Factory {

    static final class Holder {

        private static final GsonSerializerFactory instance = new GsonSerializerFactory();

    }

    public static GsonSerializerFactory getInstance() {
        return Holder.instance;
    }

    public static GsonSerializer createSerializer() {
        return new GsonSerializer();
    }

    public final GsonSerializer provide() {
        return createSerializer();
    }

    @Override
    public final Object get() {
        return provide();
    }

}
