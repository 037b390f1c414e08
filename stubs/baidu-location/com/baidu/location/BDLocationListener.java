// Stand-in for the Baidu location SDK: hands on the platform LocationManager's GPS fixes.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
