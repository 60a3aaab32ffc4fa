/*
 * Stand-in for the Baidu Location SDK's com.baidu.location.BDLocationListener: receives the fixes
 * LocationClient delivers, on the main thread.
 */
package com.baidu.location;

public interface BDLocationListener {
	/** location is null while no fix is known. */
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
