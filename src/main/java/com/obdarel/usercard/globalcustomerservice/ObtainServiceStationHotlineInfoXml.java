/*
 * Fetches the repair centre XML over HTTP and turns centre and hotline XML streams into lists of
 * StationGlobalInfo and HotlineInfo. Fetching relies on ObtainServiceStationInfoXml.get, which
 * yields a body or null. Parsing relies on its readRecords and value helpers, which give one map
 * of child names to text per named record. downloadXml stores a body on disk for a later parse,
 * while downloadInfoXml hands the body to parseStations as a stream.
 */
package com.obdarel.usercard.globalcustomerservice;

import com.obdarel.usercard.customerservice.ObtainServiceStationInfoXml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Downloads and reads the global repair centre file (repair_center.xml, stored as
 * service_stations.xml) and the hotline file (hotline.xml):
 * <pre>
 * &lt;centers&gt;&lt;center&gt;&lt;region/&gt;&lt;country/&gt;&lt;name/&gt;&lt;address/&gt;&lt;telephone/&gt;&lt;fax/&gt;&lt;email/&gt;&lt;/center&gt; ...&lt;/centers&gt;
 * &lt;hotlines&gt;&lt;hotline&gt;&lt;country/&gt;&lt;contact/&gt;&lt;categories/&gt;&lt;/hotline&gt; ...&lt;/hotlines&gt;
 * </pre>
 * A missing field reads as "".
 */
public class ObtainServiceStationHotlineInfoXml {
	/**
	 * Only downloadInfoXml reads this address; downloadXml is given its URL by the caller.
	 */
	public static final String STATIONSURL = "https://www.vendor.example/hotline_repaircenter/repair_center.xml";

	/**
	 * GETs url and, on a 200 answer, writes its body to destPath.
	 * @return true once the whole body is written
	 */
	public boolean downloadXml(String url, String destPath) {
		// A null body means no FileOutputStream is opened, so nothing is created or truncated at
		// destPath.
		byte[] body = ObtainServiceStationInfoXml.get(url);
		if (body == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			// Opening truncates any existing file at destPath, and a write that fails midway
			// leaves a partial file while false is returned.
			out = new FileOutputStream(new File(destPath));
			out.write(body);
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// out stays null when the constructor throws, so close is skipped then; a close
			// failure is only logged and does not change the value already being returned.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** The repair centre file from the server, or null if it cannot be had. */
	public InputStream downloadInfoXml() {
		byte[] body = ObtainServiceStationInfoXml.get(STATIONSURL);
		// The whole body is held in memory, so the returned stream needs no open connection.
		return body == null ? null : new ByteArrayInputStream(body);
	}

	/** @return the centres; empty when is is null or the file is not well formed */
	public List<StationGlobalInfo> parseStations(InputStream is) {
		List<StationGlobalInfo> stations = new ArrayList<StationGlobalInfo>();
		// Each record map yields exactly one StationGlobalInfo, so the list's order and size
		// follow what readRecords returns.
		for (Map<String, String> r : ObtainServiceStationInfoXml.readRecords(is, "center")) {
			StationGlobalInfo station = new StationGlobalInfo();
			station.setRegion(ObtainServiceStationInfoXml.value(r, "region"));
			station.setCountry(ObtainServiceStationInfoXml.value(r, "country"));
			station.setName(ObtainServiceStationInfoXml.value(r, "name"));
			station.setAddress(ObtainServiceStationInfoXml.value(r, "address"));
			// The element name telephone feeds setTelephony; keys here must match the XML, not the
			// bean's setter names.
			station.setTelephony(ObtainServiceStationInfoXml.value(r, "telephone"));
			station.setFax(ObtainServiceStationInfoXml.value(r, "fax"));
			station.setEmail(ObtainServiceStationInfoXml.value(r, "email"));
			stations.add(station);
		}
		return stations;
	}

	/** @return the hotlines; empty when is is null or the file is not well formed */
	public List<HotlineInfo> parseHotlines(InputStream is) {
		List<HotlineInfo> hotlines = new ArrayList<HotlineInfo>();
		for (Map<String, String> r : ObtainServiceStationInfoXml.readRecords(is, "hotline")) {
			HotlineInfo hotline = new HotlineInfo();
			hotline.setCountry(ObtainServiceStationInfoXml.value(r, "country"));
			hotline.setContact(ObtainServiceStationInfoXml.value(r, "contact"));
			hotline.setContactCategories(ObtainServiceStationInfoXml.value(r, "categories"));
			hotlines.add(hotline);
		}
		return hotlines;
	}
}
