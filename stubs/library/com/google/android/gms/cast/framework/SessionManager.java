package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Cast's SessionManager (play-services-cast-framework, not served by the
 * registry). As the library does, it starts a cast session when a cast device's media route is
 * selected and ends it when the route is unselected, telling its listeners each step. This
 * machine has no cast device, so no route and no session come by themselves: the current session
 * stays null and playback stays local. {@link #startSession(CastDevice)} is the stand-in's own
 * call for a device that has been found and picked.
 */
public class SessionManager {
    private final CastContext castContext;
    private final MediaRouter router;
    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    private final Map<MediaRouter.RouteInfo, CastDevice> devices = new HashMap<>();
    private MediaRouter.RouteInfo sessionRoute;
    private int sessionCount;
    boolean starting;
    CastSession currentSession;

    SessionManager(CastContext castContext, Context appContext) {
        this.castContext = castContext;
        router = MediaRouter.getInstance(appContext);
        router.addCallback(castContext.getMergedSelector(), new MediaRouter.Callback() {
            @Override
            public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
                CastDevice device = devices.get(route);
                if (device != null && currentSession == null) {
                    start(route, device);
                }
            }

            @Override
            public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
                if (route == sessionRoute) {
                    endCurrentSession(true);
                }
            }
        }, 0);
    }

    @SuppressWarnings("unchecked")
    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener,
            Class<T> sessionClass) {
        if (sessionClass.isAssignableFrom(CastSession.class)) {
            listeners.add((SessionManagerListener<CastSession>) listener);
        }
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener,
            Class<T> sessionClass) {
        listeners.remove(listener);
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    /**
     * The stand-in's own call: the device is found on the network (its media route appears) and
     * picked (the route is selected), which starts a session with it.
     */
    public void startSession(CastDevice device) {
        MediaRouter.RouteInfo route = router.addRoute(device.getFriendlyName(),
                castContext.getMergedSelector().getControlCategories().get(0));
        devices.put(route, device);
        route.select();
    }

    /** Ends the current session, if any; the device's route goes back to the phone's own. */
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners)) {
            l.onSessionEnding(session);
        }
        currentSession = null;
        MediaRouter.RouteInfo route = sessionRoute;
        sessionRoute = null;
        if (route.isSelected()) {
            router.getDefaultRoute().select();
        }
        castContext.updateCastState();
        for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners)) {
            l.onSessionEnded(session, 0);
        }
    }

    private void start(MediaRouter.RouteInfo route, CastDevice device) {
        CastSession session = new CastSession(device, "session-" + (++sessionCount));
        starting = true;
        castContext.updateCastState();
        for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners)) {
            l.onSessionStarting(session);
        }
        starting = false;
        sessionRoute = route;
        currentSession = session;
        castContext.updateCastState();
        for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners)) {
            l.onSessionStarted(session, session.getSessionId());
        }
    }
}
