package com.obdarel.usercard.aidl;

// Bound from FloatWidgetActivity to the system's screenshot service; the bytes are a JPEG.
interface IScreenShot {
	byte[] takeScreenshot();
}
