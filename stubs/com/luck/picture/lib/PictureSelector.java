// Stand-in for PictureSelector 2.x (com.luck.picture.lib): hands the choice on to the system's picker and camera.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The result intent carries the chosen files as getData() or getClipData() URIs: file:// URIs
 * and plain paths are used as they are, content:// URIs are copied into the cache dir. A camera
 * that returns only a thumbnail (the "data" Bitmap extra) gets it saved there too.
 */
public final class PictureSelector {

    private static final String TAG = "PictureSelector";

    /** Context and limits of the choice in progress, read back by obtainMultipleResult. */
    private static Context appContext;
    private static int maxNum = Integer.MAX_VALUE;
    private static int videoMaxSecond;

    private final Activity activity;
    private final Fragment fragment;

    private PictureSelector(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        Context context = activity != null ? activity : fragment.getActivity();
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity, null);
    }

    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(null, fragment);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, mimeType, false);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(this, mimeType, true);
    }

    void start(Intent intent, int requestCode, int max, int videoSeconds) {
        maxNum = max;
        videoMaxSecond = videoSeconds;
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The library reads back a list that its own picker activity put into the result intent; here
     * the system's URIs are parsed instead.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null) {
            return result;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            // The system picker sets no count limit, so picks beyond the requested number are
            // dropped here, unlike the library, whose own grid stops further selection.
            if (result.size() >= maxNum) {
                break;
            }
            String path = toPath(uri);
            if (path != null && !tooLong(path)) {
                result.add(new LocalMedia(path));
            }
        }
        Object thumb = data.getExtras() == null ? null : data.getExtras().get("data");
        // Without an output URI the platform camera returns only a small preview bitmap, so this
        // saved file is thumbnail-sized, whereas the library keeps the full photo.
        if (result.isEmpty() && thumb instanceof Bitmap && appContext != null) {
            File file = new File(appContext.getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                ((Bitmap) thumb).compress(Bitmap.CompressFormat.JPEG, 90, out);
                result.add(new LocalMedia(file.getAbsolutePath()));
            } catch (Exception e) {
                Log.e(TAG, "save camera picture", e);
            }
        }
        return result;
    }

    /** A real file path for uri, or null if it can't be read. */
    private static String toPath(Uri uri) {
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (appContext == null) {
            return null;
        }
        ContentResolver resolver = appContext.getContentResolver();
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        File file = new File(appContext.getCacheDir(), "picture_" + System.nanoTime() + (ext == null ? "" : "." + ext));
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "copy " + uri, e);
            return null;
        }
    }

    /** True for a video longer than the limit of the last choice; unknown lengths pass. */
    private static boolean tooLong(String path) {
        if (videoMaxSecond <= 0) {
            return false;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms != null && Long.parseLong(ms) > videoMaxSecond * 1000L;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to free
            }
        }
    }
}
