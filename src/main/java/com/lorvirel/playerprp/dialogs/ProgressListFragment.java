/*
 * A fragment that shows a list with a progress panel and an empty-state panel. Views are bound
 * lazily by getTitles, which onViewCreated calls and each public accessor calls again. An adapter
 * set before the view exists is held and attached during binding. After binding, the first adapter
 * replaces the progress panel with the list. onDestroyView clears the view references so a
 * recreated view is bound again, while the saved empty-state text and the adapter field remain.
 */
package com.lorvirel.playerprp.dialogs;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvirel.playerprp.R;

public class ProgressListFragment extends Fragment {
    /**
     * The handler belongs to the looper of the thread that constructs the fragment, and it runs
     * the deferred focus report.
     */
    private final Handler handler = new Handler();
    /**
     * A single instance is kept in a field, so onDestroyView can cancel the same runnable that
     * getTitles posted.
     */
    private final Runnable focusRunnable = new ListFocusRunnable(this);

    /**
     * Package-private so ListFocusRunnable can read it; a non-null value also means the views are
     * already bound.
     */
    ListView listView;
    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyTitleView;
    private TextView emptySubtitleView;
    private CharSequence emptyTitle;
    private CharSequence emptySubtitle;
    private ListAdapter adapter;
    private View progressContainer;
    private View listContainer;
    /**
     * Records whether the list or the progress panel is on screen, so setListShownAnimated returns
     * early when the requested state already holds.
     */
    private boolean listShown;

    /**
     * Binds the views of the current root once; each later call stops at the first check until
     * onDestroyView clears the list field.
     */
    private void getTitles() {
        if (listView != null) return;

        View root = getView();
        if (root == null) throw new IllegalStateException("Content view not yet created");
        // A root that is itself a ListView leaves the empty view and both containers null, so
        // setEmptyState and setListShownAnimated throw for it.
        if (root instanceof ListView) {
            this.listView = (ListView) root;
        } else {
            this.emptyView = root.findViewById(android.R.id.empty);
            if (this.emptyView == null)
                throw new RuntimeException("Your content must have an empty view whose id attribute is "
                        + "'android.R.id.empty'");

            this.emptyImage = this.emptyView.findViewById(R.id.empty_image);
            this.emptyTitleView = this.emptyView.findViewById(R.id.empty_text);
            this.emptySubtitleView = this.emptyView.findViewById(R.id.empty_subtext);
            this.progressContainer = root.findViewById(R.id.progress_container);
            this.listContainer = root.findViewById(R.id.list_container);
            View rawListView = root.findViewById(android.R.id.list);
            if (!(rawListView instanceof ListView))
                throw new RuntimeException(
                        "Content has view with id attribute 'android.R.id.list' that is not a ListView class");

            this.listView = (ListView) rawListView;
            // Reapplies empty-state text from an earlier setEmptyState, which is kept across
            // onDestroyView and so returns on a recreated view.
            if (this.emptyTitle != null || this.emptySubtitle != null) {
                this.emptyTitleView.setText(this.emptyTitle);
                this.emptySubtitleView.setText(this.emptySubtitle);
                this.emptyView.setVisibility(View.VISIBLE);
                this.listView.setEmptyView(this.emptyView);
            } else {
                this.emptyTitleView.setText(null);
                this.emptySubtitleView.setText(null);
                this.emptyView.setVisibility(View.GONE);
                this.listView.setEmptyView(null);
            }
        }

        // This is set to true before the calls below. With no stored adapter,
        // setListShownAnimated(false, false) sees true against false, shows the progress panel and
        // hides the list at once. With a stored adapter, the field is emptied first so setAdapter
        // sees no earlier adapter and attaches it. It then leaves the panels untouched, because
        // listShown is already true.
        this.listShown = true;
        if (this.adapter != null) {
            ListAdapter adapter = this.adapter;
            this.adapter = null;
            setAdapter(adapter);
        } else if (this.progressContainer != null) {
            setListShownAnimated(false, false);
        }
        // The focus report is deferred to the handler instead of running during binding.
        this.handler.post(this.focusRunnable);
    }

    private void setListShownAnimated(boolean shown, boolean animated) {
        // There is no recursion: when getTitles calls back here the list field is already set, so
        // getTitles returns immediately.
        getTitles();
        if (this.progressContainer == null)
            throw new IllegalStateException("Can't be used with a custom content view");
        if (this.listShown == shown) return;

        this.listShown = shown;
        if (shown) {
            // When animated, the progress panel fades out while the list fades in. Otherwise,
            // running animations are cleared so the new visibility appears immediately.
            if (animated) {
                this.progressContainer.startAnimation(AnimationUtils
                        .loadAnimation(getActivity(), android.R.anim.fade_out));
                this.listContainer.startAnimation(AnimationUtils
                        .loadAnimation(getActivity(), android.R.anim.fade_in));
            } else {
                this.progressContainer.clearAnimation();
                this.listContainer.clearAnimation();
            }
            this.progressContainer.setVisibility(View.GONE);
            this.listContainer.setVisibility(View.VISIBLE);
        } else {
            if (animated) {
                this.progressContainer.startAnimation(AnimationUtils
                        .loadAnimation(getActivity(), android.R.anim.fade_in));
                this.listContainer.startAnimation(AnimationUtils
                        .loadAnimation(getActivity(), android.R.anim.fade_out));
            } else {
                this.progressContainer.clearAnimation();
                this.listContainer.clearAnimation();
            }
            this.progressContainer.setVisibility(View.VISIBLE);
            this.listContainer.setVisibility(View.GONE);
        }
    }

    public final void setEmptyState(Drawable image, CharSequence title, int titleColor,
                                    CharSequence subtitle, int subtitleColor) {
        // Only title and subtitle are stored for rebinding; the image and colors go to the current
        // views alone. Null for both hides the empty view and detaches it from the list.
        getTitles();
        if (this.emptyView == null)
            throw new IllegalStateException("Can't be used without an empty view");

        this.emptyTitle = title;
        this.emptySubtitle = subtitle;
        if (this.emptyTitle != null || this.emptySubtitle != null) {
            this.emptyImage.setImageDrawable(image);
            this.emptyTitleView.setText(this.emptyTitle);
            this.emptyTitleView.setTextColor(titleColor);
            this.emptySubtitleView.setText(this.emptySubtitle);
            this.emptySubtitleView.setTextColor(subtitleColor);
            this.emptyView.setVisibility(View.VISIBLE);
            this.listView.setEmptyView(this.emptyView);
        } else {
            this.emptyTitleView.setText(null);
            this.emptySubtitleView.setText(null);
            this.emptyView.setVisibility(View.GONE);
            this.listView.setEmptyView(null);
        }
    }

    public final void setAdapter(ListAdapter adapter) {
        // Before binding, the adapter is only stored for getTitles to attach. After binding, the
        // panels change from progress to list only for the first adapter while the list is hidden.
        // That change is animated only when the view has a window token, and replacing an adapter
        // leaves the panels unchanged.
        boolean hadAdapter = this.adapter != null;
        this.adapter = adapter;
        if (this.listView != null) {
            this.listView.setAdapter(this.adapter);
            if (!this.listShown && !hadAdapter)
                setListShownAnimated(true, getView().getWindowToken() != null);
        }
    }

    public final void setListShown(boolean shown) {
        setListShownAnimated(shown, true);
    }

    public final ListView getListView() {
        // Binds on demand, so calling this before the view exists throws just as getTitles does.
        getTitles();
        return this.listView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_progress_list, container, false);
    }

    @Override
    public void onDestroyView() {
        // The posted runnable is cancelled before the list field is nulled, so it never runs
        // against a missing list.
        this.handler.removeCallbacks(this.focusRunnable);
        this.listView = null;
        this.listShown = false;
        this.listContainer = null;
        this.progressContainer = null;
        this.emptyView = null;
        this.emptySubtitleView = null;
        this.emptyTitleView = null;

        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding right after creation attaches any adapter that was handed over before the view
        // existed.
        getTitles();
    }

}
