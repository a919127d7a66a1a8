/*
 * Checks the update path by replacing the backend's answer for the update-info path through
 * Backend.answers. A newer entry must make LiveTvActivity start DownloadActivity, which fetches
 * the APK and hands it to the installer. A missing file must give an "Update failed" toast, and
 * the default or an unreadable answer must only lead to the login failure.
 */
package com.alrevio.motutv1;

import android.content.Intent;

import com.alrevio.motutv1.update.DownloadActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import backend.Backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Backend looks answers up by the exact request path before its suffix rules, so this key must
     * match the path in full.
     */
    private static final String UPDATE = "/channel/android/getApkUpdateInfo.htm";

    @Before
    public void setUp() {
        Screen.startBackend();
    }

    @After
    public void tearDown() {
        // answers is static and outlives each test, so without this an override would leak into
        // the default-answer case of a later test.
        Backend.answers.clear();
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        Backend.answers.put(UPDATE, "[{\"packageName\": \"com.homefortv.buzziptv\", \"verCode\": 2, "
                + "\"file\": \"http://media-host.example:8080/apk/livetv.apk\"}]");
        ActivityController<LiveTvActivity> controller = Screen.launch();
        LiveTvActivity activity = controller.get();
        Intent[] download = new Intent[1];
        // The one-element array lets the lambda keep the intent it finds, since a lambda can
        // capture only effectively final locals.
        assertTrue(Screen.waitFor(() -> (download[0] = shadowOf(activity).getNextStartedActivity()) != null));
        assertEquals(DownloadActivity.class.getName(), download[0].getComponent().getClassName());
        assertEquals("com.homefortv.buzziptv", download[0].getStringExtra("package"));
        assertTrue(Screen.waitFor(() -> Screen.toasts().contains("Fail to login")));

        // Robolectric does not start the next activity by itself, so the test builds
        // DownloadActivity from the captured intent.
        DownloadActivity downloading = Robolectric.buildActivity(DownloadActivity.class, download[0]).setup().get();
        Intent[] install = new Intent[1];
        assertTrue(Screen.waitFor(() -> (install[0] = shadowOf(downloading).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // Backend serves paths under /apk/ from the data folder's apk directory, so with the
        // default folder the installed file must equal this one byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/apk/livetv.apk")),
                Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
        assertTrue(downloading.isFinishing());
        Screen.end(controller);
    }

    @Test
    public void failedDownloadSaysSoAndFinishes() throws Exception {
        // No missing.apk exists in the data folder, so the backend answers the download with 404.
        Backend.answers.put(UPDATE, "[{\"verCode\": 2, \"file\": \"http://media-host.example:8080/apk/missing.apk\"}]");
        Intent intent = new Intent().putExtra("package", "com.homefortv.buzziptv");
        DownloadActivity downloading = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
        assertTrue(Screen.waitFor(downloading::isFinishing));
        assertTrue(Screen.toasts().contains("Update failed"));
        assertNull(shadowOf(downloading).getNextStartedActivity());
    }

    @Test
    public void sameVersionOrFailedRequestOnlyLeadsToRelogin() throws Exception {
        ActivityController<LiveTvActivity> controller = Screen.launch();
        assertTrue(Screen.waitFor(() -> Screen.toasts().contains("Fail to login")));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        Screen.end(controller);

        Backend.answers.put(UPDATE, "not a list");
        controller = Screen.launch();
        // Clearing the shown toasts keeps the first launch's "Fail to login" from satisfying the
        // wait below.
        shadowOf(controller.get().getApplication()).getShownToasts().clear();
        assertTrue(Screen.waitFor(() -> Screen.toasts().contains("Fail to login")));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        Screen.end(controller);
    }
}
