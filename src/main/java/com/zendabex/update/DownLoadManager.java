/*
 * Blocks the caller while it copies the response body in 1 KB chunks to a fixed file and updates
 * the dialog.
 */
package com.zendabex.update;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads the update apk to external storage, reporting progress in kb on the dialog. */
public class DownLoadManager {

    public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
        // Only the connect step has a timeout; reads have none set here.
        conn.setConnectTimeout(5000);
        // The dialog's maximum is in whole kilobytes, e.g. 2,500,000 bytes gives 2441.
        pd.setMax(conn.getContentLength() / 1024);
        // The fixed name means each download overwrites the previous file.
        File file = new File(Environment.getExternalStorageDirectory(), "update.apk");
        InputStream is = conn.getInputStream();
        FileOutputStream fos = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[1024];
            int len;
            int total = 0;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                total += len;
                // Progress uses the same kilobyte units as the maximum, e.g. 1536 bytes read shows
                // as 1.
                pd.setProgress(total / 1024);
            }
        } finally {
            fos.close();
            is.close();
            conn.disconnect();
        }
        return file;
    }
}
