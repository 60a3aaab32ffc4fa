/*
 * Stand-in for the Baidu Location SDK's com.baidu.location.LocationClientOption: the options
 * LocationClient reads (GPS or network provider, scan span); the others are kept only.
 */
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	int scanSpan;
	String coorType;
	String addrType;
	int priority;
	String prodName;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}

	/** Milliseconds between fixes; below 1000 the client gives one fix per start. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
