/*
 * Adds an Id string to the fields inherited from ResponseDto.
 */
package com.seldevel.android.models;

public class UpdateMemberDto extends ResponseDto {
    public String Id;
}
