package com.seldevel.android.models;

/**
 * Holds the access token sent as "Authorization: Basic ..." with the calls to the shop server.
 * Nothing in the app obtains one, so it stays empty.
 */
public class OAuthReqDto {
    public static String AccessToken = "";
}
