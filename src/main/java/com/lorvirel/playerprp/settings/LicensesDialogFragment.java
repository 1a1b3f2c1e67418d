package com.lorvirel.playerprp.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.lorvirel.playerprp.R;

/**
 * Shows the licenses of the third-party open source libraries the app is built with.
 */
public final class LicensesDialogFragment extends AppCompatDialogFragment {
	/**
	 * @param title the dialog title
	 */
	public static LicensesDialogFragment newInstance(String title) {
		LicensesDialogFragment fragment = new LicensesDialogFragment();
		Bundle args = new Bundle(1);
		args.putString("title", title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getString("title"))
				.setMessage(R.string.ppo_licenses_text)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
