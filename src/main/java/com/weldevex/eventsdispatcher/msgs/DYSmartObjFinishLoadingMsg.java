/*
 * Reports that a smart object finished loading and carries its id, the loaded data and the target
 * view.
 */
package com.weldevex.eventsdispatcher.msgs;

import android.view.View;

import java.lang.ref.WeakReference;

public class DYSmartObjFinishLoadingMsg implements DYEventBaseMsgItf {
    private String mObjId;
    private String mData;
    /**
     * Weak reference, so getView returns null once the view has been garbage collected.
     */
    private WeakReference<View> mViewRef;

    public DYSmartObjFinishLoadingMsg(String smartObjId, String data, View view) {
        mObjId = smartObjId;
        mData = data;
        mViewRef = new WeakReference<View>(view);
    }

    public String getSmartObjId() {
        return mObjId;
    }

    public String getData() {
        return mData;
    }

    public View getView() {
        return mViewRef.get();
    }


}
