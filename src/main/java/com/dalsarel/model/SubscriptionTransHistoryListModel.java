/*
 * Holds the transactions of a subscription in the inner HistoryList class, whose fields are all
 * plain strings set through setters. HistoryList is a non-static inner class, so each row must be
 * created through an enclosing SubscriptionTransHistoryListModel instance. No field is validated
 * or converted: amount and balance stay as the text they were given.
 */
package com.dalsarel.model;

/**
 * Rows of a list screen, built by the screen from its server answer.
 */
public class SubscriptionTransHistoryListModel {

    /**
     * One transaction of a subscription.
     */
    public class HistoryList {
        private String id;
        private String date;
        /**
         * Amount and balance are text; an empty or malformed value is held unchanged, because no
         * parsing happens in this class.
         */
        private String amount;
        private String balance;
        private String idname;
        private String type;
        /**
         * colors, balName and amtName are kept as given strings beside the values, with no format
         * imposed on them.
         */
        private String colors;
        private String balName;
        private String amtName;


        public void setId(String id) {
            this.id = id;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getBalance() {
            return balance;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }

        public String getIdname() {
            return idname;
        }

        public void setIdname(String idname) {
            this.idname = idname;
        }


        public void setType(String type) {
            this.type = type;
        }

        public String getColors() {
            return colors;
        }

        public void setColors(String colors) {
            this.colors = colors;
        }

        public String getBalName() {
            return balName;
        }

        public void setBalName(String balName) {
            this.balName = balName;
        }

        public String getAmtName() {
            return amtName;
        }

        public void setAmtName(String amtName) {
            this.amtName = amtName;
        }
    }
}
