// Stand-in for the Baidu location SDK: hands on the platform LocationManager's GPS fixes.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private LocationManager manager;
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private LocationListener gpsListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			BDLocation bdLocation = new BDLocation(location);
			for (BDLocationListener l : listeners) {
				l.onReceiveLocation(bdLocation);
			}
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		try {
			// A span of 0 gives continuous GPS fixes here; in the Baidu SDK a span of 0 means a
			// single fix.
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0,
					gpsListener, Looper.getMainLooper());
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		manager.removeUpdates(gpsListener);
	}
}
