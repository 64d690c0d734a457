/*
 * Forwards a click to the owner's positive listener with the stored dialog item and
 * BUTTON_POSITIVE; the listener field is read at click time, not at construction.
 */
package com.norletor.taskmanager;

import android.content.DialogInterface;
import android.view.View;

final class PositiveButtonListener implements android.view.View.OnClickListener {

	private final DialogItem item;
	final AlertBuilder owner;

	PositiveButtonListener(AlertBuilder builder, DialogItem dialog) {
		owner = builder;
		item = dialog;
	}

	@Override
	public final void onClick(View v) {
		owner.positiveListener.onClick(item, DialogInterface.BUTTON_POSITIVE);
	}
}
