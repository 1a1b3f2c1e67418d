/*
 * Retained headless fragment that runs one artwork save for the crop screen and shows a blocking
 * progress dialog while it runs. The factory methods store the target kind in arguments, onCreate
 * copies them into fields with -1 for missing ids, and onActivityCreated starts the matching save
 * task once and puts up the dialog. Because the instance is retained, the task survives activity
 * recreation; onDetach drops the dialog and activity reference, and the next onActivityCreated
 * restores them. onResult deletes the temporary output file and passes the outcome to the
 * activity.
 */
package com.lorvirel.playerprp.artwork;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.ResultCallback;

import java.io.File;

public final class ArtSaveFragment extends Fragment implements ResultCallback {
	private String trackPath;
	private long albumId;
	private String albumName;
	private long artistId;
	private String artistName;
	private long genreId;
	private String genreName;
	private String composerName;
	
	/**
	 * started guards against launching a second task when a retained instance is attached to a new
	 * activity; finished stops the dialog from coming back once the save has ended or the fragment
	 * is destroyed.
	 */
	private boolean started;
	private boolean finished;
	
	private File outputFile;
	private ArtCropperActivity cropperActivity;
	private ProgressDialog progressDialog;
	
	public static ArtSaveFragment newArtistInstance(long artistId, String artistName, String file) {
		ArtSaveFragment fragment = new ArtSaveFragment();
		
		Bundle args = new Bundle();
    	args.putLong("artistid", artistId);
    	args.putString("artist", artistName);
    	args.putString("file", file);
		fragment.setArguments(args);
		
		return fragment;
	}
	
	public static ArtSaveFragment newComposerInstance(String composerName, String file)
    {
		ArtSaveFragment fragment = new ArtSaveFragment();
		
		Bundle args = new Bundle();
    	args.putString("composer", composerName);
    	args.putString("file", file);
		fragment.setArguments(args);
		
		return fragment;
    }

    public static ArtSaveFragment newGenreInstance(long genreId, String genreName, String file)
    {
    	ArtSaveFragment fragment = new ArtSaveFragment();
        
    	Bundle args = new Bundle();
    	args.putLong("genreid", genreId);
    	args.putString("genre", genreName);
    	args.putString("file", file);
		fragment.setArguments(args);
		
		return fragment;
    }

    public static ArtSaveFragment newAlbumInstance(long albumId, String trackPath, String albumName, String file)
    {
    	ArtSaveFragment fragment = new ArtSaveFragment();
    	
    	Bundle args = new Bundle();
    	args.putString("trackpath", trackPath);
    	args.putLong("albumid", albumId);
    	args.putString("album", albumName);
    	args.putString("file", file);
		fragment.setArguments(args);
		
		return fragment;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        cropperActivity = (ArtCropperActivity)getActivity();
        if (!started) {
        	started = true;
	        // The first target present wins, in the order album, artist, genre, composer; with
	        // none set, no task starts and no dialog appears.
	        if (albumId != -1L)
	            (new SaveArtworkTask2(cropperActivity, trackPath, albumName, albumId, outputFile.getAbsolutePath(), this)).execute(new Void[0]);
	        else if (artistId != -1L)
	            (new SaveArtworkTask(cropperActivity, artistId, artistName, null, outputFile.getAbsolutePath(), this)).execute(new Void[0]);
	        else if (genreId != -1L)
	            (new ArtworkSaveTask(cropperActivity, Long.valueOf(genreId), genreName, outputFile.getAbsolutePath(), this)).execute(new Void[0]);
	        else if (composerName != null)
	            (new SaveArtworkFromSourceTask(cropperActivity, composerName, null, outputFile.getAbsolutePath(), this)).execute(new Void[0]);
        }
        
        if (!finished) {
	        // A dialog dismissed in onDetach is null here, so a new one is shown on the recreated
	        // activity; the last argument makes it not cancellable by the user.
	        if (progressDialog == null)
	        {
		        // Task not finished
		        if (albumId != -1L)
		        {
		        	progressDialog = ProgressDialog.show(cropperActivity, "", 
			        		getString(R.string.dialog_saving_album_art), true, false);
		        }
		        else if (artistId != -1L)
		        {
		        	progressDialog = ProgressDialog.show(cropperActivity, "", 
			        		getString(R.string.dialog_saving_pic), true, false);
		        }
		        else if (genreId != -1L)
		        {
		        	progressDialog = ProgressDialog.show(cropperActivity, "", 
			        		getString(R.string.dialog_saving_genre_art), true, false);
		        }
		        else if (composerName != null)
		        {
		        	progressDialog = ProgressDialog.show(cropperActivity, "", 
			        		getString(R.string.dialog_saving_composer_pic), true, false);
		        }
	        }
        }
        
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        trackPath = args.getString("trackpath");
        // Ids default to -1, which onActivityCreated treats as absent; the file argument is
        // required, as new File throws on a null path.
        albumId = args.getLong("albumid", -1L);
        albumName = args.getString("album");
        artistId = args.getLong("artistid", -1L);
        artistName = args.getString("artist");
        genreId = args.getLong("genreid", -1L);
        genreName = args.getString("genre");
        composerName = args.getString("composer");
        outputFile = new File(args.getString("file"));
        // Retaining the instance keeps the running task's callback target alive across
        // configuration changes.
        setRetainInstance(true);
    }
    
    private void dismissProgress()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
    @Override
    public final void onDestroy()
    {
    	// Marked finished so no dialog is shown again for a fragment that is going away.
    	finished = true;
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public final void onDetach()
    {
        dismissProgress();
        cropperActivity = null;
        super.onDetach();
    }

    @Override
    public final void onResult(Object result) {
    	
        final Boolean success = (Boolean)result;
        // The temporary output file is deleted whether the save succeeded or not; the activity is
        // told only if one is attached at this moment.
        finished = true;
        if (outputFile != null)
            outputFile.delete();
        
        dismissProgress();

        if (cropperActivity != null)
            cropperActivity.finishWithResult(success);
    }
}
