/*
 * Keeps the parts of the last url that SetUrl accepted in static fields for the getters to read.
 */
package com.galrorex.wellwebview;

import android.net.Uri;

import java.util.HashMap;

class Utils {
    private static String Scheme;
    private static String Host;
    private static HashMap<String, String> Args = new HashMap<>();

    //Take a custom scheme url (scheme://host?key=value&...) apart; false when it can't be parsed
    public static boolean SetUrl(String url) {
        Uri uri = Uri.parse(url);

        if (uri.getScheme() == null || !uri.isHierarchical())
            return false;

        HashMap<String, String> args = new HashMap<>();
        for (String key : uri.getQueryParameterNames())
            args.put(key, uri.getQueryParameter(key));

        Scheme = uri.getScheme();
        Host = uri.getHost();
        Args = args;
        return true;
    }

    public static String GetScheme() {
        return Scheme;
    }

    public static String GetHost() {
        return Host;
    }

    public static HashMap<String, String> GetArgsDictionary() {
        return Args;
    }
}
