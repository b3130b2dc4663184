/*
 * Dagger factory holding a ClientService provider. get() delegates to provide(), which fetches the
 * service and builds a new ClientIdInterceptor through newInstance on every call. The static
 * newInstance also lets callers build one directly from a service, without any provider.
 */
package io.smooch.core.network;

import dagger.internal.Factory;
import io.smooch.core.service.ClientService;
import javax.inject.Provider;

public final class ClientIdInterceptorFactory implements Factory {

    private final Provider<ClientService> serviceProvider;

    public ClientIdInterceptorFactory(Provider<ClientService> serviceProvider) {
        this.serviceProvider = serviceProvider;
    }


    public static ClientIdInterceptor newInstance(ClientService service) {
        return new ClientIdInterceptor(service);
    }

    public static ClientIdInterceptorFactory create(Provider<ClientService> serviceProvider) {
        return new ClientIdInterceptorFactory(serviceProvider);
    }

    public final ClientIdInterceptor provide() {
        return newInstance(this.serviceProvider.get());
    }

    @Override
    public final Object get() {
        return provide();
    }
}
