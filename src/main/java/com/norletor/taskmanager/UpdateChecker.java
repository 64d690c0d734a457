/*
 * Background thread that fetches update data as JSON and picks the Chinese or English entries by
 * device locale, storing them on AppTaskView. When the remote version is above the installed
 * versionCode, it posts the update dialog to the task handler, so the dialog is built on that
 * handler's thread rather than on this one.
 */
package com.norletor.taskmanager;

import android.content.pm.PackageInfo;

import java.io.InputStream;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

final class UpdateChecker extends Thread {

	final AppTaskView view;

	UpdateChecker(AppTaskView view) {
		this.view = view;
	}

	public final void run() {
		try {
			// The address can be replaced through the update.url system property.
			InputStream ins = AppUtils.fetchUrl(System.getProperty("update.url", "https://www.update-server.example/com.norletor.taskmanager"));
			if (ins != null) {
				String jsonString = AppUtils.readStream(ins);
				JSONObject reply = new JSONObject(jsonString);
				JSONArray upd;
				boolean isZh = view.getResources().getConfiguration().locale
						.getLanguage().equals(Locale.CHINESE.getLanguage());
				if (isZh)
					upd = reply.getJSONArray("cn");
				else
					upd = reply.getJSONArray("en");
				// Each entry overwrites the same view fields, so only the last entry of the array
				// counts.
				for (int i = 0; i < upd.length(); i++) {
					view.updateHeadline = upd.getJSONObject(i).getString("C");
					view.updateVersion = upd.getJSONObject(i).getInt("V");
					view.updateNotes = upd.getJSONObject(i).getString("N");
					view.updateLink = upd.getJSONObject(i).getString("A");
					view.adLoadMode = upd.getJSONObject(i).getInt("P");
				}
				PackageInfo pi = view.getPackageManager().getPackageInfo(
						"com.norletor.taskmanager", 0);
				// An update is offered only with an https link, so it is downloaded over TLS as well.
				if (view.updateVersion > pi.versionCode && view.updateLink.startsWith("https://"))
					view.taskHandler.post(view.updateDialogRunnable);
			}
		} catch (Exception e) {
			// Network, parsing and missing-package failures all end here, so no dialog is shown.
			e.printStackTrace();
		}
	}
}
