/*
 * Plain container for the views of one list row; every field is public and stays null until the
 * caller fills it.
 */
package com.lorvirel.playerprp;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ListItemViewHolder {
  public TextView title;
  public TextView subtitle;
  public ImageView icon;
  public ImageView secondaryIcon;
  public TextView duration;
  public ProgressBar progress;
  public ImageView checkmark;
  public ImageView badge;
}
