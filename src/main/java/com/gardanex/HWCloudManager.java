package com.gardanex;

/**
 * Settings of the handwriting service: the user id sent with each request and the service's base
 * address.
 */
public class HWCloudManager {
    public static final String UID = "hkzw";

    /** The system property "gardanex.server" points the views at another server. */
    public static String getServer() {
        return System.getProperty("gardanex.server", "https://api.gardanex.com");
    }
}
