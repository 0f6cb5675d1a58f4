package com.seldevel.android.models;

import java.util.ArrayList;
import java.util.List;

/**
 * What wsApi hands to its callers after reading a list answer: the parsed items of type T and
 * the status of the call, plus the extras of the product details (ShareLink, productM) and of
 * the order details (Order, orderCPassed). Items starts empty, not null.
 */
@SuppressWarnings("All")
public class GenericListDto<T> {

    public ResponseDto Response;
    public List<T> Items = new ArrayList<>();

    //region product details
    public String ShareLink;
    public ProductM productM;
    //endregion

    //region order details
    public OrderM Order;
    /**
     * true when more than 30 minutes have passed since the order was placed, so it can no longer
     * be cancelled.
     */
    public boolean orderCPassed;
    //endregion
}
