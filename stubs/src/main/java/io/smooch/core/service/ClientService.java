package io.smooch.core.service;

/** Stand-in for the Smooch chat SDK (io.smooch:core): this device as a chat client. */
public class ClientService {

    private final String clientId;
    private final String pushToken;

    public ClientService(String clientId, String pushToken) {
        this.clientId = clientId;
        this.pushToken = pushToken;
    }

    public String getClientId() {
        return clientId;
    }

    public String getPushToken() {
        return pushToken;
    }
}
