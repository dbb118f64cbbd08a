/*
 * Holds the rows of the spend history list in the inner HistoryList class, whose fields are all
 * strings, each with a getter and a setter that do no checking. HistoryList is a non-static inner
 * class, so every row must be created through an enclosing SpendHistoryListModel instance.
 */
package com.dalsarel.model;

/**
 * Rows of a list screen, built by the screen from its server answer.
 */
public class SpendHistoryListModel {

    /**
     * One row of the spend history list; IsHeader "1" marks a month's header row.
     */
    public class HistoryList {
        private String date;
        private String orderId;
        private String totalAmount;
        /**
         * Amounts are kept as text, as received; nothing here parses them as numbers or checks
         * their format.
         */
        private String categoryAmount;
        private String cTotal;
        /**
         * Kept as a string rather than a boolean; as the class comment says, "1" marks a month's
         * header row, and no other value is checked here.
         */
        private String isHeader;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(String totalAmount) {
            this.totalAmount = totalAmount;
        }

        public String getCategoryAmount() {
            return categoryAmount;
        }

        public void setCategoryAmount(String categoryAmount) {
            this.categoryAmount = categoryAmount;
        }

        public String getcTotal() {
            return cTotal;
        }

        public void setcTotal(String cTotal) {
            this.cTotal = cTotal;
        }

        public String getIsHeader() {
            return isHeader;
        }

        public void setIsHeader(String isHeader) {
            this.isHeader = isHeader;
        }
    }
}
