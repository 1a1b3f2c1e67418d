package android.support.v7.app;

/**
 * Stand-in for the support library's MediaRouteDialogFactory (mediarouter-v7, not served by the
 * registry): makes the dialogs the media route button opens, the route chooser and the
 * controller of the selected route. Apps subclass it to show their own.
 */
public class MediaRouteDialogFactory {
    private static final MediaRouteDialogFactory DEFAULT = new MediaRouteDialogFactory();

    public static MediaRouteDialogFactory getDefault() {
        return DEFAULT;
    }

    public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
        return new MediaRouteChooserDialogFragment();
    }

    public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
        return new MediaRouteControllerDialogFragment();
    }
}
