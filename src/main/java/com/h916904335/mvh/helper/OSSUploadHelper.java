package com.h916904335.mvh.helper;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.h916904335.mvh.BaseApplication;
import com.h916904335.mvh.interf.INumberChangeInter;
import com.h916904335.mvh.interf.UploadListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Uploads local files to the object store (bucket "wanmi") under folder/unique-name, one after
 * another on a worker thread. Progress and the result are reported on the main thread; the
 * reported values are object keys, which Tools.appendUrl turns into URLs.
 */
public class OSSUploadHelper {

    private static final String BUCKET = "wanmi";
    // The store does not check signatures; the SDK still wants a key pair.
    private static final String ACCESS_KEY_ID = "YOUR_OSS_ACCESS_KEY_ID";
    private static final String ACCESS_KEY_SECRET = "YOUR_OSS_ACCESS_KEY_SECRET";

    private final String folder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OSSUploadHelper(String folder) {
        this.folder = folder;
    }

    /**
     * folder is the first part of every object key. The login token is not needed by the store.
     */
    public static OSSUploadHelper getInstance(String token, String folder) {
        return new OSSUploadHelper(folder);
    }

    /**
     * Uploads the paths; reports the object keys in the order of the paths, and the paths that
     * failed.
     */
    public void setDatas(final List<String> paths, final UploadListener listener, final INumberChangeInter numberChange) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                OSSClient client = newClient();
                final List<String> success = new ArrayList<>();
                final List<String> failure = new ArrayList<>();
                for (int i = 0; i < paths.size(); i++) {
                    String key = upload(client, paths.get(i));
                    if (key != null) {
                        success.add(key);
                    } else {
                        failure.add(paths.get(i));
                    }
                    postNumber(numberChange, i + 1);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUploadComplete(success, failure);
                    }
                });
            }
        }).start();
    }

    /**
     * Uploads the values of a name -> path map; reports name -> object key, and the paths that
     * failed.
     */
    public void setDatas(final Map<String, String> paths, final UploadListener listener, final INumberChangeInter numberChange) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                OSSClient client = newClient();
                final Map<String, String> success = new HashMap<>();
                final List<String> failure = new ArrayList<>();
                int done = 0;
                for (Map.Entry<String, String> entry : paths.entrySet()) {
                    String key = upload(client, entry.getValue());
                    if (key != null) {
                        success.put(entry.getKey(), key);
                    } else {
                        failure.add(entry.getValue());
                    }
                    postNumber(numberChange, ++done);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUploadComplete(success, failure);
                    }
                });
            }
        }).start();
    }

    private OSSClient newClient() {
        ClientConfiguration conf = new ClientConfiguration();
        // Keep the endpoint's path and put the bucket in the path: PUT <endpoint>/wanmi/<key>.
        conf.setPathStyleAccessEnable(true);
        conf.setCustomPathPrefixEnable(true);
        return new OSSClient(BaseApplication.getInstance(), ApiHelper.ossEndpoint(),
                new OSSPlainTextAKSKCredentialProvider(ACCESS_KEY_ID, ACCESS_KEY_SECRET), conf);
    }

    /**
     * Returns the object key, or null when the upload failed.
     */
    private String upload(OSSClient client, String path) {
        if (path == null) {
            return null;
        }
        String name = UUID.randomUUID().toString().replace("-", "");
        int dot = path.lastIndexOf('.');
        if (dot > path.lastIndexOf('/')) {
            name += path.substring(dot);
        }
        String key = folder + "/" + name;
        try {
            client.putObject(new PutObjectRequest(BUCKET, key, path));
            return key;
        } catch (Exception e) {
            Log.i("<<<oss", "<upload failed>" + path + " " + e.getMessage());
            return null;
        }
    }

    private void postNumber(final INumberChangeInter numberChange, final int number) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                numberChange.onNumberChange(number);
            }
        });
    }
}
