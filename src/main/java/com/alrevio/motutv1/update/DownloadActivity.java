/*
 * Looks up the update for the package named in the intent and downloads its APK file while showing
 * progress. It then launches the system installer on the saved file and closes. CheckUpdate's
 * success callback hands the first listed App's file to WriteApkToStorage, which reports back
 * through handler. Because handler is bound to the main looper, progress posted from the worker
 * thread reaches the views on the UI thread. After onCreate, the views change only inside handler.
 */
package com.alrevio.motutv1.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.homefortv.buzziptv.R;
import com.alrevio.motutv1.Utils.WriteApkToStorage;
import com.alrevio.motutv1.ipm_requests.CheckUpdate;
import com.alrevio.motutv1.ipm_requests.CheckUpdate_ResultListener;
import com.alrevio.motutv1.model.App;

import java.io.File;
import java.util.List;

/**
 * Downloads the newest APK of the package named by the extra "package" and hands it to the
 * package installer.
 */
public class DownloadActivity extends Activity {

    /**
     * Both are set in onCreate before the request starts, so the handler's messages find them in
     * place.
     */
    ProgressBar progressBar;
    TextView progressText;

    /**
     * Shows WriteApkToStorage's messages: 1 the length, 2 the bytes so far, 3 done with the path,
     * -1 failure.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Messages 1 and 2 both carry their number under the key "length". Here the
                    // number is the total size, which becomes the bar's maximum.
                    progressBar.setMax(msg.getData().getInt("length"));
                    break;
                case 2:
                    progressBar.setProgress(msg.getData().getInt("length"));
                    // For example, with a maximum of 2000000 and 500000 bytes received, the text
                    // reads "500000 / 2000000".
                    progressText.setText(msg.getData().getInt("length") + " / " + progressBar.getMax());
                    break;
                case 3:
                    String path = msg.getData().getString("path");
                    progressText.setText(path);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Uri.fromFile gives a file URI for the saved path, typed with the APK MIME
                    // type so the package installer takes it.
                    intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // The activity ends right after handing the file to the installer, whether or
                    // not the user goes on to install.
                    finish();
                    break;
                case -1:
                    Toast.makeText(DownloadActivity.this, "Update failed", Toast.LENGTH_LONG).show();
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        progressBar = (ProgressBar) findViewById(R.id.download_progress);
        progressText = (TextView) findViewById(R.id.download_text);

        new CheckUpdate().request(getIntent().getStringExtra("package"), new CheckUpdate_ResultListener() {
            @Override
            public void onSuccess(List<App> apps) {
                // This runs on the request's worker thread, so the download runs here too.
                if (apps == null || apps.isEmpty()) {
                    // An empty or missing list counts as failure, so the handler shows the toast
                    // and ends the activity.
                    handler.sendEmptyMessage(-1);
                    return;
                }
                // Only the first App is used. The name to save under is the part after the last
                // slash, so ".../apk/tv-2.apk" gives "tv-2.apk". A string without a slash is used
                // whole, because lastIndexOf returns -1 and adding 1 gives index 0.
                String file = apps.get(0).getFile();
                new WriteApkToStorage(handler).save(file, file.substring(file.lastIndexOf('/') + 1));
            }

            @Override
            public void onError(Throwable throwable) {
                Log.e("download", "onError", throwable);
                // A failed request ends the activity the same way as an empty answer.
                handler.sendEmptyMessage(-1);
            }

            @Override
            public void onFinish() {

            }
        });
    }
}
