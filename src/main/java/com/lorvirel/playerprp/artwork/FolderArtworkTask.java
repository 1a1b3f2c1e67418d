/*
 * Lists the .jpg and .png files directly inside one folder, in the background, and wraps them in
 * an ArtworkFolderPager set to its first page. The callback receives the pager on the main thread,
 * or null when the path is null, not a directory, empty, holds no such image, or an exception
 * occurs.
 */
package com.lorvirel.playerprp.artwork;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lorvirel.playerprp.ItemSource;
import com.lorvirel.playerprp.ResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class FolderArtworkTask extends AsyncTask {

    private Context context;
    private String folderPath;
    private ResultCallback listener;

    public FolderArtworkTask(Context context, String folderPath, ResultCallback callback) {
        this.context = context;
        this.folderPath = folderPath;
        this.listener = callback;
    }

    private ItemSource fetchFolderArtwork() {
        try { 
            if (folderPath == null)
                return null;
            File folderFile = new File(folderPath);
            if (!folderFile.exists() || 
                    !folderFile.isDirectory())
                return null;
            File files[] = folderFile.listFiles();
            // listFiles returns null on an I/O error; that case and an empty folder both give
            // null.
            if (files == null || files.length <= 0)
                return null;
            // Stays null when no image matches, so the callback sees null rather than an empty
            // pager.
            ItemSource result = null;
            List<String> imageList = new ArrayList<String>();
            // Subfolders are not searched, and files keep the order that listFiles returns, which
            // is not sorted.
            for (int i = 0; i < files.length; i++) {
                // Lowercased so that "COVER.JPG" also matches; ".jpeg" and other extensions do
                // not.
                String fullname = files[i].getName().toLowerCase();
                if (fullname.endsWith(".jpg") ||
                        fullname.endsWith(".png")) {
                    imageList.add(files[i].getAbsolutePath());
                }
            }
            if (imageList.size() > 0) {
                result = new ArtworkFolderPager(this, imageList);
                // getPageCount is the page count, at least 1 here. selectFirstPage moves the pager to
                // page 1 so getItems can be called.
                if (result.getPageCount() > 0) {
                    result.selectFirstPage();
                }
            }
            return result;
        } catch (Exception e) {
            Log.e("ArtGetAllFromAlbumFolderTask", "Error while fetching for album folder artwork: ", e);
        }

        return null;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return fetchFolderArtwork();
    }

    @Override
    public final void onPostExecute(Object result) {
        ItemSource items = (ItemSource) result;

        listener.onResult(items);	    

        super.onPostExecute(items);
    }

}
