/*
 * Contract for every row in the browser list. getView renders the row, reusing convertView when it
 * is given, and getTitleView returns a child of a view that the same kind of item produced.
 * getType tells the rows apart, and the ids, selection and enabled flags describe the row's state.
 */
package com.lorvirel.playerprp;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.skin.SkinHelper;

public interface BrowserItem {

    public View getView(Context context, PlayerProSettings settings, SkinHelper skin,
                        ViewGroup parent, View convertView, Bitmap defaultBitmap,
                        boolean isEditMode, boolean isReorderMode);

    /**
     * The view passed in must come from this same item kind's getView, since implementations read
     * their own holder type from its tag.
     */
    public View getTitleView(View view);

    public ItemType getType();

    public int getItemId();

    public int getTabId();

    public boolean isSelected();

    public void setSelected(boolean selected);

    public boolean isEnabled();

    public void setEnabled(boolean enabled);
}
