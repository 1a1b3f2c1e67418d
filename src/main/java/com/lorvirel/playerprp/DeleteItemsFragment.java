/*
 * Runs one MediaActionTask over the given ids while a progress dialog shows, then on success
 * toasts the count and removes the ids from ArtworkCache. As a retained fragment it can receive
 * the result while detached; onResult then just stores it and onActivityCreated completes the work
 * after reattachment, with artworkStarted preventing a second task.
 */
package com.lorvirel.playerprp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.lorvirel.playerprp.artwork.MediaActionTask;
import com.lorvirel.playerprp.dialogs.ListRefreshListener;
import com.lorvirel.playerprp.favorites.ArtworkCache;

/**
 * Retained fragment that deletes a set of tracks or videos in the background
 * and reports the outcome once the task has finished.
 */
public final class DeleteItemsFragment extends Fragment implements ResultCallback {
   /**
    * The type argument is always "track", so instances built here take the track branch of
    * finishDeletion.
    */
   public static DeleteItemsFragment newInstance(long[] ids) {
      DeleteItemsFragment frag = new DeleteItemsFragment();
      Bundle args = new Bundle();
      args.putString("type", "track");
      args.putLongArray("ids", ids);
      frag.setArguments(args);
      return frag;
   }

   private AppCompatActivity activity;
   private ProgressDialog progressDialog;

   private String mediaType;
   private long[] ids;

   /**
    * Null until the task reports; Boolean.TRUE means the deletion succeeded, and false ends the
    * fragment without a toast or cache change.
    */
   private Boolean result;

   private boolean artworkStarted;
   private boolean finished;

   private void finishDeletion() {
      // Example: three deleted tracks give the "tracks deleted" plural with quantity 3 and three
      // removeAlbumEntry calls.
      if (result != null && result.booleanValue()) {
         boolean flush = false;
         String message;
         if ("video".equals(mediaType)) {
            message = activity.getResources().getQuantityString(R.plurals.NNNvideosdeleted, ids.length, ids.length);
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            Fragment parent = getTargetFragment();
            if (parent instanceof ListRefreshListener) {
               ((ListRefreshListener) parent).onRefresh();
            }

            // One broadcast is sent after the loop however many entries were removed, and none if
            // no id had an entry.
            ArtworkCache cache = ArtworkCache.getInstance(activity);
            for (int position = 0; position < ids.length; ++position) {
               if (cache.removePlaylistEntry(ids[position])) {
                  flush = true;
               }
            }

            if (flush) {
               activity.sendBroadcast(new Intent("com.lorvirel.playerprp.favoriteschanged"));
            }
         } else if ("track".equals(mediaType)) {
            message = activity.getResources().getQuantityString(R.plurals.NNNtracksdeleted, ids.length, ids.length);
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

            ArtworkCache cache = ArtworkCache.getInstance(activity);
            for (int position = 0; position < ids.length; ++position) {
               if (cache.removeAlbumEntry(ids[position])) {
                  flush = true;
               }
            }

            if (flush) {
               activity.sendBroadcast(new Intent("com.lorvirel.playerprp.favoriteschanged"));
            }
         }
      }

      // Set even on failure or a null result so onActivityCreated does not show progress or finish
      // again.
      finished = true;
   }

   private void dismissProgress() {
      if (progressDialog != null) {
         progressDialog.dismiss();
         progressDialog = null;
      }

   }

   /**
    * Runs on the main thread from the task; with no attached activity the result is only stored,
    * and the next onActivityCreated finishes the deletion.
    */
   public final void onResult(Object result) {
      Boolean r = (Boolean)result;
      if (activity != null) {
         dismissProgress();
         this.result = r;
         finishDeletion();
      } else {
         this.result = r;
      }

   }

   public final void onActivityCreated(Bundle savedInstanceState) {
      if (!finished) {
         activity = (AppCompatActivity) getActivity();
         // No result means the task is still running, so a dialog is shown for the new activity; a
         // result stored while detached is applied instead.
         if (result == null) {
            if (progressDialog == null) {
               int titleId;
               if ("video".equals(mediaType)) {
                  titleId = R.string.deleting_videos;
               } else {
                  titleId = R.string.deleting_items;
               }

               progressDialog = ProgressDialog.show(activity, "", activity.getString(titleId), true);
            }
         } else {
            finishDeletion();
         }

         // Starts the task only on the first attach; the retained instance keeps artworkStarted
         // across activity re-creation.
         if (!artworkStarted) {
            MediaActionTask task = new MediaActionTask(activity.getApplicationContext(), mediaType, ids, this);
            task.execute(new Void[0]);
            artworkStarted = true;
         }
      }

      super.onActivityCreated(savedInstanceState);
   }

   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Bundle args = getArguments();
      mediaType = args.getString("type");
      ids = args.getLongArray("ids");
      setRetainInstance(true);
   }

   public final void onDestroy() {
      finished = true;
      super.onDestroy();
   }

   /**
    * The dialog belongs to the departing activity's window, so it is dismissed here; clearing
    * activity routes a late result into the stored path of onResult.
    */
   public final void onDetach() {
      dismissProgress();
      activity = null;
      super.onDetach();
   }
}
