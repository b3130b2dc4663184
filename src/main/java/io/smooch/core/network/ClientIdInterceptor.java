/*
 * Sends an x-smooch-clientid header with the client id, fetched from the client service on each
 * request.
 */
package io.smooch.core.network;

import io.smooch.core.service.ClientService;

public class ClientIdInterceptor extends HeaderInterceptor {
    private final ClientService service;

    public ClientIdInterceptor(ClientService service) {
        super("x-smooch-clientid");
        this.service = service;
    }

    @Override
    String getValue() {
        return service.getClientId();
    }
}
