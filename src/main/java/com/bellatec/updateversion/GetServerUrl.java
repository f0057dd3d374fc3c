/*
 * Holds a fixed server base address and returns it from getUrl.
 */
package com.bellatec.updateversion;

public class GetServerUrl {
    static String url = "http://203.0.113.10:89/BeidouOA/";

    public static String getUrl() {
        return url;
    }
}
