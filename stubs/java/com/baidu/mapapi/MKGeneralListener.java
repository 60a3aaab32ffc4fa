/*
 * Stand-in for the Baidu Map SDK 1.x com.baidu.mapapi.MKGeneralListener (no registry serves that SDK): the engine's network and
 * key-permission callbacks. The stand-in engine never reports an error, so it never calls them.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
