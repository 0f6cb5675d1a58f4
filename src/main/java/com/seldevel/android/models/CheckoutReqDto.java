package com.seldevel.android.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Checkout request: the customer and the cart lines. cartItemList starts empty, not null.
 */
public class CheckoutReqDto {
    public String customerId;
    public List<CheckoutProductM> cartItemList = new ArrayList<>();
}
