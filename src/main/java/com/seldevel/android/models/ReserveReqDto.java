/*
 * Body of one basket reservation request built by PersonM. productId comes from the chosen size
 * and groupEan from the product; sum is set false in each PersonM call.
 */
package com.seldevel.android.models;

public class ReserveReqDto {
    public String groupEan;
    public String productId;
    /**
     * Kept as a String; PersonM appends ".0" to the integer count, so 4 becomes "4.0".
     */
    public String amount;
    public boolean sum;
    public ReserveReqDto() {
    }
    public String getProductId() {
        return productId;
    }
    public void setProductId(String productId) {
        this.productId = productId;
    }
    public String getGroupEan() {
        return groupEan;
    }
    public void setGroupEan(String groupEan) {
        this.groupEan = groupEan;
    }
    public String getAmount() {
        return amount;
    }
    public void setAmount(String amount) {
        this.amount = amount;
    }
    public boolean isSum() {
        return sum;
    }
    public void setSum(boolean sum) {
        this.sum = sum;
    }
}
