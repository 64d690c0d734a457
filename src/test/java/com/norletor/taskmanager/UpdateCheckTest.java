/*
 * Tests, under Robolectric, the update check that AppTaskView runs when it starts. start() writes
 * an English and a Chinese update entry into a temporary folder and serves it with UpdateServer on
 * a free loopback port. It then points the update.url system property at that server, starts the
 * app, waits for the private checkThread read by reflection, and idles the main looper so a dialog
 * posted from that thread gets shown. The server field is shared with stop(), so every test must
 * start a server.
 */
package com.norletor.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	private HttpServer server;
	/**
	 * Tests may change this before start() so the served entry carries a different link.
	 */
	private String link = "https://www.example.com/tm";

	@After
	public void stop() {
		server.stop(0);
	}

	/** Starts the update server on this machine offering versions en and cn, then the app. */
	private AppTaskView start(int en, int cn) throws Exception {
		Path folder = Files.createTempDirectory("updates");
		// The entries show how the app reads them: the dialog text is C followed by N ("New! " +
		// "Faster."), A is the link it opens, and with V at 11 an update is offered but at 10 it
		// is not.
		Files.write(folder.resolve(Phone.SELF + ".json"), ("{\"en\":[{\"C\":\"New! \",\"V\":" + en
				+ ",\"N\":\"Faster.\",\"A\":\"" + link + "\",\"P\":8}],\"cn\":[{\"C\":\"CN \",\"V\":"
				+ cn + ",\"N\":\"news\",\"A\":\"https://www.example.com/cn\",\"P\":8}]}").getBytes("UTF-8"));
		// Port 0 takes a free port, and the URL below is built from the port the server really
		// got.
		server = UpdateServer.start(0, folder);
		// The property must be set before Phone.start(), because the check begins when the main
		// screen starts.
		System.setProperty("update.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/" + Phone.SELF);
		AppTaskView view = Phone.start().get();
		// The 5-second limit stops a stuck request from hanging the test, and idling the looper
		// afterwards runs the UI work the thread posted.
		checker(view).join(5000);
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	private static Thread checker(AppTaskView view) throws Exception {
		// checkThread is private, so reflection is the only way to wait on it or read its state.
		Field field = AppTaskView.class.getDeclaredField("checkThread");
		field.setAccessible(true);
		return (Thread) field.get(view);
	}

	private static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.dialogMessage)).getText().toString();
	}

	@Test
	public void newerVersionShowsTheDialogThatOpensOrDismisses() throws Exception {
		// Under the default locale only the en entry counts, and 11 is newer; cn 1 plays no part.
		AppTaskView view = start(11, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("New! Faster.", message(dialog));
		dialog.findViewById(R.id.dialogPositive).performClick();
		Intent open = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.parse("https://www.example.com/tm"), open.getData());
		dialog.findViewById(R.id.dialogNegative).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void versionNotAboveShowsNothingAndNoCheckWithinTheHour() throws Exception {
		// The cn version 99 is ignored in the English locale, and the second start right after the
		// first leaves its check thread unstarted (NEW).
		start(10, 99);
		assertNull(ShadowDialog.getLatestDialog());
		AppTaskView again = Phone.start().get();
		assertEquals(Thread.State.NEW, checker(again).getState());
	}

	@Test
	public void updateWithALinkOtherThanHttpsShowsNothing() throws Exception {
		// The version is newer, but a link that is not https must keep the dialog from showing.
		link = "http://www.example.com/tm";
		start(11, 1);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void errorStatusIsNoUpdate() throws Exception {
		// The empty folder makes the server answer 404, which fetchUrl must turn into null.
		server = UpdateServer.start(0, Files.createTempDirectory("updates"));
		assertNull(AppUtils.fetchUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/none"));
	}

	@Test
	@Config(qualifiers = "zh")
	public void chineseLocaleReadsCn() throws Exception {
		// With the zh qualifier the app reads the cn entry, where 11 is newer, and the message
		// becomes "CN " + "news".
		start(1, 11);
		assertEquals("CN news", message(ShadowDialog.getLatestDialog()));
	}
}
