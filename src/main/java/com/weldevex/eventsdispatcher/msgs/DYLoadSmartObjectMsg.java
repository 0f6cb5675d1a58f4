/*
 * Carries a request to load one smart object into a view, together with a fallback URL, for the
 * smart object handler.
 */
package com.weldevex.eventsdispatcher.msgs;

import android.view.View;

import java.lang.ref.WeakReference;

//msg to smart object handler
public class DYLoadSmartObjectMsg implements DYEventBaseMsgItf {
    private String mSmartObjId;
    /**
     * Held weakly so that a queued message does not keep the view alive after its screen is gone.
     */
    private WeakReference<View> mViewWeakRef;
    private String mFallBackUrl;

    public DYLoadSmartObjectMsg(String smartObjId, View view, String fallBackUrl) {
        mSmartObjId = smartObjId;
        mViewWeakRef = new WeakReference<View>(view);
        mFallBackUrl = fallBackUrl;
    }

    public String getSmartObjId() {
        return mSmartObjId;
    }

    //may be null once the view was collected
    public View getView() {
        return mViewWeakRef.get();
    }

    public String getFallBack() {
        return mFallBackUrl;
    }
}
