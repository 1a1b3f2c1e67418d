/*
 * A fragment that shows a grid with a progress panel and an empty-state panel. Views are bound
 * lazily by getTitles, which onViewCreated calls and each public accessor calls again. An adapter
 * given before the view exists is kept and attached during binding. After binding, the first
 * adapter swaps the progress panel for the grid. onDestroyView clears the view references, so the
 * next view is bound afresh, while the empty-state text and the adapter field are kept.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lorvirel.playerprp.R;

public class ProgressGridFragment extends Fragment {
    /**
     * The handler is bound to the looper of the thread that constructs the fragment, and it
     * carries the deferred focus report.
     */
    private final Handler handler = new Handler();
    /**
     * A single instance is kept in a field, so onDestroyView removes exactly the runnable that
     * getTitles posted.
     */
    private final Runnable focusRunnable = new GridFocusRunnable(this);

    /**
     * Package-private so GridFocusRunnable can read it; while it is non-null it also marks the
     * views as bound.
     */
    GridView grid;
    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyTitleView;
    private TextView emptySubtitleView;
    private CharSequence emptyTitle;
    private CharSequence emptySubtitle;
    private ListAdapter adapter;
    private View progressContainer;
    private View gridContainer;
    /**
     * Records which panel is on screen, grid or progress, so setGridShownAnimated can return early
     * when nothing would change.
     */
    private boolean gridShown;

    /**
     * Binds the views of the current root once; later calls return at the first check until
     * onDestroyView clears the grid.
     */
    private void getTitles() {
        if (grid != null) return;

        View root = getView();
        if (root == null) throw new IllegalStateException("Content view not yet created");
        // A root that is itself a GridView leaves the empty view and both containers null, so
        // setEmptyState and setGridShownAnimated throw for it.
        if (root instanceof GridView) {
            this.grid = (GridView) root;
        } else {
            this.emptyView = root.findViewById(android.R.id.empty);
            if (this.emptyView == null)
                throw new RuntimeException("Your content must have an empty view whose id attribute is "
                        + "'android.R.id.empty'");
            this.emptyImage = this.emptyView.findViewById(R.id.empty_image);
            this.emptyTitleView = this.emptyView.findViewById(R.id.empty_text);
            this.emptySubtitleView = this.emptyView.findViewById(R.id.empty_subtext);
            this.progressContainer = root.findViewById(R.id.progress_container);
            this.gridContainer = root.findViewById(R.id.grid_container);
            View rawGridView = root.findViewById(R.id.grid);
            if (!(rawGridView instanceof GridView))
                throw new RuntimeException(
                        "Content has view with id attribute 'R.id.grid' that is not a GridView class");

            this.grid = (GridView) rawGridView;
            // Restores empty-state text saved by an earlier setEmptyState; that text survives
            // onDestroyView and so reappears on a recreated view.
            if (this.emptyTitle != null || this.emptySubtitle != null) {
                this.emptyTitleView.setText(this.emptyTitle);
                this.emptySubtitleView.setText(this.emptySubtitle);
                this.emptyView.setVisibility(View.VISIBLE);
                this.grid.setEmptyView(this.emptyView);
            } else {
                this.emptyTitleView.setText(null);
                this.emptySubtitleView.setText(null);
                this.emptyView.setVisibility(View.GONE);
                this.grid.setEmptyView(null);
            }
        }

        // This is set to true first so the calls below start from a known state. With no pending
        // adapter, setGridShownAnimated(false, false) sees true versus false, shows the progress
        // panel and hides the grid without animation. With a pending adapter, the field is emptied
        // so setAdapter sees no earlier adapter and attaches it. It then leaves the panels as the
        // layout defined them, because gridShown is already true.
        this.gridShown = true;
        if (this.adapter != null) {
            ListAdapter adapter = this.adapter;
            this.adapter = null;
            setAdapter(adapter);
        } else if (this.progressContainer != null) {
            setGridShownAnimated(false, false);
        }
        // The focus report runs later from the handler, not while the views are being bound.
        this.handler.post(this.focusRunnable);
    }

    private void setGridShownAnimated(boolean shown, boolean animated) {
        // This cannot loop: when getTitles calls back here the grid field is already set, so
        // getTitles returns at once.
        getTitles();
        if (this.progressContainer == null)
            throw new IllegalStateException("Can't be used with a custom content view");
        if (this.gridShown == shown) return;

        this.gridShown = shown;
        if (shown) {
            // With animation, the progress panel fades out as the grid fades in. Without it,
            // running animations are cleared so the visibility change shows at once.
            if (animated) {
                this.progressContainer.startAnimation(AnimationUtils
                        .loadAnimation(getActivity(), android.R.anim.fade_out));
                this.gridContainer.startAnimation(AnimationUtils
                        .loadAnimation(getActivity(), android.R.anim.fade_in));
            } else {
                this.progressContainer.clearAnimation();
                this.gridContainer.clearAnimation();
            }
            this.progressContainer.setVisibility(View.GONE);
            this.gridContainer.setVisibility(View.VISIBLE);
        } else {
            if (animated) {
                this.progressContainer.startAnimation(AnimationUtils
                        .loadAnimation(getActivity(), android.R.anim.fade_in));
                this.gridContainer.startAnimation(AnimationUtils
                        .loadAnimation(getActivity(), android.R.anim.fade_out));
            } else {
                this.progressContainer.clearAnimation();
                this.gridContainer.clearAnimation();
            }
            this.progressContainer.setVisibility(View.VISIBLE);
            this.gridContainer.setVisibility(View.GONE);
        }
    }

    public final void setEmptyState(Drawable image, CharSequence title,
                                    int titleColor,
                                    CharSequence subtitle, int subtitleColor) {
        // Title and subtitle are saved for rebinding, while the image and colors only reach the
        // current views. Null for both hides the empty view and detaches it from the grid.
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
            this.grid.setEmptyView(this.emptyView);
        } else {
            this.emptyTitleView.setText(null);
            this.emptySubtitleView.setText(null);
            this.emptyView.setVisibility(View.GONE);
            this.grid.setEmptyView(null);
        }
    }

    public final void setAdapter(ListAdapter adapter) {
        // Before binding, the adapter is only stored for getTitles to attach. After binding, the
        // panels switch from progress to grid only for the first adapter while the grid is hidden.
        // The switch is animated only when the view is attached to a window, and later
        // replacements leave the panels alone.
        boolean hadAdapter = this.adapter != null;
        this.adapter = adapter;
        if (this.grid != null) {
            this.grid.setAdapter(this.adapter);
            if (!this.gridShown && !hadAdapter) setGridShownAnimated(true, getView().getWindowToken() != null);
        }
    }

    public final void setGridShown(boolean shown) {
        setGridShownAnimated(shown, true);
    }

    public final GridView getGridView() {
        // Binds on demand, so before the view exists this throws just as getTitles does.
        getTitles();
        return this.grid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_progress_grid, container, false);
    }

    @Override
    public void onDestroyView() {
        // The pending runnable is removed first, since otherwise it would read the grid field
        // after that field is set to null.
        this.handler.removeCallbacks(this.focusRunnable);
        this.grid = null;
        this.gridShown = false;
        this.gridContainer = null;
        this.progressContainer = null;
        this.emptyView = null;
        this.emptySubtitleView = null;
        this.emptyTitleView = null;

        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding right after creation attaches any adapter that was stored before the view
        // existed.
        getTitles();
    }

}
