package com.seldevel.android.models;

/**
 * A message to the user from the messages call.
 */
public class MessageM {
    public long Id;
    public String DateStamp;
    public String Title;
    public String Message;
    public boolean IsNew;
}
