/*
 * Holds a list of ReserveReqDto entries with a message and a success flag; getResults and
 * setResults read and replace the Products list.
 */
package com.seldevel.android.models.meinelistemodels;

import com.seldevel.android.models.ReserveReqDto;

import java.util.ArrayList;
import java.util.List;

public class ListResultBulk {


     /**
      * With no Gson annotations, default Gson uses the field names themselves as the JSON keys.
      */
     private List<ReserveReqDto> Products= new ArrayList<>();

    private String Message;
    private boolean IsSuccessful;

    public List<ReserveReqDto> getResults() {
        return Products;
    }

    public void setResults(List<ReserveReqDto> results) {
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
