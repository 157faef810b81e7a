/*
 * Shows a ProgressDialog with a caller-chosen message inside a support-library DialogFragment.
 * getInstance puts the text in the fragment's arguments under "text", and onCreateDialog reads it
 * back, so the message can be rebuilt when the fragment is recreated.
 */
package com.daldaren.splitcameramultiphotocloneyourself.part;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentProcessDialog extends DialogFragment
{
	public static FragmentProcessDialog getInstance(String text)
	{
		FragmentProcessDialog fragment = new FragmentProcessDialog();
		Bundle args = new Bundle();
		args.putString("text", text);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Assumes creation through getInstance, because a fragment built any other way has no
		// arguments here.
		String text = getArguments().getString("text");

		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(text);

		return dialog;
	}

	/**
	 * Both show overloads only pass the call on to DialogFragment.
	 */
	@Override
	public void show(FragmentManager manager, String tag)
	{
		super.show(manager, tag);
	}

	@Override
	public int show(FragmentTransaction transaction, String tag)
	{
		return super.show(transaction, tag);
	}
}
