/*
 * Holds a FAQ response: success and token flags, a message and the FAQ items.
 */
package com.seldevel.android.models.faqmodels;

import java.util.ArrayList;

public class FaqM {

    public boolean IsSuccessful;
    public boolean IsTokenValid;
    public String Message;
    public ArrayList<FaqItemM> faqItems = new ArrayList<>();


}
