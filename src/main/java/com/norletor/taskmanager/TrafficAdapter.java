/*
 * Binds AppTraffic records to appview rows for the traffic screen, showing the icon, the label
 * with total usage, and the received and sent byte counts.
 */
package com.norletor.taskmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

final class TrafficAdapter extends ArrayAdapter<AppTraffic> {

	final AppTrafficView view;
	private List<AppTraffic> items;

	public TrafficAdapter(AppTrafficView view, Context context, List<AppTraffic> items) {
		super(context, R.layout.appview, items);
		this.view = view;
		this.items = items;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) view
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.appview, null);
		}
		AppTraffic currentTraffic = items.get(position);
		if (currentTraffic != null) {
			ImageView row_icon = (ImageView) v.findViewById(R.id.appIcon);
			TextView row_name = (TextView) v.findViewById(R.id.appName);
			TextView row_rx = (TextView) v.findViewById(R.id.appSize);
			TextView row_tx = (TextView) v.findViewById(R.id.appInstall);
			if (row_icon != null) {
				// The icon is the one TrafficLoader loaded; visibility is forced on so that
				// recycled rows show it too.
				row_icon.setImageDrawable(currentTraffic.getIcon());
				row_icon.setVisibility(View.VISIBLE);
			}
			if (row_name != null) {
				String str = currentTraffic.getLabel();
				// A total of -1 shows the not-available string in place of a size. Otherwise the
				// size is formatted, so a label Mail with 1536 bytes becomes Mail (1.5 KB).
				row_name.setText(currentTraffic.getTotalBytes() == -1?
						new StringBuilder(str).append(" (").append(view.getResources().getString(R.string.trafficNATxt)).append(")").toString() :
						new StringBuilder(str).append(" (").append(AppUtils.formatSize(currentTraffic.getTotalBytes())).append(")").toString());
				row_name.setTextColor(view.getResources().getColor(
						R.color.white));
				row_name.setTextSize(16);
			}
			// The received and sent rows are filled only when the total is known; rx text goes
			// into the appSize view and tx text into appInstall.
			if (currentTraffic.getTotalBytes() != -1) {
				if (row_rx != null) {
					long rx = currentTraffic.getRxBytes();
					row_rx.setText(new StringBuilder(view.getResources().getString(R.string.trafficRx))
							.append(": ").append(AppUtils.formatSize(rx))
							.toString());
					row_rx.setTextColor(view.getResources().getColor(
							R.color.grey));
					row_rx.setTextSize(14);
				}
				if (row_tx != null) {
					long tx = currentTraffic.getTxBytes();
					row_tx.setText(new StringBuilder(view.getResources().getString(R.string.trafficTx))
							.append(": ").append(AppUtils.formatSize(tx))
							.toString());
					row_tx.setTextColor(view.getResources().getColor(
							R.color.grey));
					row_tx.setTextSize(14);
				}
			}
		}
		return v;
	}

}
