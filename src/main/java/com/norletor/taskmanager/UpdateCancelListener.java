/*
 * Negative button of the update dialog built by UpdateDialogRunnable; pressing it only dismisses
 * the dialog.
 */
package com.norletor.taskmanager;

import android.content.DialogInterface;

final class UpdateCancelListener implements DialogInterface.OnClickListener {

	final UpdateDialogRunnable runnable;

	UpdateCancelListener(UpdateDialogRunnable runnable) {
		this.runnable = runnable;
	}

	public final void onClick(DialogInterface alertDialog, int which) {
		alertDialog.dismiss();
	}

}
