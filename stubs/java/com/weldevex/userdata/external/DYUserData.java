package com.weldevex.userdata.external;

/**
 * Stand-in for the personalisation SDK's user attributes, which no registry serves: a bare type
 * that DYApi.identifyUser takes; the app identifies no user.
 */
public class DYUserData {
}
