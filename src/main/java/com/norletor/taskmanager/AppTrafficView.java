/*
 * Shows per-app network traffic on Android 2.2 (FROYO) and later. onResume creates a
 * TrafficAdapter over trafficList once, then startLoader runs a TrafficLoader on a new thread.
 * onTrafficLoaded copies the results into that same list, sorts it with TrafficComparator and
 * refreshes the adapter. On older SDKs onCreate shows a not-available notice and no loading
 * happens. Byte counts come from TrafficStats through reflection, with -1 for any failure, and
 * tapping a row opens that package's settings.
 */
package com.norletor.taskmanager;

import android.app.ListActivity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppTrafficView extends ListActivity {

	/**
	 * Shared with the adapter; onTrafficLoaded refills this instance instead of replacing it.
	 */
	public List trafficList = new ArrayList();
	private TrafficAdapter trafficAdapter;
	private TrafficComparator comparator = new TrafficComparator();
	/**
	 * Rerun only once finished, so a refresh during a running load is ignored.
	 */
	private TrafficLoader loaderThread = null;
	private int sdkVersion = Build.VERSION.SDK_INT;
	private final int uiVersion = 1;
	public Handler trafficHandler = new TrafficHandler(this);

	final void startLoader() {
		// Below FROYO this does nothing and the list stays empty.
		if (this.sdkVersion >= Build.VERSION_CODES.FROYO) {
			if (this.loaderThread != null) {
				if (this.loaderThread.finished) {
					Thread t = new Thread(loaderThread);
					t.start();
				}
			} else {
				this.loaderThread = new TrafficLoader(this);
				Thread t = new Thread(this.loaderThread);
				t.start();
			}
		}
	}

	/**
	 * Get received bytes by uid through TrafficStats, looked up by reflection
	 */
	static long getUidRxBytes(int uid) {
		// The class is looked up by name at runtime, so there is no compiled reference to
		// TrafficStats. The listed reflection failures are logged and leave the -1 result.
		long retVal = -1;
		try {
			Class<?> classType = Class.forName("android.net.TrafficStats");
			Method classMethod = classType.getDeclaredMethod("getUidRxBytes",
					int.class);
			Object classInstance = classType.newInstance();
			// getUidRxBytes is static, so invoke ignores the receiver instance.
			retVal = (Long) classMethod.invoke(classInstance, uid);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return retVal;
	}

	/**
	 * Get sent bytes by uid through TrafficStats, looked up by reflection
	 */
	static long getUidTxBytes(int uid) {
		// Mirrors getUidRxBytes for sent bytes and also returns -1 when the lookup or call fails.
		long retVal = -1;
		try {
			Class<?> classType = Class.forName("android.net.TrafficStats");
			Method classMethod = classType.getDeclaredMethod("getUidTxBytes",
					int.class);
			Object classInstance = classType.newInstance();
			retVal = (Long) classMethod.invoke(classInstance, uid);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return retVal;
	}

	protected final void onTrafficLoaded(List teList) {
		// Clearing and copying into the same list keeps the adapter's reference valid. The
		// comparator order is reset before each sort.
		this.trafficList.clear();
		for (int i = 0; i < teList.size(); i++) {
			this.trafficList.add(teList.get(i));
		}
		this.comparator.resetOrder();
		Collections.sort(this.trafficList, this.comparator);
		this.trafficAdapter.notifyDataSetChanged();
		LinearLayout loadingGIFLayout = (LinearLayout) this
				.findViewById(R.id.loading_indicator);
		if (loadingGIFLayout != null)
			loadingGIFLayout.setVisibility(View.GONE);
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.trafficview);
		TextView trafficTipsTxt = (TextView) findViewById(R.id.trafficTipsTxt);
		// If the SDK is too old ,then we won't support the traffic module
		if (this.sdkVersion < Build.VERSION_CODES.FROYO) {
			trafficTipsTxt.setText(R.string.trafficNA);
			trafficTipsTxt.setTextColor(getResources().getColor(R.color.red));
			RelativeLayout froyoV = (RelativeLayout) findViewById(R.id.froyoLayout);
			ImageView froyoImg = (ImageView) findViewById(R.id.froyoImg);
			froyoImg.setImageResource(R.drawable.froyo);
			froyoV.setVisibility(View.VISIBLE);
			// Hide the loading indicator
			LinearLayout loadingGIFLayout = (LinearLayout) this
					.findViewById(R.id.loading_indicator);
			if (loadingGIFLayout != null)
				loadingGIFLayout.setVisibility(View.GONE);
		} else {
			trafficTipsTxt.setText(R.string.trafficWarning);
			trafficTipsTxt.setTextColor(getResources().getColor(R.color.black));
			RelativeLayout froyoV = (RelativeLayout) findViewById(R.id.froyoLayout);
			ImageView froyoImg = (ImageView) findViewById(R.id.froyoImg);
			// Resource id 0 clears the image in the hidden FROYO notice.
			froyoImg.setImageResource(0);
			froyoV.setVisibility(View.GONE);
		}
		Button rButton = (Button) findViewById(R.id.taskRefreshButton);
		rButton.setText(R.string.taskRefreshTxt);
		rButton.setOnClickListener(new TrafficRefreshListener(this));
		Button cButton = (Button) findViewById(R.id.taskEndAllButton);
		cButton.setText(R.string.backTxt);
		cButton.setOnClickListener(new TrafficCloseListener(this));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Ignores positions beyond the loaded entries.
		if (position < this.trafficList.size()) {
			// Open the settings window for the selected package name
			AppUtils.openAppSettings(this, ((AppTraffic) this.trafficList
					.get(position)).getPackageName());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Created once; later resumes only reload.
		if (this.trafficAdapter == null) {
			// Create the row layout handlers
			this.trafficAdapter = new TrafficAdapter(this, this,
					this.trafficList);
			this.setListAdapter(this.trafficAdapter);
		}
		// Every resume starts a reload, subject to the SDK and finished-flag checks in
		// startLoader.
		startLoader();
	}
}
