package com.caldalin.webtrekksdk;

import android.content.Context;
import android.util.Xml;

import com.caldalin.webtrekksdk.Utils.CaldalinLogging;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Stand-in for the page-tracking SDK's entry class, which no registry serves. initCaldalin reads
 * the tracking settings from a raw XML resource (res/raw/caldalin_config.xml: trackId,
 * trackDomain, logging); track() records one page hit for the page last named with
 * setCustomPageName through CaldalinLogging. Nothing is sent over the network.
 */
public class Caldalin {

    //region Fields
    private static Caldalin sInstance;

    private String mTrackId;
    private String mTrackDomain;
    private String mPageName;
    private boolean mInitialized;
    //endregion

    public static synchronized Caldalin getInstance() {
        if (sInstance == null) {
            sInstance = new Caldalin();
        }
        return sInstance;
    }

    /**
     * Reads the tracking settings from the raw resource configResId. A config that can't be read
     * leaves the tracker uninitialised, and track() then drops its hits.
     */
    public void initCaldalin(Context context, int configResId) {
        try (InputStream in = context.getResources().openRawResource(configResId)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                switch (parser.getName()) {
                    case "trackId":
                        mTrackId = parser.nextText().trim();
                        break;
                    case "trackDomain":
                        mTrackDomain = parser.nextText().trim();
                        break;
                    case "logging":
                        CaldalinLogging.setIsLogging(Boolean.parseBoolean(parser.nextText().trim()));
                        break;
                }
            }
            mInitialized = true;
            CaldalinLogging.log("initialised, trackId=" + mTrackId + ", trackDomain=" + mTrackDomain);
        } catch (Exception e) {
            CaldalinLogging.log("config could not be read", e);
        }
    }

    //page name of the next hits
    public void setCustomPageName(String pageName) {
        mPageName = pageName;
    }

    //records one page hit
    public void track() {
        if (!mInitialized) {
            CaldalinLogging.log("not initialised, page hit dropped: " + mPageName);
            return;
        }
        CaldalinLogging.log("page hit: " + mPageName + " (trackId=" + mTrackId + ", trackDomain="
                + mTrackDomain + ")");
    }
}
