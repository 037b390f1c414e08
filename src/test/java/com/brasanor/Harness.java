package com.brasanor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brasanor.utils.DataUrlKeys;

import fundserver.FundServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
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

	/** Points DataUrlKeys.serverurl at a closed port on this machine, so requests fail. */
	public static void down() throws Exception {
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			DataUrlKeys.serverurl = "http://127.0.0.1:" + closed.getLocalPort() + "/wechat/app_common.do";
		}
	}

	/** Waits, without running the main looper, until no thread runs the named worker (e.g. "Foo$Bar"). */
	public static void join(String worker) throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (Arrays.toString(t.getStackTrace()).contains(worker + ".run")) {
				t.join(10000);
				if (t.isAlive()) {
					throw new AssertionError(worker + " still runs");
				}
			}
		}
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
