package com.seldevel.android.models.faqmodels;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a help cell, with its text as HTML. Parcelable, because a cell's entries are
 * handed to the next screen in a Bundle.
 */
public class ItemM implements Parcelable {

    private String text;

    public String getText() {
        return text;
    }

    public ItemM() {
    }

    //region Parcelable
    protected ItemM(Parcel in) {
        text = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ItemM> CREATOR = new Creator<ItemM>() {
        @Override
        public ItemM createFromParcel(Parcel in) {
            return new ItemM(in);
        }

        @Override
        public ItemM[] newArray(int size) {
            return new ItemM[size];
        }
    };
    //endregion
}
