/*
 * Section header row in the browser list. getView inflates the header layout from the skin, or
 * reuses a recycled row, keeps a HeaderViews holder in the row's tag and writes the label into the
 * title. The item has a fixed id and no tab, is always enabled and never selected, and its setters
 * do nothing.
 */
package com.lorvirel.playerprp;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.skin.ItemViews;
import com.lorvirel.playerprp.skin.SkinHelper;

final class HeaderItem implements BrowserItem {

    private final int itemId;
    private final String label;

    public HeaderItem(int itemId, String label) {
        this.itemId = itemId;
        this.label = label;
    }

    @Override
    public final View getView(Context context, PlayerProSettings settings, SkinHelper skin,
                              ViewGroup parent, View convertView, Bitmap defaultBitmap,
                              boolean isEditMode, boolean isReorderMode) {
        View view;
        HeaderViews header;
        // A recycled view must come from this method, since the tag is cast to HeaderViews.
        if (convertView == null) {
            ItemViews newView = skin.inflateHeader(parent);
            view = newView.container;
            header = new HeaderViews(newView.primaryText, newView.secondaryText);
            view.setTag(header);
        } else {
            view = convertView;
            header = (HeaderViews)convertView.getTag();
        }

        header.titleView.setText(label);

        return view;
    }

    @Override
    public final View getTitleView(View view) {
        HeaderViews header = (HeaderViews)view.getTag();
        // Returns the subtitle view, which getView never writes to.
        return header.subtitleView;
    }

    @Override
    public final int getItemId() {
        return itemId;
    }

    @Override
    public final int getTabId() {
        // Headers belong to no tab and use -1, as favorites do.
        return -1;
    }

    @Override
    public final ItemType getType() {
        return ItemType.HEADER_ITEM;
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final boolean isSelected() {
        return false;
    }

    /**
     * Selection and enabled state are fixed for headers, so both setters ignore their argument.
     */
    @Override
    public final void setSelected(boolean selected) {
    }

    @Override
    public final void setEnabled(boolean enabled) {
    }

}
