package io.smooch.core;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Smooch chat SDK (io.smooch:core): the logged-in chat user and its profile. */
public class User {

    static User current;

    private final String userId;
    private String firstName;
    private String lastName;
    private Date signedUpAt;
    private final Map<String, Object> metadata = new HashMap<>();

    User(String userId) {
        this.userId = userId;
    }

    public static synchronized User getCurrentUser() {
        return current;
    }

    public String getUserId() {
        return userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public Date getSignedUpAt() {
        return signedUpAt;
    }

    public void setSignedUpAt(Date signedUpAt) {
        this.signedUpAt = signedUpAt;
    }

    public Map<String, Object> getMetadata() {
        return metadata;
    }

    public void addMetadata(Map<String, Object> values) {
        metadata.putAll(values);
    }
}
