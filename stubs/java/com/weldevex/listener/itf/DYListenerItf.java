package com.weldevex.listener.itf;

/**
 * Stand-in for the personalisation SDK's app listener, which no registry serves: a bare type that
 * DYApi.setListener takes; the app sets none.
 */
public interface DYListenerItf {
}
