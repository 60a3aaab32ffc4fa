/*
 * Stand-in for the Baidu Map SDK 1.x com.baidu.mapapi.MKWalkingRouteResult: a search result type MKSearchListener names. The stand-in
 * search never produces one.
 */
package com.baidu.mapapi;

public class MKWalkingRouteResult {
}
