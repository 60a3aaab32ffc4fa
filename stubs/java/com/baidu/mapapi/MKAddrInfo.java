/*
 * Stand-in for the Baidu Map SDK 1.x com.baidu.mapapi.MKAddrInfo: a geocoding result, the point and the address.
 */
package com.baidu.mapapi;

public class MKAddrInfo {
	public GeoPoint geoPt;
	public String strAddr;
}
