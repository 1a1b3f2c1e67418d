package android.support.v7.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's MediaRouteChooserDialogFragment (mediarouter-v7, not served
 * by the registry): lists the devices' routes that match the selector; picking one selects it.
 */
public class MediaRouteChooserDialogFragment extends DialogFragment {
    private static final String ARGUMENT_SELECTOR = "selector";

    /**
     * Unlike the support library, which keeps the whole selector in the arguments and passes it to
     * a dialog already showing, this stub stores only the control categories, replaces any other
     * arguments, and affects only dialogs created afterwards.
     */
    public void setRouteSelector(MediaRouteSelector selector) {
        Bundle args = new Bundle();
        args.putStringArrayList(ARGUMENT_SELECTOR, new ArrayList<>(selector.getControlCategories()));
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MediaRouteSelector.Builder selector = new MediaRouteSelector.Builder();
        if (getArguments() != null) {
            for (String category : getArguments().getStringArrayList(ARGUMENT_SELECTOR)) {
                selector.addControlCategory(category);
            }
        }
        final List<MediaRouter.RouteInfo> routes = new ArrayList<>();
        // The route list is built once when the dialog is created, whereas the support library's
        // chooser refreshes it as routes are added, changed or removed.
        for (MediaRouter.RouteInfo route : MediaRouter.getInstance(getContext()).getRoutes()) {
            if (!route.isDefault() && route.matchesSelector(selector.build())) {
                routes.add(route);
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setTitle("Cast to");
        if (routes.isEmpty()) {
            return builder.setMessage("No devices found").create();
        }
        String[] names = new String[routes.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = routes.get(i).getName();
        }
        return builder.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                routes.get(which).select();
            }
        }).create();
    }
}
