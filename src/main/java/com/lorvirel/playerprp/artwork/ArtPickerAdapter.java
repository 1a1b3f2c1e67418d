/*
 * Grid adapter for the art picker: each cell shows an ImageInfo's thumbnail, loaded by a
 * ThumbnailLoadTask on the shared thread pool, plus its pixel size. setItems replaces the list and
 * resets the per-position loaded flags, so it must be called before the grid asks for views.
 * setActivity supplies the activity that ArtItemClickListener reaches through this adapter. Cells
 * are recycled through a ViewHolder that remembers its position and its running task.
 */
package com.lorvirel.playerprp.artwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.artwork.model.ImageInfo;
import com.lorvirel.playerprp.skin.SkinHelper;

import java.util.List;

public final class ArtPickerAdapter extends BaseAdapter {
	List items;
	ArtPickerActivity pickerActivity;
	private Bitmap placeholder;
	private Context context;
	private int thumbSize;
	private int cellSize;
	private boolean thumbnailMode;
	private String naText;
	/**
	 * One flag per item, sized in setItems; marks positions whose thumbnail load has already been
	 * started once.
	 */
	private boolean[] loaded;
	private int animTime;

	public ArtPickerAdapter(Context context, boolean thumbnailMode, SkinHelper skinHelper)
    {
        super();
        this.context = context;
        this.thumbnailMode = thumbnailMode;
        thumbSize = ArtworkHelper2.getPickGridItemWidth(context);
		cellSize = ArtworkHelper2.getColumnWidth(context);
        final Bitmap skinBitmap = skinHelper.getPickartFailedBitmap();
        // The failure bitmap is scaled to the thumbnail size once and shared by every cell;
        // createScaledBitmap can return its input when the size already matches, so the source is
        // recycled only when a new bitmap was made.
        placeholder = Bitmap.createScaledBitmap(skinBitmap, thumbSize, thumbSize, true);
        if (placeholder != skinBitmap)
        	skinBitmap.recycle();
        animTime = context.getResources().getInteger(
                android.R.integer.config_mediumAnimTime);
        naText = context.getResources().getString(R.string.pickart_na);
    }
	
	public final void setActivity(ArtPickerActivity pickerActivity)
	{
		this.pickerActivity = pickerActivity;
	}
	
	public final void setItems(List items) {
		this.items = items;
        loaded = new boolean[this.items != null ? this.items.size() : 0];
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		if (items != null)
			return items.size();
		return 0;
	}

	@Override
	public final Object getItem(int id) {
		if (items != null)
			return (ImageInfo) items.get(id);
		return null;
	}

	@Override
	public final long getItemId(int id) {
		return id;
	}

	@Override
	public final View getView(int id, View view, ViewGroup parent)
    {
        if (items == null)
            return null;
        ViewHolder vh;
        if (view == null)
        {
            LayoutInflater layoutinflater = (LayoutInflater)context.getSystemService("layout_inflater");
            view = layoutinflater.inflate(R.layout.art_picker_grid_item, parent, false);
            
            view.getLayoutParams().width = cellSize;
            view.getLayoutParams().height = cellSize;
            
            view.setOnClickListener(new ArtItemClickListener(this));
            
            vh = new ViewHolder();
            vh.image = (ImageView)view.findViewById(R.id.icon);
            vh.sizeText = (TextView)view.findViewById(R.id.line1);
            vh.sizeText.setWidth(thumbSize);
            vh.progress = (ProgressBar) view.findViewById(R.id.progress_circle);
            vh.placeholder = placeholder;
            view.setTag(vh);
        } else
        {
            vh = (ViewHolder)view.getTag();
        }
        
        // A recycled cell now showing a different item cancels its old load without interrupting
        // it, so a stale thumbnail is not applied; a task left for the same position is kept and
        // not restarted.
        if (vh.position != id)
        {
            vh.position = id;
            if (vh.loadTask != null)
            {
                vh.loadTask.cancel(false);
                vh.loadTask = null;
            }
        }
        
        final ImageInfo imageInfo = (ImageInfo)items.get(id);
        if (vh.loadTask == null)
        {

        	vh.loadTask = new ThumbnailLoadTask(id, vh, imageInfo, thumbSize, animTime, thumbnailMode);

	    	try
	    	{	
	    		vh.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				// Both branches hide the image and spinner while the task runs; a position seen
				// before also gets the placeholder so the recycled cell does not show the previous
				// item's picture.
				if (!loaded[id])
				{
					loaded[id] = true;
					vh.progress.setAlpha(0f);
		            vh.progress.setVisibility(View.GONE);
					vh.image.setAlpha(0f);
		            vh.image.setVisibility(View.GONE);
				}
				else
				{
		            vh.progress.setAlpha(0f);
		            vh.progress.setVisibility(View.GONE);
		            vh.image.setAlpha(0f);
		            vh.image.setVisibility(View.GONE);
		            vh.image.setImageBitmap(placeholder);
				}
	    	} catch (Exception ex) {
                // If the executor refuses the task, the cell falls back to a visible placeholder.
                Log.e("ArtPickerActivity", "Failed to execute LoadArtTask: ", ex);
	            vh.progress.setAlpha(0f);
	            vh.progress.setVisibility(View.GONE);
	            vh.image.setAlpha(1f);
	            vh.image.setVisibility(View.VISIBLE);
	            vh.image.setImageBitmap(placeholder);
	    	}
        }
        
        // A zero width or height shows the not-available text; otherwise the label reads, for
        // example, 600 x 600.
        if (imageInfo.getWidth() == 0 || imageInfo.getHeight() == 0)
            vh.sizeText.setText(naText);
        else
            vh.sizeText.setText((new StringBuilder()).append(imageInfo.getWidth()).append(" x ").append(imageInfo.getHeight()));
        return view;
    }
}
