/*
 * Holds one ad reply as parallel URL lists, plus a version and time where -1 means unset.
 */
package com.obdarel.usercard.ad;

import java.util.ArrayList;

public class AdInfo {
	public ArrayList<String> imageUrls = null;
	public long addTime = -1;
	public int adVerSion = -1;
	public ArrayList<String> linkUrls = null;
	public ArrayList<String> landImageUrls = null;
}
