/*
 * Holds the overview response: a Products list of the ProductM in com.seldevel.android.models, not
 * the ProductM of the list models, plus a message and a success flag, all read and replaced
 * through getters and setters.
 */
package com.seldevel.android.models.productsoverviewmodels;

import com.seldevel.android.models.ProductM;

import java.util.ArrayList;
import java.util.List;

public class ListResultPO {


    private List<ProductM> Products = new ArrayList<>();
    private String Message;
    private boolean IsSuccessful;

    public List<ProductM> getResults() {
        return Products;
    }

    public void setResults(List<ProductM> results) {
        this.Products = results;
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
