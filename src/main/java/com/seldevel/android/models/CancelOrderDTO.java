package com.seldevel.android.models;

/**
 * Request body of the order cancellation.
 */
public class CancelOrderDTO {
    public String orderId;
    public String customerId;
    public String reason;
}
