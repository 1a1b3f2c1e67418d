/*
 * A view that marks itself activated while a matching non-default route is selected, and opens the
 * chooser or controller dialog on click.
 */
package android.support.v7.app;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.View;

/**
 * Stand-in for the support library's MediaRouteButton (mediarouter-v7, not served by the
 * registry): the cast button. It draws its remote indicator, activated while one of its routes
 * is selected, and a click opens the route chooser, or the controller dialog of the selected
 * route, from its dialog factory.
 */
public class MediaRouteButton extends View {
    private static final String CHOOSER_FRAGMENT_TAG =
            "android.support.v7.mediarouter:MediaRouteChooserDialogFragment";
    private static final String CONTROLLER_FRAGMENT_TAG =
            "android.support.v7.mediarouter:MediaRouteControllerDialogFragment";

    private final MediaRouter router;
    private MediaRouteSelector selector = MediaRouteSelector.EMPTY;
    private MediaRouteDialogFactory dialogFactory = MediaRouteDialogFactory.getDefault();
    /**
     * Nothing loads a default indicator from the theme here, unlike the support library's button,
     * so nothing is drawn until setRemoteIndicatorDrawable is called.
     */
    private Drawable remoteIndicator;
    private final MediaRouter.Callback callback = new MediaRouter.Callback() {
        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            refreshRoute();
        }
    };

    public MediaRouteButton(Context context) {
        super(context);
        router = MediaRouter.getInstance(context);
        setClickable(true);
        setFocusable(true);
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        this.selector = selector;
        refreshRoute();
    }

    public void setDialogFactory(MediaRouteDialogFactory factory) {
        dialogFactory = factory;
    }

    public void setRemoteIndicatorDrawable(Drawable d) {
        if (remoteIndicator != null) {
            remoteIndicator.setCallback(null);
        }
        remoteIndicator = d;
        if (d != null) {
            d.setCallback(this);
            d.setState(getDrawableState());
        }
        requestLayout();
        invalidate();
    }

    /** Opens the chooser, or the controller of the selected route; false when it opens neither. */
    public boolean showDialog() {
        // The support library returns false while the button is not attached to a window; this
        // stub has no such check.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("The MediaRouteButton's Context is not an Activity.");
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        MediaRouter.RouteInfo route = router.getSelectedRoute();
        if (route.isDefault() || !route.matchesSelector(selector)) {
            if (fm.findFragmentByTag(CHOOSER_FRAGMENT_TAG) != null) {
                return false;
            }
            MediaRouteChooserDialogFragment f = dialogFactory.onCreateChooserDialogFragment();
            f.setRouteSelector(selector);
            f.show(fm, CHOOSER_FRAGMENT_TAG);
        } else {
            if (fm.findFragmentByTag(CONTROLLER_FRAGMENT_TAG) != null) {
                return false;
            }
            dialogFactory.onCreateControllerDialogFragment().show(fm, CONTROLLER_FRAGMENT_TAG);
        }
        return true;
    }

    private FragmentActivity getActivity() {
        for (Context c = getContext(); c instanceof ContextWrapper; c = ((ContextWrapper) c).getBaseContext()) {
            if (c instanceof FragmentActivity) {
                return (FragmentActivity) c;
            }
        }
        return null;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        return showDialog() || handled;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (remoteIndicator != null) {
            remoteIndicator.setState(getDrawableState());
            invalidate();
        }
    }

    private void refreshRoute() {
        MediaRouter.RouteInfo route = router.getSelectedRoute();
        setActivated(!route.isDefault() && route.matchesSelector(selector));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The callback is registered even for an empty selector and is not re-registered when the
        // selector changes, both unlike the support library.
        router.addCallback(selector, callback, 0);
        refreshRoute();
    }

    @Override
    protected void onDetachedFromWindow() {
        router.removeCallback(callback);
        super.onDetachedFromWindow();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who) || who == remoteIndicator;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = remoteIndicator == null ? 0 : remoteIndicator.getIntrinsicWidth();
        int h = remoteIndicator == null ? 0 : remoteIndicator.getIntrinsicHeight();
        setMeasuredDimension(resolveSize(Math.max(w + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(h + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (remoteIndicator != null) {
            int w = remoteIndicator.getIntrinsicWidth();
            int h = remoteIndicator.getIntrinsicHeight();
            int left = (getWidth() - w) / 2;
            int top = (getHeight() - h) / 2;
            remoteIndicator.setBounds(left, top, left + w, top + h);
            remoteIndicator.draw(canvas);
        }
    }
}
