package com.caldalio.umabase.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.caldalio.umabase.controller.AppController;

import java.io.File;

/**
 * Files downloaded from URLs (icons, images, ticket PDFs), kept in the app cache directory. The
 * URL of each file and its local path are kept in the preferences "remotefiles", so the files stay
 * known across restarts. Downloads are scheduled tasks (AppController.scheduleFileDownload,
 * FileDownloadTask), which hand the downloaded file over through fileDownloaded.
 */
public class RemoteFilesCache {

    private static final String PREFS_NAME = "remotefiles";

    private static volatile RemoteFilesCache instance;

    private final SharedPreferences pathsByUrl;

    private RemoteFilesCache(Context ctx) {
        pathsByUrl = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static RemoteFilesCache getInstance(Context ctx) {
        if (instance == null) {
            synchronized (RemoteFilesCache.class) {
                if (instance == null) {
                    instance = new RemoteFilesCache(ctx.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Schedules the download of url; the callback is told when the download task ends. A URL that
     * is already being downloaded is not downloaded twice.
     */
    public void downloadFile(String url, RemoteFileDownloadedCallback callback, Context ctx) {
        if (url != null && url.length() > 0) {
            AppController.scheduleFileDownload(url, callback, ctx);
        }
    }

    /**
     * Keeps the file at localPath as the cached copy of url, replacing (and deleting) an older one.
     */
    public synchronized void fileDownloaded(String url, String localPath) {
        String old = pathsByUrl.getString(url, null);
        pathsByUrl.edit().putString(url, localPath).commit();
        if (old != null && !old.equals(localPath)) {
            new File(old).delete();
        }
    }

    /**
     * The cached copy of url, or null when there is none (or its file was removed, e.g. when the
     * cache directory was cleared).
     */
    public synchronized File getCachedFile(String url) {
        if (url == null) {
            return null;
        }
        String path = pathsByUrl.getString(url, null);
        if (path == null) {
            return null;
        }
        File f = new File(path);
        if (!f.isFile()) {
            pathsByUrl.edit().remove(url).commit();
            return null;
        }
        return f;
    }

    public boolean isImageAvailable(String url) {
        return getCachedFile(url) != null;
    }

    public Bitmap getCachedBitmap(String url, Context ctx, boolean downloadIfNotCached) {
        return getCachedBitmap(url, -1, ctx, downloadIfNotCached);
    }

    /**
     * The image at url for an image drawn at xxhdpi (480 dpi).
     */
    public Bitmap getCachedBitmapXXHD(String url, Context ctx, boolean downloadIfNotCached) {
        return getCachedBitmap(url, DisplayMetrics.DENSITY_XXHIGH, ctx, downloadIfNotCached);
    }

    /**
     * Decodes the cached image of url, scaled from sourceDensity (dpi the image was drawn for) to
     * the screen density; a sourceDensity of 0 or less keeps its pixel size. Null when the image
     * is not cached or cannot be decoded; then, with downloadIfNotCached, its download is
     * scheduled.
     */
    public Bitmap getCachedBitmap(String url, int sourceDensity, Context ctx, boolean downloadIfNotCached) {
        Bitmap bitmap = null;
        File f = getCachedFile(url);
        if (f != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (sourceDensity > 0) {
                options.inDensity = sourceDensity;
                options.inTargetDensity = ctx.getResources().getDisplayMetrics().densityDpi;
                options.inScaled = true;
            }
            bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
        }
        if (bitmap == null && downloadIfNotCached) {
            downloadFile(url, null, ctx);
        }
        return bitmap;
    }
}
