/*
 * AsyncTask that downloads one image URL at its original size through Glide on a background thread
 * and passes the resulting file, or null on failure, to the onImageLoaded hook on the UI thread.
 */
package com.obnolio.dayima.v2.ad;

import android.content.Context;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;

import java.io.File;

public class ImageDownloadTask extends AsyncTask<String, Integer, File> {

    private final Context context;

    public ImageDownloadTask(Context context) {
        this.context = context;
    }

    @Override
    protected File doInBackground(String... params) {
        return loadImage(params);
    }

    protected File loadImage(String... params) {
        File file = null;
        // Only the first URL is used.
        String url = params[0];
        try {
            file = (File) Glide.with(context).load(url).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
        } catch (Exception e) {
        }
        return file;
    }

    @Override
    protected void onPostExecute(File result) {
        onImageLoaded(result);
    }

    protected void onImageLoaded(File result) {
    }
}
