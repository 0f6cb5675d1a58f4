package com.seldevel.android.models;

/**
 * Answer of login and registration: the ResponseDto status fields plus the customer number of the
 * account.
 */
public class AuthenticationRespDto extends ResponseDto {
    public int CustomerId;
}
