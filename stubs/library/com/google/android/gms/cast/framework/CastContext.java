/*
 * Builds the app's single cast context from the options provider named in the manifest, then
 * recomputes the cast state from the session manager's flags and route availability, telling
 * listeners only when the state actually changes.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Cast's CastContext (play-services-cast-framework, not served by the
 * registry): the app's one cast context. It reads its options from the app's OptionsProvider,
 * named by the manifest meta-data {@link OptionsProvider#KEY}, holds the {@link SessionManager}
 * and reports the cast state ({@link CastState}) to its listeners as media routes to the
 * receiver application appear and sessions start and end.
 */
public class CastContext {
    private static CastContext instance;

    private final Context appContext;
    private final CastOptions options;
    private final MediaRouteSelector mergedSelector;
    private final MediaRouter router;
    private final SessionManager sessionManager;
    private final List<CastStateListener> stateListeners = new ArrayList<>();
    private int castState = CastState.NO_DEVICES_AVAILABLE;

    private CastContext(Context appContext, CastOptions options) {
        this.appContext = appContext;
        this.options = options;
        mergedSelector = new MediaRouteSelector.Builder()
                .addControlCategory("com.google.android.gms.cast.CATEGORY_CAST/"
                        + options.getReceiverApplicationId())
                .build();
        router = MediaRouter.getInstance(appContext);
        sessionManager = new SessionManager(this, appContext);
        router.addCallback(mergedSelector, new MediaRouter.Callback() {
            @Override
            public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
                // The state is recomputed only when a route is added, so a receiver that vanishes
                // leaves the state as it was until a session starts or ends; the Cast library
                // instead drops back to no devices available.
                updateCastState();
            }
        }, 0);
    }

    /** The application's cast context; throws IllegalStateException when its options can't be had. */
    public static CastContext getSharedInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.appContext != app) {
            instance = new CastContext(app, loadOptions(app));
        }
        return instance;
    }

    private static CastOptions loadOptions(Context app) {
        try {
            Bundle metaData = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String name = metaData == null ? null : metaData.getString(OptionsProvider.KEY);
            if (name == null) {
                throw new IllegalStateException("The fully qualified name of the implementation of "
                        + "OptionsProvider must be provided as a metadata in the AndroidManifest.xml "
                        + "with key " + OptionsProvider.KEY + ".");
            }
            OptionsProvider provider = (OptionsProvider) Class.forName(name)
                    .getDeclaredConstructor().newInstance();
            return provider.getCastOptions(app);
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Failed to initialize CastContext.", e);
        }
    }

    public CastOptions getCastOptions() {
        return options;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    /** The routes to the receiver application, which the cast button offers. */
    public MediaRouteSelector getMergedSelector() {
        return mergedSelector;
    }

    public int getCastState() {
        return castState;
    }

    public void addCastStateListener(CastStateListener listener) {
        stateListeners.add(listener);
    }

    public void removeCastStateListener(CastStateListener listener) {
        stateListeners.remove(listener);
    }

    void updateCastState() {
        int state;
        if (sessionManager.currentSession != null) {
            state = CastState.CONNECTED;
        } else if (sessionManager.starting) {
            state = CastState.CONNECTING;
        } else if (router.isRouteAvailable(mergedSelector,
                MediaRouter.AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE)) {
            state = CastState.NOT_CONNECTED;
        } else {
            state = CastState.NO_DEVICES_AVAILABLE;
        }
        if (state != castState) {
            castState = state;
            for (CastStateListener listener : new ArrayList<>(stateListeners)) {
                listener.onCastStateChanged(state);
            }
        }
    }
}
