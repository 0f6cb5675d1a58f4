package io.fabric.sdk.android;

/**
 * Stand-in for the crash-reporting SDK's kit base type, which no registry serves: a kit that
 * Fabric.with can start.
 */
public abstract class Kit {

    //name for the log
    public abstract String getIdentifier();
}
