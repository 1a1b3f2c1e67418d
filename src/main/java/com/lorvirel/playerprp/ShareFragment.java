/*
 * Shares a song, album or artist through a chooser. The factory arguments are read in onCreate,
 * and onActivityCreated starts one ShareImageTask that builds the attachment. While the task runs,
 * a progress dialog is shown if any id is set. The task's URI arrives in onResult, which shares at
 * once when an activity is attached; otherwise it keeps the URI until the next onActivityCreated.
 * The instance is retained, so the task and these flags survive activity recreation.
 */
package com.lorvirel.playerprp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * This fragment takes care of sharing music.
 */
public final class ShareFragment extends Fragment implements ResultCallback {

	/**
	 * Null between onDetach and the next onAttach; onResult checks it to decide whether it can
	 * share now.
	 */
	private Activity activity;
	private long albumId;
	private String albumName;
	private long artistId;
	private String artistName;
	private Uri attachmentUri;
	/**
	 * Set after a share attempt or in onDestroy; from then on onActivityCreated does nothing.
	 */
	private boolean finished;
	private ShareImageTask imageTask;
	private ProgressDialog progressDialog;
	private long songId;
	private String songFile;
	private String songName;
	/**
	 * Keeps the task to one start per instance, since a retained fragment sees onActivityCreated
	 * again after each recreation.
	 */
	private boolean started;
	private boolean resultReady;

	/**
	 * Creates a new instance of this fragment.
	 */
	public static ShareFragment newSongByIdInstance(long songId, String songName, 
			String artistName) {
		final ShareFragment fragment = new ShareFragment();
		final Bundle args = new Bundle();
		args.putString("songname", songName);
		args.putString("artistname", artistName);
		args.putLong("songid", songId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Creates a new instance of this fragment.
	 */
	public static ShareFragment newArtistInstance(String songName, long artistId, 
			String artistName) {
		final ShareFragment fragment = new ShareFragment();
		final Bundle args = new Bundle();
		args.putString("songname", songName);
		args.putLong("artistid", artistId);
		args.putString("artistname", artistName);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Creates a new instance of this fragment.
	 */
	public static ShareFragment newSongInstance(String songName, String artistName) {
		final ShareFragment fragment = new ShareFragment();
		final Bundle args = new Bundle();
		args.putString("songname", songName);
		args.putString("artistname", artistName);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Creates a new instance of this fragment.
	 */
	public static ShareFragment newAlbumInstance(String songFile, String songName, long albumId, 
			String albumName, String artistName) {
		final ShareFragment fragment = new ShareFragment();
		final Bundle args = new Bundle();
		args.putString("songfile", songFile);
		args.putString("songname", songName);
		args.putString("artistname", artistName);
		args.putLong("albumid", albumId);
		args.putString("albumname", albumName);
		fragment.setArguments(args);
		return fragment;
	}
	
	private void shareMusic() {
		try {
			if (attachmentUri != null) {
				Intent share = new Intent(Intent.ACTION_SEND);
				String title = MusicUtils.isUnknown(artistName) ? 
						String.format(activity.getString(R.string.share_music_listening_to_trackname),
								songName) :
								String.format(activity.getString(R.string.share_music_listening_to_trackname_by_artist), 
										songName, artistName);

				share.putExtra(Intent.EXTRA_SUBJECT, title);
				share.putExtra(Intent.EXTRA_TEXT, title);
				String type;
				// Album or artist ids mean an image was attached. Otherwise a song id takes its
				// type from the URI's last dot, so a URI ending in track.mp3 gives audio/mp3, and
				// a URI with no dot gives plain audio. With no ids, the share is text only.
				if (albumId != -1 || artistId != -1) {
					type = "image/jpg";
				} else if (songId != -1) {
					String uri = attachmentUri.toString();
					
					int dotPos = uri.lastIndexOf(".");
					if (dotPos != -1) {
						type = "audio/" + uri.substring(dotPos + 1);
					} else {
						type = "audio";
					}
				} else {
					type = "text/plain";
				}
				share.setType(type);
				// ShareImageTask returns Uri.EMPTY when no id is set, so such a share carries text
				// without a stream.
				if (attachmentUri != Uri.EMPTY) {
					share.putExtra(Intent.EXTRA_STREAM, attachmentUri);
				}
				activity.startActivity(Intent.createChooser(share, null));
			} else {
				Toast.makeText(activity, activity.getString(R.string.share_music_attach_error),
						Toast.LENGTH_SHORT).show();
			}
		} catch (ActivityNotFoundException ex) {
			// If there is no sharing app
			Toast.makeText(activity, activity.getString(R.string.share_music_error),
					Toast.LENGTH_SHORT).show();
		}
		// Also set after an error toast, so later onActivityCreated calls neither share again nor
		// show the dialog.
		finished = true;
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public final void onResult(Object res) {
		Uri uri = (Uri)res;
		// When detached, the URI is kept and resultReady is set so the next onActivityCreated
		// shares it.
		if (activity != null) {
			dismissProgress();
			attachmentUri = uri;
			shareMusic();
		} else {
			attachmentUri = uri;
			resultReady = true;
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		if (!finished) {
			if (attachmentUri == null && !resultReady) {
				if (progressDialog == null) {
					// With no ids there is nothing to prepare, so no dialog is shown.
					if (albumId != -1 || artistId != -1 || songId != -1) {
						progressDialog = ProgressDialog.show(activity, "",
								activity.getString(R.string.share_music_prepare_attachment), true);
					}
				}
			} else {
				shareMusic();
			}
			if(!started) {
				started = true;
				// The task is not cancelled in onDetach, so it gets the application context rather
				// than an activity that may be replaced while it runs.
				imageTask = new ShareImageTask(activity.getApplicationContext(), songFile,
						songId, albumId, albumName, artistId, artistName, this);
				imageTask.execute();
			}
		}
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Missing ids default to -1, which the later checks treat as not set.
		songId = args.getLong("songid", -1);
		songFile = args.getString("songfile");
		songName = args.getString("songname");
		albumId = args.getLong("albumid", -1);
		albumName = args.getString("albumname");
		artistId = args.getLong("artistid", -1);
		artistName = args.getString("artistname");
		setRetainInstance(true);
	}

	@Override
	public final void onDestroy() {
		finished = true;
		if (imageTask != null) {
			// Cancelling an AsyncTask stops onPostExecute from running, so onResult is not called
			// after destruction.
			imageTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public final void onDetach() {
		dismissProgress();
		// A later onResult then takes the store-and-wait path.
		activity = null;
		super.onDetach();
	}
}
