/*
 * Holds one message of a feedback thread. The constructor sets the message, the isMine flag, the
 * sender name and the date, and the getters return them unchanged. There are no setters, so a
 * message is fixed once built.
 */
package com.dalsarel.model;

/**
 * One message of a feedback thread: the customer's feedback (isMine) or the team's response.
 */
public class Feedback {

    private String message;
    private boolean isMine;
    private String senderName;
    private String date;

    public Feedback(String id, String feedbackId, String message, String status, boolean isMine,
                    String imageUrl, String senderName, String date) {
        this.message = message;
        this.isMine = isMine;
        this.senderName = senderName;
        this.date = date;
    }

    public String getMessage() {
        return message;
    }

    public boolean isMine() {
        return isMine;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getDate() {
        return date;
    }
}
