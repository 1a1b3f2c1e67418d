/*
 * Shows read-only details for one video. It loads a TrackInfo through MusicStatsHelper for the id
 * in the arguments and copies nine of its fields into the text views of an inflated layout. A
 * single button closes the dialog.
 */
package com.lorvirel.playerprp.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.music.MusicStatsHelper;
import com.lorvirel.playerprp.music.TrackInfo;

public final class VideoDetailsDialog extends AppCompatDialogFragment {

	public VideoDetailsDialog() {
	}

	/**
	 * The id is kept in the arguments so the dialog can rebuild its content when it is recreated.
	 */
	public static VideoDetailsDialog newInstance(long videoid) {
		VideoDetailsDialog f = new VideoDetailsDialog();

		Bundle args = new Bundle();
		args.putLong("videoid", videoid);
		f.setArguments(args);

		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity activity = getActivity();
		LayoutInflater li = activity.getLayoutInflater();
		View apiView = li.inflate(R.layout.get_details_video, null);

		// A missing id reads as 0; each field below goes to the view with the matching id, so a
		// new field needs both a view in the layout and a line here.
		TrackInfo details = MusicStatsHelper.getVideoDetails(activity,
				getArguments().getLong("videoid"));
		((TextView) apiView.findViewById(R.id.get_details_data))
				.setText(details.path);
		((TextView) apiView.findViewById(R.id.get_details_title))
				.setText(details.title);
		((TextView) apiView.findViewById(R.id.get_details_artist))
				.setText(details.artist);
		((TextView) apiView.findViewById(R.id.get_details_dateadded))
				.setText(details.dateAdded);
		((TextView) apiView.findViewById(R.id.get_details_size))
				.setText(details.size);
		((TextView) apiView.findViewById(R.id.get_details_resolution))
				.setText(details.resolution);
		((TextView) apiView.findViewById(R.id.get_details_duration))
				.setText(details.duration);
		((TextView) apiView.findViewById(R.id.get_details_language))
				.setText(details.language);
		((TextView) apiView.findViewById(R.id.get_details_album))
				.setText(details.album);

		// The details view is set on the builder before create, and the only button sits in the
		// negative slot.
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setTitle(activity.getString(R.string.get_details_video));
		b.setNegativeButton(activity.getString(R.string.get_details_ok),
				new VideoDetailsDismissListener(this));
		b.setView(apiView);
		return b.create();
	}
}
