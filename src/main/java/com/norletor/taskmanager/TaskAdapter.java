/*
 * Binds AppTask entries to task_row_view rows for the task list, reading the owning AppTaskView's
 * preferences, package manager and resources. Each bind resets every widget it touches, because
 * Android hands back recycled rows that still show an earlier task.
 */
package com.norletor.taskmanager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

final class TaskAdapter extends ArrayAdapter<AppTask> {

	final AppTaskView view;
	/**
	 * The same list passed to the superclass; getCount and getView read it directly.
	 */
	private List<AppTask> items;

	public TaskAdapter(AppTaskView view, Context context, List<AppTask> items) {
		super(context, R.layout.task_row_view, items);
		this.view = view;
		this.items = items;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) view
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.task_row_view, null);
		}
		// A null entry leaves the row, fresh or recycled, as it was.
		AppTask currentTask = items.get(position);
		if (currentTask != null) {
			ImageView exclude_icon = (ImageView) v
					.findViewById(R.id.taskExclude_icon);
			ImageView row_icon = (ImageView) v.findViewById(R.id.taskRow_icon);
			TextView row_name = (TextView) v.findViewById(R.id.taskRow_name);
			TextView row_cpu = (TextView) v.findViewById(R.id.taskRow_CPU);
			TextView row_mem = (TextView) v.findViewById(R.id.taskRow_MEM);
			if (exclude_icon != null) {
				// A preference value of YES stored under the package name marks the task as
				// excluded. Any other or missing value hides the mark, and the else branch clears
				// the image so a recycled row loses an earlier mark.
				if (view.prefs.getString(currentTask.getPackageName(), "NO")
						.equals("YES")) {
					exclude_icon.setImageDrawable(view.getResources()
							.getDrawable(R.drawable.exclude));
					exclude_icon.setVisibility(View.VISIBLE);
				} else {
					exclude_icon.setImageDrawable(null);
					exclude_icon.setVisibility(View.GONE);
				}
			}
			if (row_icon != null) {
				try {
					// Packages with no installed application record fall back to the robot
					// drawable.
					row_icon.setImageDrawable(view.packageManager
							.getApplicationIcon(currentTask.getPackageName()));
				} catch (PackageManager.NameNotFoundException e) {
					row_icon.setImageResource(R.drawable.robot);
				}
			}
			if (row_name != null) {
				row_name.setText(currentTask.getName());
				row_name.setTextColor(view.getResources().getColor(
						R.color.white));
				row_name.setTypeface(Typeface.DEFAULT_BOLD);
				row_name.setTextSize(18);
			}
			if (row_cpu != null) {
				// Share of wall time spent on CPU since the task started: a cpuTime of 500 over
				// 10000 elapsed gives 5.00%. Above 75 is shown red, above 50 yellow, and 50 or
				// less green.
				double cpuUsage = (currentTask.getCpuTime() * 1.0D / ((System
						.currentTimeMillis() - currentTask.getStartTime()) * 1.0D)) * 100.0D;
				String formattedCPUUsage = String.format("%.2f", cpuUsage);
				row_cpu.setText(new StringBuilder(view.getResources().getString(
						R.string.cpuTxt)).append(": ")
						.append(formattedCPUUsage).append("%").toString());
				if (cpuUsage > 75.0D)
					row_cpu.setTextColor(view.getResources().getColor(
							R.color.red));
				else {
					if (cpuUsage > 50.0D)
						row_cpu.setTextColor(view.getResources().getColor(
								R.color.yellow));
					else
						row_cpu.setTextColor(view.getResources().getColor(
								R.color.green));
				}
			}
			if (row_mem != null) {
				// Memory is formatted through AppUtils.formatSize and is always shown in green,
				// unlike CPU.
				row_mem.setText(new StringBuilder(view.getResources().getString(
						R.string.memTxt)).append(": ")
						.append(AppUtils.formatSize(currentTask.getMemory()))
						.toString());
				row_mem.setTextColor(view.getResources().getColor(
						R.color.green));
			}
		}
		return v;
	}

}
