/*
 * String constants for promotion tags. Each value has the form promotion-EAN-a-b or
 * promotion-brand-a-b, and a and b match the suffix of the constant's name. The EAN values use
 * upper case and the brand values lower case, so anyone comparing tags exactly must keep that
 * case.
 */
package com.seldevel.android.helpers;

public class PromotionTagsConstants {

//    EAN PROMOTIONS

    public final static String PROMOTION_EAN_2_10 = "promotion-EAN-2-10";
    public final static String PROMOTION_EAN_3_100 = "promotion-EAN-3-100";
    public final static String PROMOTION_EAN_4_100 = "promotion-EAN-4-100";
    public final static String PROMOTION_EAN_5_100 = "promotion-EAN-5-100";
    public final static String PROMOTION_EAN_6_100 = "promotion-EAN-6-100";

    /**
     * In the EAN tags with first number 2, the second number runs 10 to 70 in steps of 10, plus
     * 100.
     */
    public final static String PROMOTION_EAN_2_20 = "promotion-EAN-2-20";
    public final static String PROMOTION_EAN_2_30 = "promotion-EAN-2-30";
    public final static String PROMOTION_EAN_2_40 = "promotion-EAN-2-40";
    public final static String PROMOTION_EAN_2_50 = "promotion-EAN-2-50";
    public final static String PROMOTION_EAN_2_60 = "promotion-EAN-2-60";
    public final static String PROMOTION_EAN_2_70 = "promotion-EAN-2-70";
    public final static String PROMOTION_EAN_2_100 = "promotion-EAN-2-100";




//    BRAND PROMOTIONS

    public final static String PROMOTION_BRAND_2_100 = "promotion-brand-2-100";
    /**
     * Like the EAN group, the brand tags with first number 2 run from 10 to 70 and 100; the
     * lowercase "brand" in each value is part of the tag.
     */
    public final static String PROMOTION_BRAND_2_10 = "promotion-brand-2-10";
    public final static String PROMOTION_BRAND_2_20 = "promotion-brand-2-20";
    public final static String PROMOTION_BRAND_2_30 = "promotion-brand-2-30";
    public final static String PROMOTION_BRAND_2_40 = "promotion-brand-2-40";
    public final static String PROMOTION_BRAND_2_50 = "promotion-brand-2-50";
    public final static String PROMOTION_BRAND_2_60 = "promotion-brand-2-60";
    public final static String PROMOTION_BRAND_2_70 = "promotion-brand-2-70";

    /**
     * Tags with first numbers 3 to 6 exist only with 100 as the second number, in both groups.
     */
    public final static String PROMOTION_BRAND_3_100 = "promotion-brand-3-100";
    public final static String PROMOTION_BRAND_4_100 = "promotion-brand-4-100";
    public final static String PROMOTION_BRAND_5_100 = "promotion-brand-5-100";
    public final static String PROMOTION_BRAND_6_100 = "promotion-brand-6-100";

}
