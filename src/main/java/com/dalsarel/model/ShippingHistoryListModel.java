package com.dalsarel.model;

/**
 * Rows of a list screen, built by the screen from its server answer.
 */
public class ShippingHistoryListModel {

    /**
     * One delivery of a subscription's shipping history.
     */
    public class HistoryList {
        private String orderdDate;
        private String orderAmount;
        private String vagAndFruitAmt;

        public String getOrderdDate() {
            return orderdDate;
        }

        public void setOrderdDate(String orderdDate) {
            this.orderdDate = orderdDate;
        }

        public String getOrderAmount() {
            return orderAmount;
        }

        public void setOrderAmount(String orderAmount) {
            this.orderAmount = orderAmount;
        }

        public String getVagAndFruitAmt() {
            return vagAndFruitAmt;
        }

        public void setVagAndFruitAmt(String vagAndFruitAmt) {
            this.vagAndFruitAmt = vagAndFruitAmt;
        }
    }
}
