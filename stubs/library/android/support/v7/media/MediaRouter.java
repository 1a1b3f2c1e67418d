package android.support.v7.media;

import android.content.Context;
import android.support.v4.media.session.MediaSessionCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the support library's MediaRouter (mediarouter-v7, not served by the registry):
 * the application's media routes, the phone's own (the default route) and those of the devices
 * found, which one is selected, its callbacks, and the media session whose metadata and controls
 * the route controller dialog shows. This machine finds no device by itself: a route is added
 * only through {@link #addRoute}, the stand-in's own call for what a route provider publishes
 * when it finds one (the Cast stand-in's SessionManager does so).
 */
public final class MediaRouter {
    public static final int AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE = 1;
    public static final int UNSELECT_REASON_STOPPED = 2;

    private static MediaRouter instance;

    private final Context appContext;
    private final List<RouteInfo> routes = new ArrayList<>();
    private final List<Callback> callbacks = new ArrayList<>();
    private final RouteInfo defaultRoute;
    private RouteInfo selectedRoute;
    private MediaSessionCompat mediaSession;

    private MediaRouter(Context appContext) {
        this.appContext = appContext;
        defaultRoute = new RouteInfo(this, "Phone", null);
        routes.add(defaultRoute);
        selectedRoute = defaultRoute;
    }

    public static MediaRouter getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.appContext != app) {
            instance = new MediaRouter(app);
        }
        return instance;
    }

    public List<RouteInfo> getRoutes() {
        return Collections.unmodifiableList(routes);
    }

    public RouteInfo getDefaultRoute() {
        return defaultRoute;
    }

    public RouteInfo getSelectedRoute() {
        return selectedRoute;
    }

    public boolean isRouteAvailable(MediaRouteSelector selector, int flags) {
        for (RouteInfo route : routes) {
            if ((flags & AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE) != 0 && route.isDefault()) {
                continue;
            }
            if (route.matchesSelector(selector)) {
                return true;
            }
        }
        return false;
    }

    public void selectRoute(RouteInfo route) {
        if (route == selectedRoute) {
            return;
        }
        RouteInfo old = selectedRoute;
        selectedRoute = route;
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onRouteUnselected(this, old);
        }
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onRouteSelected(this, route);
        }
    }

    /** Goes back to the default route, for the given UNSELECT_REASON. */
    public void unselect(int reason) {
        selectRoute(defaultRoute);
    }

    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /** The session whose metadata and transport controls the route controller dialog uses. */
    public void setMediaSessionCompat(MediaSessionCompat mediaSession) {
        this.mediaSession = mediaSession;
    }

    public MediaSessionCompat.Token getMediaSessionToken() {
        return mediaSession == null ? null : mediaSession.getSessionToken();
    }

    /** The stand-in's own call: a device named name, supporting controlCategory, is found. */
    public RouteInfo addRoute(String name, String controlCategory) {
        RouteInfo route = new RouteInfo(this, name, controlCategory);
        routes.add(route);
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onRouteAdded(this, route);
        }
        return route;
    }

    /** A media route: the phone's own, or a device's. */
    public static final class RouteInfo {
        private final MediaRouter router;
        private final String name;
        private final String controlCategory;

        RouteInfo(MediaRouter router, String name, String controlCategory) {
            this.router = router;
            this.name = name;
            this.controlCategory = controlCategory;
        }

        public String getName() {
            return name;
        }

        public boolean isDefault() {
            return this == router.defaultRoute;
        }

        public boolean isSelected() {
            return this == router.selectedRoute;
        }

        public boolean matchesSelector(MediaRouteSelector selector) {
            return controlCategory != null && selector.getControlCategories().contains(controlCategory);
        }

        public void select() {
            router.selectRoute(this);
        }
    }

    /** Told of changes to the routes. */
    public abstract static class Callback {
        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }
    }
}
