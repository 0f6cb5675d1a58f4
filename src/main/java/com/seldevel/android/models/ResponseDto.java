/*
 * Status fields shared by web-service replies. The constructor makes RecommendedProducts an empty
 * list, so callers get a list rather than null unless it is replaced.
 */
package com.seldevel.android.models;

import java.util.ArrayList;
import java.util.List;

public class ResponseDto {
    public boolean IsSuccessful;
    public String Message;
    public boolean IsTokenValid;

    public List<ProductM> RecommendedProducts;
    public ResponseDto()
    {
        RecommendedProducts = new ArrayList<>();
    }
}
