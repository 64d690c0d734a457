/*
 * Forwards a click to the owner's negative listener with the stored dialog item and
 * BUTTON_NEGATIVE; the listener field is read at click time, not at construction.
 */
package com.norletor.taskmanager;

import android.content.DialogInterface;
import android.view.View;

final class NegativeButtonListener implements android.view.View.OnClickListener {

	private final DialogItem item;
	final AlertBuilder owner;

	NegativeButtonListener(AlertBuilder builder, DialogItem dialog) {
		owner = builder;
		item = dialog;
	}

	@Override
	public final void onClick(View v) {
		owner.negativeListener.onClick(item, DialogInterface.BUTTON_NEGATIVE);
	}
}
