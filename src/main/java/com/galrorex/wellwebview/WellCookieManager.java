/*
 * Static helpers over the process-wide WebView CookieManager: clear everything, set one cookie,
 * flush, and read one named value for a URL. Writes are followed by flush so the change reaches
 * persistent storage. Each helper does nothing, or returns null, when getInstance returns null.
 */
package com.galrorex.wellwebview;

import android.webkit.CookieManager;

public class WellCookieManager {

    public static void ClearCookies()
    {
        final CookieManager cookieManager = CookieManager.getInstance();

        if(cookieManager != null)
        {
            // Passing null means no callback signals when removal completes.
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        }
    }

    public static void AddCookie(String url,String cookie){

        final CookieManager cookieManager = CookieManager.getInstance();

        if (cookieManager != null)
        {
            cookieManager.setCookie(url,cookie);
            cookieManager.flush();

        }
    }

    public static void UpdateCookie() {

        final CookieManager cookieManager = CookieManager.getInstance();

        if(cookieManager != null)
        {
            cookieManager.flush();
        }

    }

    /**
     * Splits the cookie string on ';' and each pair on its first '=' only, and trims the name but
     * not the value. For "a=x=y; b=2", the pairs give "a" → "x=y" and "b" → "2". The last match
     * wins; it returns "" when the cookie is missing and null only without a manager.
     */
    public static  String GetCookies(String URL,String name){

        final CookieManager cookieManager = CookieManager.getInstance();

        if(cookieManager != null){

            String value = "";

            String cookies = cookieManager.getCookie(URL);

            if(cookies != null) {

                String[] pairs = cookies.split(";");

                for (int i=0; i<pairs.length; i++) {
                    String pair = pairs[i];
                    String[] nameAndValue = pair.split("=", 2);

                    if (nameAndValue[0].trim().equals(name)) {

                        if (nameAndValue.length>=2) {

                            value = nameAndValue[1];
                        }
                    }
                }
            }

            return value;
        }

        return null;
    }
}
