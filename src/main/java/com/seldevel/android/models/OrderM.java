package com.seldevel.android.models;

/**
 * An order of the user. The statuses are codes such as "1-OK" or "0-WAITING" that
 * wsApi.GetPaymentString and GetDeliveryString turn into labels.
 */
public class OrderM {
    public String Id;
    public String DateStamp;
    public double Price;
    public String PaymentStatus;
    public String DeliveryStatus;
    public String DeliveryEstimation;
    public boolean IsOpen;
}
