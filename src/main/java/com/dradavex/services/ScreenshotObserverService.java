/*
 * Watches the device image collection through a ContentObserver and reports the file path of each
 * new image whose display name starts with "Screenshot" to one listener. Change notifications run
 * on a background HandlerThread, where handleChange queries the newest matching row and treats it
 * as new only if its _ID exceeds lastScreenshotId. The path is then posted to the main thread. A
 * path that arrives with no listener is kept and delivered by the next startListening, and
 * stopListening only detaches the listener, leaving the observer registered.
 */
package com.dradavex.services;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;

import androidx.core.util.Pair;

import com.dradavex.App;

import java.lang.ref.WeakReference;

public class ScreenshotObserverService {

    private static ScreenshotObserverService instance;
    private WeakReference<Context> contextRef;
    private HandlerThread observerThread;
    private Handler observerHandler;
    private Handler mainHandler;
    private ScreenshotObserver observer;
    private boolean inited = false;
    /**
     * Baseline id, set in init to the newest screenshot already present, so screenshots taken
     * before the first startListening are not reported; only larger ids count as new.
     */
    private long lastScreenshotId;
    /**
     * Holds at most one undelivered path; a newer screenshot overwrites an older one.
     */
    private String pendingScreenshot;
    private OnScreenshotTakenListener listener;

    private ScreenshotObserverService(Context context) {
        contextRef = new WeakReference<>(context);
        mainHandler = new Handler(Looper.getMainLooper());

        observerThread = new HandlerThread(getClass().getSimpleName(), Process.THREAD_PRIORITY_BACKGROUND);
        observerThread.start();
        observerHandler = new Handler(observerThread.getLooper());
        observer = new ScreenshotObserver(observerHandler, this);
    }

    public static ScreenshotObserverService getInstance() {
        if (instance == null) {
            instance = new ScreenshotObserverService(App.getContext());
        }

        return instance;
    }

    /**
     * Ignores a null listener or a cleared context. Replaces any earlier listener and, when a path
     * is pending, delivers it at once on the calling thread.
     */
    public void startListening(OnScreenshotTakenListener listener) {
        if (contextRef.get() == null || listener == null)
            return;

        init();
        this.listener = listener;

        if (pendingScreenshot != null) {
            onScreenshotTaken(pendingScreenshot);
        }
    }

    public void stopListening() {
        this.listener = null;
    }

    private void init() {
        if (!inited) {
            inited = true;
            contextRef.get().getContentResolver().
                    registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);

            // If this query fails or finds nothing, the baseline stays 0, and the first change
            // then reports the newest existing screenshot.
            Pair<Long, String> data = getLastScreenshot();
            if (data != null && data.first != null) {
                lastScreenshotId = data.first;
            }
        }
    }

    /**
     * Runs on the observer thread. Example: with baseline 40, a change that finds row 41 reports
     * it and makes 41 the baseline; a further notification that still finds 41 is ignored.
     */
    private void handleChange() {
        Pair<Long, String> newScreenshot = getLastScreenshot();
        if (newScreenshot != null && newScreenshot.first != null && newScreenshot.first > lastScreenshotId) {
            lastScreenshotId = newScreenshot.first;
            final String screenshotPath = newScreenshot.second;

            // With no listener on the main thread the path stays in pendingScreenshot for startListening to deliver.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onScreenshotTaken(screenshotPath);
                }
            });
        }
    }

    private void onScreenshotTaken(String screenshotPath) {
        if (listener != null) {
            listener.onScreenshotTaken(screenshotPath);
            pendingScreenshot = null;
        } else {
            pendingScreenshot = screenshotPath;
        }
    }

    /**
     * Returns the (_ID, DATA) pair of the newest matching row, or null when there is no context,
     * no match or any exception; the cursor is closed in every case.
     */
    private Pair<Long, String> getLastScreenshot() {
        Cursor cursor = null;
        try {
            cursor = getCursor();
            if (cursor != null && cursor.moveToFirst()) {
                Pair<Long, String> result = new Pair<>(cursor.getLong(0), cursor.getString(1));
                return result;
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * The projection order matches getLong(0) and getString(1), and "limit 1" is appended to the
     * sort clause so at most one row comes back.
     */
    private Cursor getCursor() {
        if (contextRef.get() != null) {
            return contextRef.get().getContentResolver().
                    query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA},
                            MediaStore.Images.ImageColumns.DISPLAY_NAME + " like 'Screenshot%'", null,
                            MediaStore.Images.ImageColumns.DATE_ADDED + " desc limit 1");
        }

        return null;
    }

    public interface OnScreenshotTakenListener {
        void onScreenshotTaken(String screenshotPath);
    }

    /**
     * Holds the service only through a weak reference, so the content resolver's registration does
     * not keep it reachable. Self-changes are ignored, and both onChange variants forward to
     * handleChange, so one change may reach it more than once; the id comparison there reports
     * each new row once.
     */
    private static class ScreenshotObserver extends ContentObserver {

        private WeakReference<ScreenshotObserverService> outerRef;

        public ScreenshotObserver(Handler handler, ScreenshotObserverService screenshotObserverService) {
            super(handler);
            outerRef = new WeakReference<>(screenshotObserverService);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (selfChange) {
                return;
            }
            if (outerRef.get() != null) {
                outerRef.get().handleChange();
            }
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            if (selfChange) {
                return;
            }
            if (outerRef.get() != null) {
                outerRef.get().handleChange();
            }
        }
    }
}
