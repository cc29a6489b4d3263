/*
 * Checks the screenshot flow that screens inherit under Robolectric. A Media provider registered
 * under the media store's authority answers the app's image queries. A screenshot is made by
 * writing a small file, adding its row to that provider and notifying the images URI. The first
 * test then expects an offer dialog whose positive button starts a mail intent. The second checks
 * that Splash does not ask for storage permission, that the next screen asks once, and that after
 * a denial there is neither a second ask nor an offer.
 */
package com.dradavex.activities.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;

import com.dradavex.AppHost;
import com.dradavex.activities.HomeActivity;
import com.dradavex.activities.faq.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A screenshot taken while a screen is in front is offered for sending to support by e-mail,
 * the file shared through the app's FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityScreenshotTest {
    /**
     * The one permission the tests grant, expect to be asked for, or deny.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};
    private AppHost host;
    private Media media;

    @Before
    public void setUp() {
        // Storage is left out here, unlike location, so each test settles it: the first grants it,
        // the second sees it requested.
        host = new AppHost().grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Registering under MediaStore.AUTHORITY sends queries on the images URI to this provider;
        // keeping the instance lets tests add rows to it.
        media = Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY).get();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void screenshotOnHomeIsSentToSupport() throws Exception {
        host.grant(STORAGE);
        host.signIn();
        host.launch();
        host.follow(HomeActivity.class);
        // The name must start with Screenshot for the provider's query to return its row.
        File shot = takeScreenshot("Screenshot_20261217-163000.png");

        AlertDialog dialog = offered();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        Intent mail = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri stream = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI of the app's FileProvider, not the raw file path.
        assertEquals("com.dradavex.fileprovider", stream.getAuthority());
        // The file holds 3 bytes, so an available() of 3 shows the URI opens onto the written
        // file.
        assertEquals(shot.length(), host.app.getContentResolver().openInputStream(stream).available());
        // Without the read grant flag, the receiving mail app could not open the content URI.
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** Splash does not ask for storage; the first other screen asks once, and a denial is not asked again. */
    @Test
    public void storageIsAskedOnceOnScreensThatMayAsk() {
        Activity splash = host.launch();
        assertNull(shadowOf(splash).getLastRequestedPermission());
        Activity page = host.start(new Intent(host.app, WebViewActivity.class));
        // The first screen after Splash asks with request code 13; the denial below is delivered
        // with that same code.
        assertEquals(13, shadowOf(page).getLastRequestedPermission().requestCode);
        // Robolectric records permission requests but does not answer them, so the result is
        // delivered by hand.
        page.onRequestPermissionsResult(13, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        Activity next = host.start(new Intent(host.app, WebViewActivity.class));
        assertNull(shadowOf(next).getLastRequestedPermission());
        takeScreenshot("Screenshot_1.png");
        // A condition that is never true lets 500 ms pass, giving an offer time to appear if one
        // were coming.
        AppHost.waitUntil(() -> false, 500);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    private File takeScreenshot(String name) {
        File file = new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots/" + name);
        try {
            // The parent folders may not exist yet, so they are made first.
            file.getParentFile().mkdirs();
            java.nio.file.Files.write(file.toPath(), new byte[]{1, 2, 3});
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // The id is the list size plus one, so ids run 1, 2, … in the order rows are added; then
        // come the absolute path and the display name.
        media.images.add(new Object[]{media.images.size() + 1L, file.getAbsolutePath(), name});
        // The provider sends no change notice of its own, so this call is what tells observers of
        // the images URI that an image was added.
        host.app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        return file;
    }

    private static AlertDialog offered() {
        return AppHost.alert();
    }

    /** The device's media store: images (id, file, display name), newest last; answers the newest screenshot. */
    public static class Media extends ContentProvider {
        /**
         * Rows of id, absolute path and display name, newest last; only query reads them.
         */
        final List<Object[]> images = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Each row added holds id and path only, so the caller's projection must name exactly
            // two columns in that order; MatrixCursor.addRow rejects any other length.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Walking from the end finds the newest screenshot first, and the break keeps at most
            // one row: with rows IMG_1 then Screenshot_2, only row 2 comes back, and with no
            // screenshot the cursor is empty. The selection and sort arguments are not used.
            for (int i = images.size() - 1; i >= 0; i--) {
                if (((String) images.get(i)[2]).startsWith("Screenshot")) {
                    cursor.addRow(new Object[]{images.get(i)[0], images.get(i)[1]});
                    break;
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert gives null, and delete and update report no rows
            // changed.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
