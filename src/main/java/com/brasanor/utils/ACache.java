package com.brasanor.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import org.json.JSONObject;

/**
 * JSON cache in getCacheDir()/ACache, one file per key named by the hex of the key's UTF-8 bytes.
 */
public class ACache {
	private File dir;

	private ACache(File dir) {
		this.dir = dir;
	}

	public static ACache get(Context context) {
		return new ACache(new File(context.getCacheDir(), "ACache"));
	}

	private File file(String key) throws Exception {
		StringBuilder name = new StringBuilder();
		for (byte b : key.getBytes("UTF-8")) {
			name.append(String.format("%02x", b & 0xff));
		}
		return new File(dir, name.toString());
	}

	public void put(String key, JSONObject value) {
		try {
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(file(key));
			out.write(value.toString().getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** null when nothing readable is stored under key. */
	public JSONObject getAsJSONObject(String key) {
		try {
			File f = file(key);
			if (!f.exists()) {
				return null;
			}
			RandomAccessFile in = new RandomAccessFile(f, "r");
			byte[] b = new byte[(int) in.length()];
			in.readFully(b);
			in.close();
			return new JSONObject(new String(b, "UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}
}
