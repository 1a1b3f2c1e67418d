/*
 * Binds the rows built by FolderCursorLoader to list items, showing each row's name and choosing
 * the icon from its type column. Column indexes are looked up in swapCursor and reused in
 * bindView, so data must arrive through swapCursor before any row is bound. changeCursor is
 * disabled, which leaves swapCursor as the only way to replace data; like the standard
 * CursorAdapter method, it returns the old cursor for the caller to handle.
 */
package com.lorvirel.playerprp.settings;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirel.playerprp.ListItemViewHolder;
import com.lorvirel.playerprp.R;

/**
 * List adapter to display the contents of the selected folder.  Folder rows
 * (including the parent folder link) are shown with a folder icon.
 */
final class FolderListAdapter extends SimpleCursorAdapter {
	private final Drawable folderIcon;
	private int nameColumn;
	private int typeColumn;

	public FolderListAdapter(Context context, Cursor cursor, String[] from, int[] to) {
		super(context, R.layout.music_folder_selector_list_item, cursor, from, to);
		folderIcon = ContextCompat.getDrawable(context, R.drawable.list_folder_pref);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The holder caches the title and icon views so bindView avoids repeated lookups.
		View v = super.newView(context, cursor, parent);
		ListItemViewHolder holder = new ListItemViewHolder();
		holder.title = (TextView) v.findViewById(R.id.line1);
		holder.secondaryIcon = (ImageView) v.findViewById(R.id.icon);
		holder.secondaryIcon.setScaleType(ImageView.ScaleType.CENTER);
		v.setTag(holder);
		return v;
	}

	@Override
	public void changeCursor(Cursor cursor) {
		throw new RuntimeException("Not allowed to change cursor");
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ListItemViewHolder holder = (ListItemViewHolder) view.getTag();

		String name = cursor.getString(nameColumn);
		holder.title.setText(name);

		String type = cursor.getString(typeColumn);
		if ("PARENT_FOLDER".equals(type) || 
				"FOLDER".equals(type)) {
			holder.secondaryIcon.setVisibility(View.VISIBLE);
			holder.secondaryIcon.setImageDrawable(folderIcon);
		} else {
			// Views are recycled, so a file row must hide the icon and drop any drawable left over
			// from a folder row.
			holder.secondaryIcon.setVisibility(View.GONE);
			holder.secondaryIcon.setImageDrawable(null);
		}
	}

	@Override
	public Cursor swapCursor(Cursor cursor) {
		// A null cursor leaves the old indexes in place; with no cursor, no rows are bound.
		if (cursor != null) {
			nameColumn = cursor.getColumnIndexOrThrow("FILE_NAME");
			typeColumn = cursor.getColumnIndexOrThrow("FILE_TYPE");
		}
		return super.swapCursor(cursor);
	}
}
