package com.seldevel.android.models;

/**
 * Answer of the checkout call: the ResponseDto status fields plus the address of the checkout
 * page the app opens in its WebView.
 */
public class CheckoutRespM extends ResponseDto {
    public String pageUrl;
}
