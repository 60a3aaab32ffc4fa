/*
 * Stand-in for the Baidu Map SDK 1.x com.baidu.mapapi.Overlay: something a MapView shows over its map. The stand-in map
 * draws nothing, so an overlay here only sits in MapView.getOverlays().
 */
package com.baidu.mapapi;

public class Overlay {
}
