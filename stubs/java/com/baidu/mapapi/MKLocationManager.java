/*
 * Stand-in for the Baidu Map SDK 1.x com.baidu.mapapi.MKLocationManager: the engine's location settings. The stand-in
 * ignores the notify interval; locating goes through com.baidu.location.LocationClient.
 */
package com.baidu.mapapi;

public class MKLocationManager {
	public boolean setNotifyInternal(int max, int min) {
		return true;
	}
}
