package com.norletor.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private final Phone phone = new Phone();

	@After
	public void stop() {
		phone.stop();
	}

	@Test
	public void listsInstalledNotExcludedProcessesSortedByCpu() throws Exception {
		Phone.install("com.example.one", "One");
		Phone.install("com.example.two", "Two");
		Phone.install("com.android.phone", "Phone");
		int onePid = phone.run("com.example.one");
		phone.run("com.android.phone");
		phone.run(Phone.SELF);
		phone.run("com.example.ghost");
		phone.run("com.example.two");

		AppTaskView view = Phone.start().get();

		ListAdapter rows = view.getListAdapter();
		assertEquals(3, rows.getCount());
		assertEquals(Phone.SELF, ((AppTask) rows.getItem(0)).getPackageName());
		for (int i = 1; i < rows.getCount(); i++)
			assertTrue(((AppTask) rows.getItem(i - 1)).getCpuUsage() >= ((AppTask) rows.getItem(i)).getCpuUsage());
		for (int i = 0; i < rows.getCount(); i++) {
			AppTask task = (AppTask) rows.getItem(i);
			if (task.getPid() == onePid) {
				long rss = Long.parseLong(new ProcStatReader(onePid).getStatField("rss")) * 4096;
				assertTrue(rss > 0);
				assertEquals(rss, task.getMemory());
				View row = rows.getView(i, null, null);
				assertEquals("One", ((TextView) row.findViewById(R.id.taskRow_name)).getText().toString());
				assertEquals("MEM: " + AppUtils.formatSize(rss),
						((TextView) row.findViewById(R.id.taskRow_MEM)).getText().toString());
			}
		}
		assertEquals("Running: 3", ((TextView) view.findViewById(R.id.TaskSummaryTxt)).getText().toString());
		assertEquals(View.GONE, view.findViewById(R.id.loading_indicator).getVisibility());
	}
}
