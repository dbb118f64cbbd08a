/*
 * Holds a spending-history response as Gson maps it: a result flag, a message and a list of
 * entries read from the SpendList key, each entry carrying a category name, an amount and a header
 * marker. Every value stays a string, so callers parse amounts and compare the flag and header
 * text themselves. The @Expose marks only matter when the Gson instance is built to exclude fields
 * without them.
 */
package com.dalsarel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SpendHistoryModel {

    @Expose
    @SerializedName("resultflag")
    private String resultflag;
    @Expose
    @SerializedName("Message")
    private String message;
    /**
     * The JSON key is SpendList while the field and its accessors use HistoryList; the list stays
     * null when the key is absent from the response.
     */
    @Expose
    @SerializedName("SpendList")
    private List<HistoryList> HistoryList = null;

    public String getResultflag() {
        return resultflag;
    }

    public void setResultflag(String resultflag) {
        this.resultflag = resultflag;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<SpendHistoryModel.HistoryList> getHistoryList() {
        return HistoryList;
    }

    public void setHistoryList(List<SpendHistoryModel.HistoryList> historyList) {
        HistoryList = historyList;
    }

    public class HistoryList {
        @Expose
        @SerializedName("CategoryName")
        private String categoryName;
        @Expose
        @SerializedName("CategoryAmt")
        private String categoryAmt;
        @Expose
        @SerializedName("IsHeader")
        private String isHeader;

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public String getCategoryAmt() {
            return categoryAmt;
        }

        public void setCategoryAmt(String categoryAmt) {
            this.categoryAmt = categoryAmt;
        }

        public String getIsHeader() {
            return isHeader;
        }

        public void setIsHeader(String isHeader) {
            this.isHeader = isHeader;
        }
    }
}
