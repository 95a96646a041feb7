/*
 * Holds one stored notification without change; its values can be read only through toString.
 */
package com.sydelix.lcm.sdk.push;

/**
 * One row of the notification table.
 */
public class NotificationBean {
    private int id;
    private int notificationId;
    private String message;
    private String extras;
    private long time;

    public NotificationBean(int id, int notificationId, String message, String extras, long time) {
        this.id = id;
        this.notificationId = notificationId;
        this.message = message;
        this.extras = extras;
        this.time = time;
    }

    /**
     * Prints every field in order, e.g. [ID:1, NOTIFICATION_ID:5, MESSAGE:hi, EXTRAS:null,
     * TIME:0].
     */
    @Override
    public String toString() {
        return "[ID:" + id + ", NOTIFICATION_ID:" + notificationId + ", MESSAGE:" + message
                + ", EXTRAS:" + extras + ", TIME:" + time + "]";
    }
}
