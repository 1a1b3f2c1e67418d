package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v7.media.MediaRouter;
import android.view.View;

/**
 * Stand-in for the support library's MediaRouteControllerDialog (mediarouter-v7, not served by
 * the registry): the dialog of the selected route, titled with its name, showing the media
 * control view that subclasses make in {@link #onCreateMediaControlView} for the router's media
 * session, and a button that stops casting (goes back to the phone's route). It closes when the
 * route is unselected.
 */
public class MediaRouteControllerDialog extends AlertDialog {
    private final MediaRouter router;
    private final MediaRouter.RouteInfo route;
    private final MediaRouter.Callback callback = new MediaRouter.Callback() {
        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo unselected) {
            if (unselected == route) {
                dismiss();
            }
        }
    };

    public MediaRouteControllerDialog(Context context) {
        super(context);
        router = MediaRouter.getInstance(context);
        route = router.getSelectedRoute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(route.getName());
        View view = onCreateMediaControlView(savedInstanceState);
        if (view != null) {
            setView(view);
        }
        setButton(BUTTON_POSITIVE, "Stop casting", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (route.isSelected()) {
                    router.unselect(MediaRouter.UNSELECT_REASON_STOPPED);
                }
            }
        });
        super.onCreate(savedInstanceState);
    }

    /** The view shown in the dialog for the route's media; none by default. */
    public View onCreateMediaControlView(Bundle savedInstanceState) {
        return null;
    }

    /** The token of the media session the router was given, or null. */
    public MediaSessionCompat.Token getMediaSession() {
        return router.getMediaSessionToken();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        router.addCallback(null, callback, 0);
    }

    @Override
    public void onDetachedFromWindow() {
        router.removeCallback(callback);
        super.onDetachedFromWindow();
    }
}
