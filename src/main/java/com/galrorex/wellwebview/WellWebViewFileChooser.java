/*
 * onCreate opens the picker at once. onActivityResult turns its reply into a Uri array, gives it
 * to whichever pending callback exists, and then closes. The multi-file callback in
 * WellWebViewWebChromeClient is served first; the single-Uri mUploadMessage gets only the first
 * file.
 */
package com.galrorex.wellwebview;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;

//Opens the picker for <input type=file> and hands the chosen files back to the page
public class WellWebViewFileChooser extends Activity {
    private static final int FILE_CHOOSER_RESULT_CODE = 1;

    public static ValueCallback<Uri> mUploadMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(WellWebViewWebChromeClient.FileChooserParams.createIntent(), FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Uri[] results = null;
        // results stays null when the user backs out or nothing comes back, which tells the page
        // that no file was chosen.
        if (resultCode == RESULT_OK && data != null) {
            ClipData clipData = data.getClipData();
            // Multiple picks arrive as ClipData; a single pick may come only through getData.
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++)
                    results[i] = clipData.getItemAt(i).getUri();
            }
            else if (data.getData() != null) {
                results = new Uri[]{data.getData()};
            }
        }

        if (WellWebViewWebChromeClient.mFilePathCallback != null) {
            WellWebViewWebChromeClient.mFilePathCallback.onReceiveValue(results);
            // Each callback is cleared after use so that it is answered only once.
            WellWebViewWebChromeClient.mFilePathCallback = null;
        }
        else if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(results == null ? null : results[0]);
            mUploadMessage = null;
        }
        finish();
    }
}
