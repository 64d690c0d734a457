/*
 * Shows the update dialog from the headline and notes that UpdateChecker stored on the view, and
 * wires the cancel and open listeners. It runs when UpdateChecker posts it to the task handler.
 */
package com.norletor.taskmanager;

final class UpdateDialogRunnable implements Runnable {

	final AppTaskView view;

	UpdateDialogRunnable(AppTaskView view) {
		this.view = view;
	}

	public final void run() {
		try {
			AlertBuilder builder = new AlertBuilder(view);
			builder.setupDefaults();
			// Headline and notes are joined with no separator; a null headline prints as the text
			// null.
			builder.setMessageText(new StringBuilder(String.valueOf(view.updateHeadline)).append(view.updateNotes)
					.toString());
			builder.setNegativeListener(new UpdateCancelListener(this));
			builder.setPositiveListener(new UpdateOpenListener(this));
			builder.createDialog().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
