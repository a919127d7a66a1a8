/*
 * Clears the app's stored data and then ends its process. execute starts this activity in a new,
 * cleared task that is kept out of recents. onCreate then clears user data through the system call
 * on KitKat and later, or on older versions deletes the data directory's children and the vod.db
 * database. It then finishes every activity in the task and exits.
 */
package com.alrevio.motutv1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.io.File;

@SuppressLint("NewApi")
public class ExitActivity extends Activity {
    public static void execute(Context from) {
        Intent exitApp = new Intent(from, ExitActivity.class);
        exitApp.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION |
            Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        exitApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        from.startActivity(exitApp);
    }

    /**
     * Deletes depth first, children before their directory, because File.delete fails on a
     * non-empty directory; it returns only whether path itself was removed, and false for null.
     */
    public static boolean deleteAll(File path) {
        boolean result = false;
        if (null != path) {
            if (path.isDirectory()) {
                for (String child : path.list()) {
                    deleteAll(new File(path, child));
                }
            }
            result = path.delete();
        }
        return result;
    }

    public void deletePackages() {
        // The cache directory's parent is the app's own data directory, which holds its cache,
        // files, databases and preferences.
        File root_dir = new File(getCacheDir().getParent());
        if (root_dir.exists ()) {
            for (String dir_name : root_dir.list ()) {
                    // The lib entry is kept; every other child of the data directory is deleted.
                    if (dir_name.equals("lib"))
                        continue;

                    deleteAll(new File(root_dir, dir_name));
                    Log.i("TAG", "**************** File /data/data/APP_PACKAGE/" + dir_name + " DELETED *******************");
            }
        }
    }

    private void cleanup() {
        if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT)
            ((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE)).clearApplicationUserData();
        else {
            deletePackages();
            deleteDatabase("vod.db");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cleanup();

        finishAffinity();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            finish();
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
