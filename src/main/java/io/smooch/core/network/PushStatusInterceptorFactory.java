/*
 * Produces PushStatusInterceptor objects for Dagger: create() stores a ClientService provider, and
 * each get() runs provide(), which obtains a service from it and wraps it through newInstance. The
 * interceptor checks the push token on each request, so the header follows token changes made
 * after it is created.
 */
package io.smooch.core.network;

import dagger.internal.Factory;
import io.smooch.core.service.ClientService;
import javax.inject.Provider;

public final class PushStatusInterceptorFactory implements Factory {

    private final Provider<ClientService> serviceProvider;

    public PushStatusInterceptorFactory(Provider<ClientService> serviceProvider) {
        this.serviceProvider = serviceProvider;
    }


    public static PushStatusInterceptor newInstance(ClientService service) {
        return new PushStatusInterceptor(service);
    }

    public static PushStatusInterceptorFactory create(Provider<ClientService> serviceProvider) {
        return new PushStatusInterceptorFactory(serviceProvider);
    }

    public final PushStatusInterceptor provide() {
        return newInstance(this.serviceProvider.get());
    }

    @Override
    public final Object get() {
        return provide();
    }
}
