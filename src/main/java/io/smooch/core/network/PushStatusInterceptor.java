/*
 * Sends x-smooch-push as "enabled" when the client service holds a push token and as "disabled"
 * otherwise, checked on each request.
 */
package io.smooch.core.network;

import io.smooch.core.service.ClientService;

public class PushStatusInterceptor extends HeaderInterceptor {
    private final ClientService service;

    public PushStatusInterceptor(ClientService service) {
        super("x-smooch-push");
        this.service = service;
    }

    @Override
    String getValue() {
        return service.getPushToken() != null ? "enabled" : "disabled";
    }
}
