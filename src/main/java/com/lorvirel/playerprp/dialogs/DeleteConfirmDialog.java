/*
 * Shows a confirm-or-cancel dialog whose message is the given description. Confirming calls
 * onDeleteConfirmed on the target fragment, or on the host activity when none is set. Cancel and
 * the back key only close the dialog.
 */
package com.lorvirel.playerprp.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.lorvirel.playerprp.R;

public final class DeleteConfirmDialog extends AppCompatDialogFragment {

	public DeleteConfirmDialog() {
	}

	/**
	 * The text is stored in the arguments and shown as the dialog message.
	 */
	public static DeleteConfirmDialog newInstance(String desc) {
		DeleteConfirmDialog f = new DeleteConfirmDialog();

		Bundle args = new Bundle();
		args.putString("desc", desc);
		f.setArguments(args);

		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity activity = getActivity();
		Resources r = activity.getResources();
		Bundle bundle = getArguments();
		String desc = bundle.getString("desc");

		// Without a target fragment, the activity must implement ItemDeleteListener.
		ItemDeleteListener callback = (ItemDeleteListener)getTargetFragment();
		if (null == callback)
			callback = (ItemDeleteListener)activity;

		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setTitle(r.getString(R.string.delete_item))
		.setMessage(desc)
		.setPositiveButton(
				r.getString(R.string.confirm),
				new DeleteConfirmPositiveListener(this, callback))
		.setNegativeButton(r.getString(R.string.cancel),
				new DeleteConfirmNegativeListener(this))
		.setOnCancelListener(new DeleteConfirmCancelListener(this));
		return b.create();
	}
}
