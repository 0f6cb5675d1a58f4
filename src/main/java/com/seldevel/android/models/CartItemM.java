package com.seldevel.android.models;

/**
 * One cart line: the product, the chosen size and the amount. It is filled from the basket call
 * and, for guests, kept on the device as JSON (SharedPreferenceCart).
 */
public class CartItemM {

    public ProductM Product;
    public SizeM Size;
    public int Amount;
    public long TimeStamp;
    public String cartItemDealId;

    public ProductM getProduct() {
        return Product;
    }

    public void setProduct(ProductM product) {
        Product = product;
    }

    public void setSize(SizeM size) {
        Size = size;
    }

    public int getAmount() {
        return Amount;
    }

    public void setAmount(int amount) {
        Amount = amount;
    }

    public int getTotalNoOfProducts() {
        return Amount;
    }

    /**
     * Unit price of the size times the amount, as the cart rows show it: Price "12.5" and
     * Amount 3 give 37.5.
     */
    public double getTotalPrice() {
        return Double.parseDouble(Size.Price) * Amount;
    }
}
