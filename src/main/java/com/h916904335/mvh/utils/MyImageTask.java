/*
 * Takes a frame from a video on a background thread, saves it as a PNG in the app's external files
 * directory, and reports the file path or a failure to a listener. The video path comes from the
 * constructor, not from execute's arguments, and the listener must be set before the task
 * completes.
 */
package com.h916904335.mvh.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public  class MyImageTask extends AsyncTask<String, Void, String> {

    private String path;
    private Context context;

    public interface OnDataFinishedListener {//回调接口
        void onDataSuccessfully(String result);

        void onDataFailed();
    }

    /**
     * onPostExecute calls this without a null check, so set it before execute.
     */
    OnDataFinishedListener onDataFinishedListener;

    public MyImageTask(String path, Context context) {
        this.path = path;
        this.context = context;
    }

    public void setOnDataFinishedListener(OnDataFinishedListener onDataFinishedListener) {
        this.onDataFinishedListener = onDataFinishedListener;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... args) {
        // When the path is longer than 15 characters, the name uses the 11 characters before the
        // last 4, so a path ending ABCDEFGHIJK.mp4 gives PIC_ABCDEFGHIJK.png. Shorter paths use
        // the current time.
        String udata = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        if (path.length() > 15) {
            udata = path.substring(path.length() - 15, path.length() - 4);
        }
        String videoImageName = "PIC_" + udata + ".png";
        File imageFile = new File(context.getExternalFilesDir(null) + "/" + videoImageName);
        //图片文件路径
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        Log.i("<<MY", "<svp>" + path);

        try {
            mmr.setDataSource(path);
        } catch (RuntimeException e) {
            // A missing or unreadable video gives no poster.
            return null;
        }
        String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        Log.i("<<MY", "<><>" + duration);

        // getFrameAtTime takes microseconds, so 500 asks for a frame at the very start of the
        // video.
        Bitmap bitmap = Tools.compressImage(mmr.getFrameAtTime(500));
        if (bitmap == null) {
            return null;
        }
        FileOutputStream fos;
        try {
            // If the file already exists, createNewFile leaves it alone and the stream below
            // overwrites it.
            imageFile.createNewFile();
            fos = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path is returned even when writing failed; only an unreadable video or one without a
        // frame gives null.
        String mRecentCapture = imageFile.toString();
        Log.i("<<MY", "<<CUSTOM" + mRecentCapture);
        return mRecentCapture;
    }

    /**
     * Runs on the main thread after doInBackground. A null result means the video could not be
     * read or had no frame.
     */
    protected void onPostExecute(String result) {
        if (result != null) {
            onDataFinishedListener.onDataSuccessfully(result);
        } else {
            onDataFinishedListener.onDataFailed();
        }
    }
}
