// Stand-in for the Baidu location SDK: hands on the platform LocationManager's GPS fixes.
package com.baidu.location;

/** Only the scan span is used: the interval of the GPS updates in ms. */
public class LocationClientOption {
	int scanSpan = 0;

	public void setOpenGps(boolean openGps) {
	}

	/**
	 * Ignored here; Baidu converts fixes to this coordinate type.
	 */
	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}
}
