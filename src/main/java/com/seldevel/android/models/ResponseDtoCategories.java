/*
 * Reply listing categories with the same status fields as ResponseDto, which it does not extend.
 * Categories starts as an empty list, and the getter and setter pass the same list reference
 * without copying.
 */
package com.seldevel.android.models;

import java.util.ArrayList;
import java.util.List;

public class ResponseDtoCategories {
    public boolean IsSuccessful;
    public String Message;
    public boolean IsTokenValid;

    public List<CategoryM> Categories;

    public ResponseDtoCategories()
    {
        Categories = new ArrayList<>();
    }

    public List<CategoryM> getCategories() {
        return Categories;
    }

    public void setCategories(List<CategoryM> categories) {
        Categories = categories;
    }
}
