/*
 * Holds the deliveries of a subscription in the inner HistoryList class, whose fields are all
 * strings set and read through plain accessors with no checks. HistoryList is a non-static inner
 * class, so a row can only be created through an enclosing SubscriptionHistoryListModel instance.
 */
package com.dalsarel.model;

/**
 * Rows of a list screen, built by the screen from its server answer.
 */
public class SubscriptionHistoryListModel {

    /**
     * One delivery of a subscription.
     */
    public class HistoryList {
        private String deliveredDate;
        /**
         * Date and time are held as two separate texts, so a caller that wants one timestamp must
         * join them itself.
         */
        private String deliveredTime;
        /**
         * Quantity and amount are strings, not numbers; a blank or non-numeric value is stored as
         * given.
         */
        private String qty;
        private String amount;
        private String orderId;
        private String status;
        /**
         * The status id is kept beside the status text, each in its own field with its own setter.
         */
        private String statusId;

        public String getDeliveredDate() {
            return deliveredDate;
        }

        public void setDeliveredDate(String deliveredDate) {
            this.deliveredDate = deliveredDate;
        }

        public String getDeliveredTime() {
            return deliveredTime;
        }

        public void setDeliveredTime(String deliveredTime) {
            this.deliveredTime = deliveredTime;
        }

        public String getQty() {
            return qty;
        }

        public void setQty(String qty) {
            this.qty = qty;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }


        public void setStatus(String status) {
            this.status = status;
        }

        public String getStatusId() {
            return statusId;
        }

        public void setStatusId(String statusId) {
            this.statusId = statusId;
        }
    }
}
