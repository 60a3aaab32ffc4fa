/*
 * Stand-in for the Baidu Map SDK 1.x com.baidu.mapapi.MKLocationManager: the engine's location settings. The stand-in
 * keeps the notify interval only; locating goes through com.baidu.location.LocationClient.
 */
package com.baidu.mapapi;

public class MKLocationManager {
	int notifyMin;
	int notifyMax;

	public boolean setNotifyInternal(int max, int min) {
		notifyMax = max;
		notifyMin = min;
		return true;
	}
}
