package com.velbevik.database;

/** Voyage roles: traveler, tour_leader, principal, approver. */
public final class Roles {

    private Roles() {
    }

    public static boolean isApprover(String role) {
        return "approver".equalsIgnoreCase(role);
    }
}
