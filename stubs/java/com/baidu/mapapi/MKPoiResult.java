/*
 * Stand-in for the Baidu Map SDK 1.x com.baidu.mapapi.MKPoiResult: a POI search's result page. The stand-in search never
 * runs POI searches, so it stays empty.
 */
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKPoiResult {
	private final ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();

	public int getCurrentNumPois() {
		return pois.size();
	}

	public ArrayList<MKPoiInfo> getAllPoi() {
		return pois;
	}
}
