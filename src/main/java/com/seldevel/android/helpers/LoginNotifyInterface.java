/*
 * A single-method callback, notifyLogin, for code that must react when a login completes.
 */
package com.seldevel.android.helpers;

public interface LoginNotifyInterface {

    void notifyLogin();
}
