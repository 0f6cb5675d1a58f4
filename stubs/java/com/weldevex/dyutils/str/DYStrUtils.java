package com.weldevex.dyutils.str;

/**
 * Stand-in for the personalisation SDK's string helper, which no registry serves.
 */
public class DYStrUtils {

    //joins the parts into one string, e.g. ("slots=", arr) -> "slots=[...]"
    public static String buildStr(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}
