/*
 * Acts as a LayoutInflater.Factory that turns tag names from inflated layouts into concrete views:
 * the app's own widget classes and a few library classes are matched by full name, and tags under
 * two older widget package prefixes are matched by their final class-name segment and built as a
 * standard, AppCompat or app view. Returning null leaves creation to the inflater's default path,
 * which is what happens for every tag no branch claims, including plain platform tags. Only names
 * under the two prefixes that match no suffix are logged.
 */
package com.lorvirel.playerprp.skin;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.lorvirel.playerprp.widgets.SafeViewFlipper;
import com.lorvirel.playerprp.widgets.SlidingTab;
import com.lorvirel.playerprp.widgets.SlidingUpPanelLayout;
import com.lorvirel.playerprp.widgets.VerticalSeekBar;

final class SkinViewFactory implements LayoutInflater.Factory {

    final SkinHelper skinHost;

    SkinViewFactory(SkinHelper skinHost) {
        this.skinHost = skinHost;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Exact-name checks come first; each builds the view with the inflater's context and
        // attributes so the XML attributes still apply.
        if (name.equals("android.support.v4.view.ViewPager")) {
            return new ViewPager(context, attrs);
        } else if (name.equals("com.lorvirel.playerprp.widgets.SlidingUpPanelLayout")) {
            return new SlidingUpPanelLayout(context, attrs);
        } else if (name.equals("com.lorvirel.playerprp.widgets.VerticalSeekBar")) {
            return new VerticalSeekBar(context, attrs);
        } else if (name.equals("com.lorvirel.playerprp.widgets.SafeViewFlipper")) {
            return new SafeViewFlipper(context, attrs);
        } else if (name.equals("com.lorvirel.playerprp.widgets.DynamicListView")) {
            return new DynamicListView(context, attrs);
        } else if (name.endsWith(".SlidingTab")) {
            return new SlidingTab(context, attrs);
        } else if (name.startsWith("ua.krou.playerproskinlib.widgets")
                || name.startsWith("ua.ikorolkov.playerpro.widgets")) {
            if (name.endsWith(".ImageView")) {
                return new AppCompatImageView(context, attrs);
            } else if (name.endsWith(".TextView")) {
                return new AppCompatTextView(context, attrs);
            } else if (name.endsWith(".LinearLayout")) {
                return new LinearLayout(context, attrs);
            } else if (name.endsWith(".RelativeLayout")) {
                return new RelativeLayout(context, attrs);
            } else if (name.endsWith(".ToggleButton")) {
                return new ToggleButton(context, attrs);
            } else if (name.endsWith(".ImageButton")) {
                return new AppCompatImageButton(context, attrs);
            } else if (name.endsWith(".VerticalSeekBar")) {
                return new VerticalSeekBar(context, attrs);
            } else if (name.endsWith(".SeekBar")) {
                return new AppCompatSeekBar(context, attrs);
            } else if (name.endsWith(".EqSeekBar")) {
                return new AppCompatSeekBar(context, attrs);
            } else if (name.endsWith(".CoverReceiver")) {
                return new FrameLayout(context, attrs);
            } else if (name.endsWith(".FrameLayout")) {
                return new FrameLayout(context, attrs);
            } else if (name.endsWith(".RatingBar")) {
                return new AppCompatRatingBar(context, attrs);
            } else if (name.endsWith(".EqDropDownView")) {
                return new AppCompatTextView(context, attrs);
            } else if (name.endsWith(".EqKnobView")) {
                return new AppCompatImageView(context, attrs);
            } else if (name.endsWith(".PlayImageButton")) {
                return new AppCompatImageButton(context, attrs);
            } else if (name.endsWith(".SMRowLinearLayout")) {
                return new LinearLayout(context, attrs);
            } else if (name.endsWith(".SMIconView")) {
                return new AppCompatImageView(context, attrs);
            } else if (name.endsWith(".SMTextView")) {
                return new AppCompatTextView(context, attrs);
            } else if (name.endsWith(".TitleTextView")) {
                return new AppCompatTextView(context, attrs);
            } else if (name.endsWith(".GridAlbumView")) {
                return new AppCompatImageView(context, attrs);
            } else if (name.endsWith(".RelativeLayoutForLibraryGrid")) {
                return new RelativeLayout(context, attrs);
            } else if (name.endsWith(".AlbumPageImageView")) {
                return new AppCompatImageView(context, attrs);
            } else if (name.endsWith(".ForegroundImageView")) {
                return new AppCompatImageView(context, attrs);
            } else if (name.endsWith(".ShortcutsTextView")) {
                return new AppCompatTextView(context, attrs);
            } else {
                Log.e("SkinHelper", "Unknown: " + name);
            }
        } else if (name.equals("com.balysv.materialripple.MaterialRippleLayout")) {
            return new LinearLayout(context, attrs);
        }
        return null;
    }
}
