/*
 * Runs an artwork cleanup in the background for one artwork kind. When the cleanup reports, it
 * clears the matching in-memory artwork caches, sends a local broadcast and shows a toast. Because
 * the instance is retained, onActivityCreated rebinds to each new activity, shows a progress
 * dialog while the task is still running, and starts the task only once. onResult is the task's
 * callback: with no activity attached it stores the count, and onActivityCreated shows it later.
 * The done flag keeps onActivityCreated from repeating any of this once the result has been shown.
 */
package com.lorvirel.playerprp.settings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.TaskCallback;
import com.lorvirel.playerprp.artwork.ArtworkCache;
import com.lorvirel.playerprp.artwork.ArtworkCleanupTask;

/**
 * Retained fragment that runs the artwork cleanup task and reports its result.
 * Types: 0 artist, 1 album, 2 genre, 3 composer.
 */
public final class ArtworkDeleteFragment extends Fragment 
	implements TaskCallback {

	/**
	 * Count returned by the task. Null means the cleanup failed, which leads to the error toast
	 * instead of a result toast.
	 */
	private Integer result;
	/**
	 * Set once the task has reported, whether or not it returned a count.
	 */
	private boolean resultReceived;
	/**
	 * Read from the arguments in onCreate. It picks the caches, broadcast action, strings and task
	 * mode used everywhere below.
	 */
	private int type;
	/**
	 * Prevents a second task from starting when onActivityCreated runs again on a recreated
	 * activity.
	 */
	private boolean taskStarted;
	/**
	 * Once true, onActivityCreated skips all its work, so a finished result is not shown twice.
	 */
	private boolean done;
	private ProgressDialog progressDialog;
	/**
	 * Null between onDetach and the next onActivityCreated. onResult tests it to decide whether to
	 * report now or defer.
	 */
	private AppCompatActivity activity;

	public static ArtworkDeleteFragment newInstance(int type) {
		ArtworkDeleteFragment fragment = new ArtworkDeleteFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Only a non-null result clears caches and broadcasts, so listeners refresh artwork only after
	 * a successful cleanup. A type outside 0 to 3 skips the clearing but still reaches
	 * showDeleteResult, which then finds no message and shows nothing.
	 */
	private void onDeleteFinished() {
		if (result != null) {
			Intent intent;
			if (type == 0) {
				ArtworkCache.clearLongCaches();
				intent = new Intent();
				intent.setAction("com.lorvirel.playerprp.artistartclear");
				LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
			} else if (type == 3) {
				ArtworkCache.clearStringCaches();
				intent = new Intent();
				intent.setAction("com.lorvirel.playerprp.composerartclear");
				LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
			} else if (type == 2) {
				ArtworkCache.clearTrackCaches();
				intent = new Intent();
				intent.setAction("com.lorvirel.playerprp.genreartclear");
				LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
			} else if (type == 1) {
				ArtworkCache.clearAlbumCaches();
				intent = new Intent();
				intent.setAction("com.lorvirel.playerprp.albumartclear");
				LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
			}
			showDeleteResult(result);
		} else {
			showDeleteError();
		}
		// Set on both branches, so a later onActivityCreated will not replay the result.
		done = true;
	}

	private void showDeleteError() {
		String message;
		if (type == 0) {
			message = activity.getString(R.string.delete_artist_art_error);
		} else if (type == 3) {
			message = activity.getString(R.string.delete_composer_art_error);
		} else if (type == 1) {
			message = activity.getString(R.string.delete_album_art_error);
		} else if (type == 2) {
			message = activity.getString(R.string.delete_genre_art_error);
		} else {
			message = null;
		}

		if (message != null) {
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A count of zero uses a fixed none string. Otherwise a plural resource is chosen by count,
	 * and count is also the format argument: for example, 3 selects the plural form for 3 and
	 * inserts 3.
	 */
	private void showDeleteResult(int count) {
		String message = null;
		if (count == 0) {
			if (type == 0) {
				message = activity.getString(R.string.delete_artist_art_none);
			} else if (type == 3) {
				message = activity.getString(R.string.delete_composer_art_none);
			} else if (type == 1) {
				message = activity.getString(R.string.delete_album_art_none);
			} else if (type == 2) {
				message = activity.getString(R.string.delete_genre_art_none);
			}
		} else {
			if (type == 0) {
				message = activity.getResources().getQuantityString(
						R.plurals.delete_artist_art_success, count, count);
			} else if (type == 3) {
				message = activity.getResources().getQuantityString(
						R.plurals.delete_composer_art_success, count, count);
			} else if (type == 1) {
				message = activity.getResources().getQuantityString(
						R.plurals.delete_album_art_success, count, count);
			} else if (type == 2) {
				message = activity.getResources().getQuantityString(
						R.plurals.delete_genre_art_success, count, count);
			}
		}

		if (message != null) {
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		}
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onResult(Object result) {
		// The task is expected to deliver an Integer or null; any other type fails this cast.
		Integer intResult = (Integer) result;
		resultReceived = true;
		// With an activity attached, the dialog is closed and the result is shown at once.
		// Otherwise only the count is kept, and resultReceived lets onActivityCreated show it
		// after reattaching.
		if (activity != null) {
			dismissProgress();
			this.result = intResult;
			onDeleteFinished();
		} else {
			this.result = intResult;
		}
	}

	@Override
	public void onProgress(Object[] values) {
		// We keep our same progress dialog
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if (!done) {

			// A retained fragment outlives the activity that created it, so the reference is
			// refreshed on every attach.
			activity = (AppCompatActivity)getActivity();

			// If the task finished while detached, the stored result is reported now instead of
			// showing a progress dialog.
			if (resultReceived) {
				onDeleteFinished();
			} else if (progressDialog == null) {
				if (type == 0) {
					progressDialog = ProgressDialog.show(activity,
							activity.getString(R.string.delete_artist_art_title),
							activity.getString(R.string.deleting_artist_art_message), true);
				} else if (type == 3) {
					progressDialog = ProgressDialog.show(activity,
							activity.getString(R.string.delete_composer_art_title),
							activity.getString(R.string.deleting_composer_art_message), true);
				} else if (type == 2) {
					progressDialog = ProgressDialog.show(activity,
							activity.getString(R.string.delete_genre_art_title),
							activity.getString(R.string.deleting_genre_art_message), true);
				} else if (type == 1) {
					progressDialog = ProgressDialog.show(activity,
							activity.getString(R.string.delete_album_art_title),
							activity.getString(R.string.deleting_album_art_message), true);
				}
			}

			if (!taskStarted) {
				ArtworkCleanupTask task = new ArtworkCleanupTask(this, type);
				task.execute(); 
				taskStarted = true;
			}
		}

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		type = args.getInt("type");
		// Retaining the instance keeps the task's callback target, the stored result and the flags
		// alive across activity recreation.
		setRetainInstance(true);
	}

	@Override
	public void onDestroy() {
		done = true;
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		// The dialog belongs to the departing activity, so it is dismissed and dropped before the
		// activity reference is cleared.
		dismissProgress();
		activity = null;
		super.onDetach();
	}
}
