/*
 * Downloads a URL into a file under an apk folder on external storage and reports progress to an
 * optional Handler. save blocks while it copies the stream in 4 KB chunks and sends messages by
 * what code: 1 with the content length before copying, 2 with the running byte count after each
 * chunk, and 4 if isActive goes false mid-copy. It sends -1 on any exception and 3 with the path
 * and length on success. It returns the file path, or null on failure or cancellation.
 */
package com.alrevio.motutv1.Utils;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class WriteApkToStorage {
    private final String ext = "apk";
    private Handler handler;
    private boolean isActive = false;

    public WriteApkToStorage() {
    }

    public WriteApkToStorage(Handler handler) {
        this.handler = handler;
    }

    private void message(Message msg) {
        if (handler != null)
            handler.sendMessage(msg);
    }

    public String save(final String src, final String file) {
        String result = null;
        int fileSize = 0;
        InputStream in = null;
        FileOutputStream out = null;
        isActive = true;

        try {
            URL url = new URL(src);
            URLConnection conn = url.openConnection();

            if (conn.getReadTimeout() == 5)
                return null;

            in = conn.getInputStream();

            String path = Environment.getExternalStorageDirectory() + "/" + ext;
            File f = new File(path);
            if (!f.exists()) {
                f.mkdir();
            }

            path = path + "/" + file;
            f = new File(path);
            if (!f.exists()) {
                f.createNewFile();
            }

            byte[] buffer = new byte[4096];
            // size comes from the Content-Length header and is -1 when the server sends none, so
            // the length in messages 1 and 3 may be -1.
            int len, size = conn.getContentLength();
            int upbytes = 0;

            Message msg = new Message();
            msg.what = 1;

            Bundle b = new Bundle();
            b.putInt("length", size);
            msg.setData(b);

            message(msg);

            out = new FileOutputStream(f);

            while ((len = in.read(buffer)) != -1) {
                // download cancelled
                if (!isActive) {
                    msg = new Message();
                    msg.what = 4;
                    message(msg);
                    // Returning here still runs the finally block, which closes both streams; the
                    // partly written file stays on disk.
                    return result;
                }

                upbytes += len;

                out.write(buffer, 0, len);

                msg = new Message();
                msg.what = 2;

                b = new Bundle();
                b.putInt("length", upbytes);
                msg.setData(b);

                message(msg);
            }

            result = path;
            fileSize = size;
        } catch (Exception e) {
            Message a = new Message();
            a.what = -1;
            message(a);
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (Exception e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }

        // The success message is sent only after the finally block has flushed and closed the
        // output, so the file is complete when message 3 arrives.
        if (result != null) {
            Message msg = new Message();
            msg.what = 3;

            Bundle b = new Bundle();
            b.putString("path", result);
            b.putInt("length", fileSize);
            msg.setData(b);

            message(msg);
        }

        return result;
    }
}
