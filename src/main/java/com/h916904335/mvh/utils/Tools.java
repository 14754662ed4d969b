package com.h916904335.mvh.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import com.h916904335.mvh.helper.ApiHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Request encryption, object-store URLs, bitmap helpers and the app's version.
 */
public class Tools {

    private static final String DES_KEY = "wm916904";
    private static final String OSS_BUCKET = "wanmi";

    /**
     * DES/ECB/PKCS5Padding of the UTF-8 text, as URL-safe Base64 without padding, so it can also go
     * into a query string. Returns "" on failure.
     */
    public static String encrypt(String plain) {
        try {
            DESKeySpec keySpec = new DESKeySpec(DES_KEY.getBytes("US-ASCII"));
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
            byte[] out = cipher.doFinal(plain.getBytes("UTF-8"));
            return Base64.encodeToString(out, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Public URL of an object uploaded by OSSUploadHelper.
     */
    public static String appendUrl(String objectKey) {
        return ApiHelper.ossEndpoint() + "/" + OSS_BUCKET + "/" + objectKey;
    }

    /**
     * Re-encodes the bitmap as JPEG, lowering the quality until it fits in about 100 KB. Gives
     * null for a null bitmap.
     */
    public static Bitmap compressImage(Bitmap image) {
        if (image == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.size() / 1024 > 100 && quality > 10) {
            baos.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
    }

    /**
     * Stack blur: each pixel becomes the average of its neighbours within radius, weighted
     * r+1-|d| by distance d. That triangle is two box blurs of width r+1, run along every row and
     * then every column.
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap;
        if (canReuseInBitmap && sentBitmap.isMutable()) {
            bitmap = sentBitmap;
        } else {
            Bitmap.Config config = sentBitmap.getConfig() != null ? sentBitmap.getConfig() : Bitmap.Config.ARGB_8888;
            bitmap = sentBitmap.copy(config, true);
        }
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int max = Math.max(w, h);
        int[] line = new int[max];
        int[] sums = new int[max];
        for (int y = 0; y < h; y++) {
            blurLine(pix, y * w, 1, w, radius, line, sums);
        }
        for (int x = 0; x < w; x++) {
            blurLine(pix, x, w, h, radius, line, sums);
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static void blurLine(int[] pix, int start, int step, int n, int r, int[] line, int[] sums) {
        int div = (r + 1) * (r + 1);
        for (int shift = 0; shift < 32; shift += 8) {
            for (int i = 0; i < n; i++) {
                line[i] = (pix[start + i * step] >>> shift) & 0xff;
            }
            // first box: sums[x] = line[x] + ... + line[x + r]
            int s = 0;
            for (int i = 0; i <= r; i++) {
                s += line[Math.min(i, n - 1)];
            }
            sums[0] = s;
            for (int x = 1; x < n; x++) {
                s += line[Math.min(x + r, n - 1)] - line[x - 1];
                sums[x] = s;
            }
            // second box: sums[x - r] + ... + sums[x]
            s = (r + 1) * sums[0];
            for (int x = 0; x < n; x++) {
                if (x > 0) {
                    s += sums[x] - sums[Math.max(x - r - 1, 0)];
                }
                int v = s / div;
                pix[start + x * step] = (pix[start + x * step] & ~(0xff << shift)) | (v << shift);
            }
        }
    }

    /**
     * Saves the blurred header picture that MySendsActivity shows, as wm/my_send_bg.jpg on
     * external storage.
     */
    public static void savePictures(Bitmap bitmap) {
        File dir = new File(Environment.getExternalStorageDirectory(), "wm");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "my_send_bg.jpg");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The installed versionCode, 0 if unknown.
     */
    public static int packageCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * The installed versionName (sent as clientVersion), "" if unknown.
     */
    public static String packageName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
