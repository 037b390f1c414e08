package com.brasanor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brasanor.utils.DataUrlKeys;

import fundserver.FundServer;

import java.util.function.BooleanSupplier;

/** Shared by the tests: the server stand-in, and waiting for a screen's worker thread. */
public final class Harness {
	private static FundServer server;

	/** Starts the stand-in once and points DataUrlKeys at it. */
	public static FundServer server() throws Exception {
		if (server == null) {
			server = FundServer.start();
		}
		DataUrlKeys.serverurl = server.serverUrl();
		DataUrlKeys.imgdownloadurl = server.downloadUrl();
		return server;
	}

	/** Runs the main looper until cond holds, as the screen's thread answers; fails after 10 s. */
	public static void until(BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the screen");
			}
			Thread.sleep(20);
		}
	}
}
