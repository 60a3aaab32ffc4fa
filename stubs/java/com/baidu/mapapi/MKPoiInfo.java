/*
 * Stand-in for the Baidu Map SDK 1.x com.baidu.mapapi.MKPoiInfo: one point of interest of a POI search.
 */
package com.baidu.mapapi;

public class MKPoiInfo {
	public GeoPoint pt;
	public String name;
}
