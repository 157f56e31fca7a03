/*
 * Holds one notification's text, date and item id as strings set in the constructor, for a list
 * row to read back through the getters.
 */
package com.fentario.babyhuts;

/**
 * One notification row: its text, its date and its id.
 */
public class NotificationBean {
    String text;
    String date;
    String notification_item;

    public NotificationBean(String text, String date, String notification_item) {
        this.text = text;
        this.date = date;
        this.notification_item = notification_item;
    }

    public String getText() {
        return text;
    }

    public String getDate() {
        return date;
    }

    public String getNotification_item() {
        return notification_item;
    }
}
