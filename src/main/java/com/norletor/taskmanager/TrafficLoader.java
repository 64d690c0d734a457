/*
 * Background job that gathers per-uid network byte counts for installed packages allowed the
 * INTERNET permission, then posts the list to the traffic handler as message what 1. The label and
 * icon are loaded for every package before the filters apply.
 */
package com.norletor.taskmanager;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

final class TrafficLoader implements Runnable {

	final AppTrafficView view;
	boolean finished;

	TrafficLoader(AppTrafficView view) {
		this.view = view;
		finished = false;
	}

	@Override
	public final void run() {
		try {
			List<AppTraffic> items = new ArrayList<AppTraffic>();
			items.clear();
			PackageManager pm = view.getPackageManager();
			List<PackageInfo> packinfos = pm
					.getInstalledPackages(0);
			for (int i = 0; i < packinfos.size(); i++) {
				PackageInfo pckinfo = packinfos.get(i);
				String packageName = pckinfo.packageName;
				String label = pckinfo.applicationInfo.loadLabel(pm).toString();
				Drawable icon = pckinfo.applicationInfo.loadIcon(pm);
				int uid = pckinfo.applicationInfo.uid;
				// Skips packages whose permission check returns denied, and uids reported as -1.
				if (uid != -1 && pm.checkPermission("android.permission.INTERNET", packageName) != PackageManager.PERMISSION_DENIED) {
					long tx = AppTrafficView.getUidTxBytes(uid);
					long rx = AppTrafficView.getUidRxBytes(uid);
					// A -1 from either counter drops the uid, so every record's total is known;
					// for example, tx 1000 and rx 536 give a total of 1536.
					if (tx != -1 && rx != -1) {
						long total = tx + rx;
						// packages sharing a uid are listed only once
						boolean alreadyAdded = false;
						// Linear scan over the records added so far, so the first package met in
						// getInstalledPackages order supplies the label and icon for a shared uid.
						for (int j = 0; j < items.size(); j++)
							if (items.get(j).getUid() == uid) {
								alreadyAdded = true;
								break;
							}
						if (!alreadyAdded)
							items.add(new AppTraffic(packageName, icon, label, total, tx, rx, uid));
					}
				}
			}
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = items;
			view.trafficHandler.sendMessage(msg);
		} finally {
			// Set even when loading throws.
			finished = true;
		}
	}
}
