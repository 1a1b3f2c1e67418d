/*
 * Base class for the rows of the browser list that show a count or an icon beside a title. getView
 * creates a row through the skin, or reuses a recycled one, and stores an ItemViewHolder in the
 * row's tag so later calls can reach its child views without a lookup. It then sets the background
 * from the selected flag. Subclasses supply the artwork, the count, the title and the edit icon,
 * and this class decides which child views show for normal, edit and reorder modes. The ids and
 * label are fixed; selected and enabled change through the setters and take effect on the next
 * getView.
 */
package com.lorvirel.playerprp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.skin.BrowserViewHolder;
import com.lorvirel.playerprp.skin.SkinHelper;

abstract class AbstractBrowserItem implements BrowserItem {

    final int itemId;
    final int tabId;
    final String label;
    boolean selected;
    boolean enabled;

    AbstractBrowserItem(int itemId, int tabId, String label, boolean selected,
                        boolean enabled) {
        this.itemId = itemId;
        this.tabId = tabId;
        this.label = label;
        this.selected = selected;
        this.enabled = enabled;
    }

    @Override
    public final View getView(Context context, PlayerProSettings settings, SkinHelper skin,
                              ViewGroup parent, View convertView, Bitmap defaultBitmap,
                              boolean isEditMode, boolean isReorderMode) {
        View view;
        ItemViewHolder item;
        // A recycled row must be one this method built, because the else branch casts its tag to
        // ItemViewHolder. A header row's tag would throw a ClassCastException here.
        if (convertView == null) {
            BrowserViewHolder newView = skin.createRowHolder(parent);
            view = newView.rootView;
            item = new ItemViewHolder(newView.titleText, newView.artView, newView.iconView,
                                      newView.titleView, newView.countText,
                                      skin.getRowBgSelector(), skin.getRowBgSelectedSelector());
            view.setTag(item);
        } else {
            view = convertView;
            item = (ItemViewHolder)view.getTag();
        }

        // Both backgrounds are the skin selectors captured when the holder was first built, so a
        // reused row keeps the drawables it was created with.
        view.setBackgroundDrawable(!selected ? item.normalBackground : item.selectedBackground);

        bindIcon(context, item, defaultBitmap);

        // Counts are skipped in reorder mode, where the count view is hidden anyway. A negative
        // count means it is not known yet; for example, -1 while a background count runs shows
        // "--".
        if (!isReorderMode) {
            int count = getItemCount(context, settings, item);
            if (count >= 0) {
                item.countText.setText(String.valueOf(count));
            } else {
                item.countText.setText("--");
            }
        }

        item.titleText.setText(getTitle(context));
        // Reorder mode strikes the title through. The flag is set explicitly both ways because a
        // recycled row may still carry the other state.
        if (isReorderMode) {
            item.titleText.getPaint().setStrikeThruText(true);
        } else {
            item.titleText.getPaint().setStrikeThruText(false);
        }
        if (selected) {
            item.titleText.setSelected(true);
        } else {
            item.titleText.setSelected(false);
        }

        // Normal mode shows only the count, edit mode swaps it for the subclass icon, and reorder
        // mode hides both and shows titleView, a separate view from titleText.
        if (!isReorderMode) {
            item.titleView.setVisibility(View.GONE);
            if (isEditMode) {
                item.iconView.setImageDrawable(getIcon(skin));
                item.iconView.setVisibility(View.VISIBLE);
                item.countText.setVisibility(View.GONE);
            } else {
                item.iconView.setVisibility(View.GONE);
                item.countText.setVisibility(View.VISIBLE);
            }
        } else {
            item.countText.setVisibility(View.GONE);
            item.iconView.setVisibility(View.GONE);
            item.titleView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Returns the count to display, or a negative value when the count is unknown and the caller
     * should show "--".
     */
    protected abstract int getItemCount(Context context, PlayerProSettings settings,
                                        ItemViewHolder itemView);

    protected abstract Drawable getIcon(SkinHelper skin);

    /**
     * Only works on a view returned by getView, because it reads the ItemViewHolder from the tag.
     */
    @Override
    public final View getTitleView(View view) {
        ItemViewHolder item = (ItemViewHolder)view.getTag();
        return item.titleView;
    }

    protected abstract String getTitle(Context context);

    protected abstract void bindIcon(Context context, ItemViewHolder itemView, Bitmap defaultBitmap);

    @Override
    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final int getItemId() {
        return itemId;
    }

    @Override
    public final int getTabId() {
        return tabId;
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final boolean isSelected() {
        return selected;
    }

}
