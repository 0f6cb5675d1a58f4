/*
 * Holds the list response as Gson maps it. The Products key fills the product list, and the
 * message and success flag come with it; callers read and replace each value through its getter
 * and setter.
 */
package com.seldevel.android.models.meinelistemodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ListResult {


    /**
     * Starts as an empty list and is replaced when the Products key is read.
     */
    @SerializedName("Products")
    @Expose
    private List<ProductM> results = new ArrayList<>();
    @SerializedName("Message")
    @Expose
    private String Message;
    /**
     * The JSON key is spelled IsSuccesfull, so a response that sends IsSuccessful leaves this flag
     * false.
     */
    @SerializedName("IsSuccesfull")
    @Expose
    private boolean IsSuccessful;

    public List<ProductM> getResults() {
        return results;
    }

    public void setResults(List<ProductM> results) {
        this.results = results;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public boolean isSuccessful() {
        return IsSuccessful;
    }

    public void setSuccessful(boolean successful) {
        IsSuccessful = successful;
    }
}
