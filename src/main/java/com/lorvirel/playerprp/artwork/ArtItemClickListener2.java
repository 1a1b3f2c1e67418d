package com.lorvirel.playerprp.artwork;

import android.view.View;

import java.io.File;

/**
 * ArtItemClickListener2.java
 * 
 * This class handles selecting an artwork item out of the list presented. Call
 * back to the GoogleArtPickerActivity to pass in the selected art file.
 */
final class ArtItemClickListener2 implements View.OnClickListener
{
   final ArtGridAdapter adapter;

   ArtItemClickListener2(final ArtGridAdapter adapter)
   {
      this.adapter = adapter;
   }

   /**
    * @see android.view.View.OnClickListener#onClick(android.view.View)
    */
   @Override
   public final void onClick(final View view)
   {
      // The tag is the position set in getView. A null file means the item is still loading,
      // failed, or was already picked, so the click does nothing.
      final int position = (Integer)view.getTag();
      final File file = this.adapter.files[position];
      if (file != null) {
         // Null before we call back to the main activity as we don't want
         // the adapter cleanup to delete the file we are about to use!
         this.adapter.files[position] = null;
         GoogleArtPickerActivity.returnArt(this.adapter.activity, file.getAbsolutePath());
      }
   }

}
