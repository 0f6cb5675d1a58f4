package com.weldevex.dyjshandler;

/**
 * Stand-in for the personalisation SDK's script handler, which no registry serves. The stand-in
 * runs no scripts and counts no page views, so getSpv() has nothing to tell.
 */
public class DYJSHandler {
    private static final DYJSHandler sInstance = new DYJSHandler();

    public static DYJSHandler getInstance() {
        return sInstance;
    }

    //page views of the session, null when unknown
    public String getSpv() {
        return null;
    }
}
