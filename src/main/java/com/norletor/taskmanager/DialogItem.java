/*
 * Adds nothing to Dialog beyond a package-private constructor that takes the context.
 */
package com.norletor.taskmanager;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog that AlertBuilder creates.
 */
final class DialogItem extends Dialog {

	DialogItem(Context context) {
		super(context);
	}
}
