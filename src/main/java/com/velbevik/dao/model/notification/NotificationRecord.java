package com.velbevik.dao.model.notification;

/** A notification shown to the user (ZNOTIFICATION row). */
public class NotificationRecord {
    /** Schedule id the notification came from. */
    public String sku;
    public String message;
    public int userId;
    /** Voyage the notification belongs to. */
    public int notificationId;
    public long startMillis;
    public long endMillis;
    public String payload;
    public String type;
}
