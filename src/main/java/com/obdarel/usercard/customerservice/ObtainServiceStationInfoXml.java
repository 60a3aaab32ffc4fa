/*
 * Fetches the station file over HTTP and turns it into StationInfo objects. downloadInfoXml
 * buffers the whole body and returns it as a stream, and parse hands that to readRecords.
 * readRecords is generic: it maps each record element to its child names and texts, and parse
 * copies the station fields out. A failed download gives null, which parse turns into an empty
 * list.
 */
package com.obdarel.usercard.customerservice;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Downloads and reads the China station file (map.xml):
 * <pre>
 * &lt;stations&gt;
 *   &lt;station&gt;&lt;province/&gt;&lt;city/&gt;&lt;name/&gt;&lt;address/&gt;&lt;telephone/&gt;&lt;/station&gt; ...
 * &lt;/stations&gt;
 * </pre>
 */
public class ObtainServiceStationInfoXml {
	public static final String STATIONURL = "https://www.vendor.example/customerservice/map.xml";
	private static final int TIMEOUT = 20000;

	/**
	 * GETs the station file.
	 * @return the whole body, or null if the request fails or the server does not answer 200
	 */
	public InputStream downloadInfoXml() {
		byte[] body = get(STATIONURL);
		return body == null ? null : new ByteArrayInputStream(body);
	}

	/** The body of a GET on url when the server answers 200, else null. */
	public static byte[] get(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Separate 20 s limits for opening the connection and for each read.
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			in.close();
			// The whole body is held in memory, so the returned stream needs no open connection.
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			// Any I/O failure, including a timeout, comes back as null, and the connection is
			// released in finally either way.
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Reads the stations of a station file.
	 * @return the stations; empty when is is null or the file is not well formed
	 */
	public List<StationInfo> parse(InputStream is) {
		List<StationInfo> stations = new ArrayList<StationInfo>();
		for (Map<String, String> r : readRecords(is, "station")) {
			StationInfo station = new StationInfo();
			station.setProvince(value(r, "province"));
			station.setCity(value(r, "city"));
			station.setName(value(r, "name"));
			station.setAddress(value(r, "address"));
			station.setTelephony(value(r, "telephone"));
			stations.add(station);
		}
		return stations;
	}

	public static String value(Map<String, String> record, String field) {
		String v = record.get(field);
		// Missing fields read as "" and values are trimmed, so text spread over indented lines,
		// such as "\n  Beijing \n", becomes "Beijing".
		return v == null ? "" : v.trim();
	}

	/**
	 * Each element named recordTag becomes a map of its child elements' names to their texts.
	 * @return the records; empty when is is null or the XML is not well formed
	 */
	public static List<Map<String, String>> readRecords(InputStream is, String recordTag) {
		List<Map<String, String>> records = new ArrayList<Map<String, String>>();
		if (is == null) {
			return records;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			Map<String, String> record = null;
			String field = null;
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG) {
					if (recordTag.equals(parser.getName())) {
						record = new HashMap<String, String>();
					} else if (record != null) {
						field = parser.getName();
						// Each child starts as "", so an empty element is still present; a
						// repeated child name resets the earlier value.
						record.put(field, "");
					}
				} else if (type == XmlPullParser.TEXT && record != null && field != null) {
					// Text can arrive in several events, for example around entities, so it is
					// appended rather than replaced.
					record.put(field, record.get(field) + parser.getText());
				} else if (type == XmlPullParser.END_TAG) {
					if (recordTag.equals(parser.getName()) && record != null) {
						records.add(record);
						record = null;
					}
					// Any end tag clears the field, so text after a nested child closes is
					// ignored.
					field = null;
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// Parse errors discard records read earlier too, so the caller gets either every
			// record or none.
			records.clear();
		} catch (IOException e) {
			e.printStackTrace();
			records.clear();
		}
		return records;
	}
}
