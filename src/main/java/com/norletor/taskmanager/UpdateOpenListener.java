/*
 * Positive button of the update dialog: opens the stored update link with a VIEW intent. A
 * failure, such as no app being able to handle the link, is printed and swallowed.
 */
package com.norletor.taskmanager;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class UpdateOpenListener implements DialogInterface.OnClickListener {

	final UpdateDialogRunnable runnable;

	UpdateOpenListener(UpdateDialogRunnable runnable) {
		this.runnable = runnable;
	}

	public final void onClick(DialogInterface alertDialog, int which) {
		try {
			Intent i = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse(runnable.view.updateLink));
			runnable.view.startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
