/*
 * Collects a dialog's title, message, button texts and two click listeners, then builds a
 * DialogItem from them in createDialog. setupDefaults fills the title and both button texts from
 * string resources, so it must run before createDialog or those stay null; the message comes only
 * from setMessageText. Each button gets a listener object that is handed this whole builder along
 * with the dialog.
 */
package com.norletor.taskmanager;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

/**
 * Builds a DialogItem with a title, a message and a positive and a negative button.
 */
final class AlertBuilder {

	private final Context context;
	private String title;
	private String message;
	private String positiveText;
	private String negativeText;
	/**
	 * Package-visible, unlike the text fields, and null until their setters run.
	 */
	DialogInterface.OnClickListener positiveListener;
	DialogInterface.OnClickListener negativeListener;

	AlertBuilder(Context context) {
		this.context = context;
	}

	final void setupDefaults() {
		title = context.getString(R.string.updateTitle);
		positiveText = context.getString(R.string.updateOk);
		negativeText = context.getString(R.string.updateCancel);
	}

	final void setMessageText(String text) {
		message = text;
	}

	final void setPositiveListener(DialogInterface.OnClickListener listener) {
		positiveListener = listener;
	}

	final void setNegativeListener(DialogInterface.OnClickListener listener) {
		negativeListener = listener;
	}

	final DialogItem createDialog() {
		DialogItem dialog = new DialogItem(context);
		dialog.setTitle(title);
		// The layout must be set before any findViewById, which returns null on a dialog with no
		// content.
		dialog.setContentView(R.layout.alertdialog);
		((TextView) dialog.findViewById(R.id.dialogMessage)).setText(message);
		Button positive = (Button) dialog.findViewById(R.id.dialogPositive);
		positive.setText(positiveText);
		// The listener receives the builder rather than a copy of positiveListener, so a listener
		// set after createDialog is still reachable through it.
		positive.setOnClickListener(new PositiveButtonListener(this, dialog));
		Button negative = (Button) dialog.findViewById(R.id.dialogNegative);
		negative.setText(negativeText);
		negative.setOnClickListener(new NegativeButtonListener(this, dialog));
		return dialog;
	}
}
