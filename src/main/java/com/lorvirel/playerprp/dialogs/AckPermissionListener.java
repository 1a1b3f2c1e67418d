/*
 * Acknowledge-button handler for the permission info dialog. It calls onAcknowledged on the host
 * activity, which must implement PermissionInfoCallback or the cast throws, then dismisses the
 * fragment.
 */
package com.lorvirel.playerprp.dialogs;

import android.content.DialogInterface;

final class AckPermissionListener implements DialogInterface.OnClickListener {
    final PermissionInfoDialog dialog;

    AckPermissionListener(final PermissionInfoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface,
            final int which) {
        ((PermissionInfoCallback) dialog.getActivity()).onAcknowledged();
        dialog.dismiss();
    }
}
