/*
 * Reply to a photo upload: the usual response fields plus the Avatar string.
 */
package com.seldevel.android.models;

public class PhotoUploadRespDto extends ResponseDto{
    public String Avatar;
}
