package com.galrorex.wellwebview;

import java.util.HashMap;

//Implemented on the Unity (C#) side and handed in with Init(); every result goes back through it
public interface UnityCallbackListener {
    void OnFinishedInit();

    void OnCallbackActionFinished(String ID, String result, String error);

    void OnPageProgressLoad(int progress);

    void onMessageReceived(String url, String scheme, String host, HashMap<String, String> args);

    void OnGetHtmlCallback(boolean executeOnModule, String ID, String html);

    void OnMultipleWindowOpened();

    void OnMultipleWindowClosed();
}
