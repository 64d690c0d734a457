/*
 * Static helpers shared by the screens: byte-size formatting for rows, reading a response body as
 * text, opening the system app-details page across platform levels, a lazily filled package
 * exclusion set, and a blocking HTTP GET. UpdateChecker chains fetchUrl and readStream, and
 * readStream also closes the stream that fetchUrl returns.
 */
package com.norletor.taskmanager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public final class AppUtils {
	/**
	 * Both values are resolved once, when the class loads.
	 */
	public static final File externalDir = Environment
			.getExternalStorageDirectory();
	public static final String externalPath = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * Picks the unit from the base-1024 logarithm and prints at most one decimal with digit
	 * grouping: 1536 gives a log of 1.06, so index 1 and 1536/1024 = 1.5, which prints "1.5 KB";
	 * 1023 gives "1,023 B"; zero or a negative size gives "0" with no unit.
	 */
	public static String formatSize(long size) {
		if (size <= 0)
			return "0";
		String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		int unitIdx = (int) (Math.log10(size) / Math.log10(1024));
		DecimalFormat df = new DecimalFormat("#,##0.#");
		return new StringBuilder(df.format(size / Math.pow(1024, unitIdx)))
				.append(" ").append(units[unitIdx]).toString();
	}

	/**
	 * Decodes the whole stream as UTF-8 in 1024-char chunks. The finally block closes the stream
	 * even when reading fails, so the caller gives up ownership of it. A null stream yields an
	 * empty string.
	 */
	public static String readStream(InputStream inputStream) throws IOException {
		if (inputStream != null) {
			Writer writer = new StringWriter();
			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(new InputStreamReader(
						inputStream, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				inputStream.close();
			}
			return writer.toString();
		} else {
			return "";
		}
	}

	@SuppressWarnings("deprecation")
	public static void openAppSettings(Context ctx, String packageName) {
		Intent intent = new Intent();
		// Falls back to the FROYO level when the SDK string cannot be parsed as a number.
		int apiLevel = Build.VERSION_CODES.FROYO;
		try {
			apiLevel = Integer.parseInt(Build.VERSION.SDK);
		} catch (Exception e) {
		}
		// GINGERBREAD and later use the public details action with a package: URI. Older levels
		// target the settings component directly, and the extra key it reads differs between FROYO
		// and earlier levels.
		if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) {
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts("package", packageName, null);
			intent.setData(uri);
		} else {
			final String appPkgName = apiLevel == Build.VERSION_CODES.FROYO ? "pkg"
					: "com.android.settings.ApplicationPkgName";
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings",
					"com.android.settings.InstalledAppDetails");
			intent.putExtra(appPkgName, packageName);
		}
		ctx.startActivity(intent);
	}

	/**
	 * Filled on the first isExcludedPackage call; the flag stops the fixed names from being added
	 * again.
	 */
	private static Set<String> excludedPackages = new HashSet<String>();
	private static boolean excludedLoaded = false;

	/**
	 * Exact-match lookup of a package name in a fixed set; unknown names and null return false.
	 */
	public static boolean isExcludedPackage(String packageName) {
		if (!excludedLoaded) {
			excludedPackages.add("com.htc.launcher");
			excludedPackages.add("com.android.phone");
			excludedPackages.add("com.motorola.blur.service.blur");
			excludedPackages.add("com.motorola.blur.home");
			excludedPackages.add("com.motorola.blur.providers.contacts");
			excludedPackages.add("com.motorola.batterymanager");
			excludedPackages.add("android.tts");
			excludedPackages.add("com.motorola.usb");
			excludedPackages.add("com.sec.android.app.twlauncher");
			excludedLoaded = true;
		}
		return excludedPackages.contains(packageName);
	}

	/**
	 * Returns the live response body stream, which the caller must close, or null when the status
	 * is not 200, so callers must check for null. Any exception is printed and then rethrown.
	 */
	public static InputStream fetchUrl(String url) throws IOException {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams params = httpClient.getParams();
			// Setting up the connection may take up to 30000 ms, but each read waits at most 5000
			// ms for data.
			params.setIntParameter("http.connection.timeout", 30000);
			params.setIntParameter("http.socket.timeout", 5000);
			HttpUriRequest request = new HttpGet(url);
			HttpResponse response = httpClient.execute(request);
			int status = response.getStatusLine().getStatusCode();
			if (status != HttpStatus.SC_OK) {
				System.out.println("Error while receiving response from backend/");
				return null;
			}
			return response.getEntity().getContent();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
}
