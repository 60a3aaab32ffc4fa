/*
 * Stand-in for the phone's traceability data reader (a device part: the vendor's native access to
 * the factory traceability partition). It answers as a phone without traceability data: every item
 * read throws, which DeviceInfoXml turns into "NA" ("" for the commercial reference).
 */
package com.obdarel.usercard.jni;

import android.content.Context;

public class TracabilityStruct {

	public enum ID {
		INFO_PTM_I,
		SHORT_CODE_I,
		ICS_I,
		SITE_FAC_PCBA_I,
		LINE_FAC_PCBA_I,
		DATE_PROD_PCBA_I,
		SN_PCBA_I,
		BT_ADDR_I,
		WIFI_ADDR_I,
		INFO_COMM_REF_I
	}

	public TracabilityStruct(Context context) {
	}

	public byte[] getItem(ID id) throws Exception {
		throw new Exception("no traceability data on this device: " + id);
	}
}
