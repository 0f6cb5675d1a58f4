/*
 * Wraps a list of ReserveReqDto items that starts empty and is read or replaced through the getter
 * and setter.
 */
package com.seldevel.android.models.meinelistemodels;

import com.seldevel.android.models.ReserveReqDto;

import java.util.ArrayList;
import java.util.List;

public class UpdateBulkDto {

    List<ReserveReqDto> items = new ArrayList<>();

    public List<ReserveReqDto> getItems() {
        return items;
    }

    public void setItems(List<ReserveReqDto> items) {
        this.items = items;
    }
}
