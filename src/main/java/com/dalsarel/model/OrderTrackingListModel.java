package com.dalsarel.model;

/**
 * Rows of a list screen, built by the screen from its server answer.
 */
public class OrderTrackingListModel {

    /**
     * One step of an order's delivery tracking.
     */
    public class ProductLists {
        private String date;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }
    }
}
