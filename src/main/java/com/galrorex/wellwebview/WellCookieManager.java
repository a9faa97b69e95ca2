package com.galrorex.wellwebview;

import android.webkit.CookieManager;

public class WellCookieManager {

    public static void ClearCookies()
    {
        final android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();

        if(cookieManager != null)
        {
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        }
    }

    public static void AddCookie(String url,String cookie){

        final android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();

        if (cookieManager != null)
        {
            cookieManager.setCookie(url,cookie);
            cookieManager.flush();

        }
    }

    public static void UpdateCookie() {

        final android.webkit.CookieManager cookieManager = CookieManager.getInstance();

        if(cookieManager != null)
        {
            cookieManager.flush();
        }

    }

    public static  String GetCookies(String URL,String cookie){

        final android.webkit.CookieManager cookieManager = CookieManager.getInstance();

        if(cookieManager != null){

            String value = "";

            String cookies = cookieManager.getCookie(URL);

            if(cookies != null) {

                String[] temp = cookies.split(";");

                for (int i=0; i<temp.length; i++) {
                    String ar1 = temp[i];

                    if (ar1.split("=", 2)[0].trim().equals(cookie)) {

                        String[] temp1 = ar1.split("=", 2);

                        if (temp1.length>=2) {

                            value = temp1[1];
                        }
                    }
                }
            }

            return value;
        }

        return null;
    }
}
