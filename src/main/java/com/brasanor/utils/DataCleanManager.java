package com.brasanor.utils;

import android.content.Context;

import java.io.File;

public class DataCleanManager {

	/** Deletes the files under the app's cache folders and under each folder given. */
	public static void cleanApplicationData(Context context, String... folders) {
		deleteFiles(context.getCacheDir());
		deleteFiles(context.getExternalCacheDir());
		for (String folder : folders) {
			deleteFiles(new File(folder));
		}
	}

	private static void deleteFiles(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteFiles(f);
			}
			f.delete();
		}
	}
}
