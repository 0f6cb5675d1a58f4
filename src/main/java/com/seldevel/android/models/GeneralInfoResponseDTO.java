package com.seldevel.android.models;

/**
 * Answer of a general information page (AGB, data protection, ...): the page as HTML.
 */
public class GeneralInfoResponseDTO {
    public String Information;
}
