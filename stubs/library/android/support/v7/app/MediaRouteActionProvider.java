/*
 * Builds a route button as the menu item's action view and ties the item's visibility to route
 * availability, refreshed through a weakly held router callback.
 */
package android.support.v7.app;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the support library's MediaRouteActionProvider (mediarouter-v7, not served by the
 * registry): the action provider of a cast menu item. Its action view is a
 * {@link MediaRouteButton} for the routes its selector picks, and the item shows only while such
 * a route (other than the phone's own) is available.
 */
public class MediaRouteActionProvider extends ActionProvider {
    private final MediaRouter router;
    private final RouterCallback callback;
    private MediaRouteSelector selector = MediaRouteSelector.EMPTY;
    private MediaRouteDialogFactory dialogFactory = MediaRouteDialogFactory.getDefault();
    private MediaRouteButton button;

    public MediaRouteActionProvider(Context context) {
        super(context);
        router = MediaRouter.getInstance(context);
        callback = new RouterCallback(this);
    }

    public MediaRouteSelector getRouteSelector() {
        return selector;
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        if (this.selector.equals(selector)) {
            return;
        }
        router.removeCallback(callback);
        if (!selector.isEmpty()) {
            router.addCallback(selector, callback, 0);
        }
        this.selector = selector;
        refreshVisibility();
        if (button != null) {
            button.setRouteSelector(selector);
        }
    }

    public MediaRouteDialogFactory getDialogFactory() {
        return dialogFactory;
    }

    public void setDialogFactory(MediaRouteDialogFactory factory) {
        dialogFactory = factory;
        if (button != null) {
            button.setDialogFactory(factory);
        }
    }

    public MediaRouteButton getMediaRouteButton() {
        return button;
    }

    public MediaRouteButton onCreateMediaRouteButton() {
        return new MediaRouteButton(getContext());
    }

    @Override
    public View onCreateActionView() {
        button = onCreateMediaRouteButton();
        button.setRouteSelector(selector);
        button.setDialogFactory(dialogFactory);
        return button;
    }

    @Override
    public boolean onPerformDefaultAction() {
        return button != null && button.showDialog();
    }

    @Override
    public boolean overridesItemVisibility() {
        return true;
    }

    @Override
    public boolean isVisible() {
        return router.isRouteAvailable(selector, MediaRouter.AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE);
    }

    /** Refreshes the item as routes come; held weakly, as the router outlives the menu. */
    private static final class RouterCallback extends MediaRouter.Callback {
        private final WeakReference<MediaRouteActionProvider> provider;

        RouterCallback(MediaRouteActionProvider provider) {
            this.provider = new WeakReference<>(provider);
        }

        private void refresh(MediaRouter router) {
            MediaRouteActionProvider p = provider.get();
            if (p == null) {
                router.removeCallback(this);
            } else {
                p.refreshVisibility();
            }
        }

        /**
         * Only added and selected routes refresh the item here, unlike the support library, which
         * also refreshes when routes or providers are removed or changed.
         */
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            refresh(router);
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            refresh(router);
        }
    }
}
