/*
 * Loads service-station records from a downloaded XML feed or from a local copy named by MAPFILE,
 * and answers province, city and district queries over them. Downloads and parsing go through
 * ObtainServiceStationInfoXml. storeStationsInfoToLocal saves the raw downloaded bytes into the
 * app's files directory, and loadStationsFromLocalFile prefers that saved copy over the one
 * bundled in assets. The stations field caches the last parsed list, so query methods load or
 * download only when it is null or empty, and later queries reuse it whichever source filled it.
 */
package com.obdarel.usercard.customerservice;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StationInfoUtil {
	/**
	 * The same name is used for the saved file in the files directory and for the bundled asset
	 * fallback.
	 */
	public static final String MAPFILE = "map.xml";
	private Set<String> provinces;
	private Map<String, Set<String>> infomap;
	private Context context;
	/**
	 * Cached parse result shared by every query method; each load or download call replaces it.
	 */
	private List<StationInfo> stations;
	
	public StationInfoUtil(Context context){
		this.context = context;
	}
	/**
	 * The stream comes straight from the downloader; the caller must close it.
	 */
	public InputStream getStationsInputStream () {

        ObtainServiceStationInfoXml down = new ObtainServiceStationInfoXml();
        return down.downloadInfoXml();
}
	/*
	 * 在xml文件下载成功后，将服务器返回的数据写到本地文件
	 */
	public boolean storeStationsInfoToLocal() {
		// Stays false when no stream is returned or an IOException escapes the copy; becomes true
		// only after copying and closing finish.
		boolean success = false;
		InputStream inputStream = null;
		inputStream = getStationsInputStream();
		if (inputStream != null) {
			// 创建本地文件
			File destFile = new File(this.context.getFilesDir() + File.separator
					+ MAPFILE);
			FileOutputStream out = null;
			try {
				if (destFile.exists()) {
					destFile.delete();
				}
				out = new FileOutputStream(destFile);
				try {
					byte[] buffer = new byte[4096];
					int len = 0;
					// read returns -1 at end of stream, so the loop keeps going on a 0-byte read
					// and writes nothing for it.
					while ((len = inputStream.read(buffer)) >= 0) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.flush();
					try {
						// Forces the written bytes to storage before closing; a failure here is
						// ignored so both streams still get closed.
						out.getFD().sync();
					} catch (IOException e) {
					}
					out.close();

					try {
						if (inputStream != null) {
							inputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				success = true;
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return success;
	}

	public List<StationInfo> loadStationsFromLocalFile() {

		ObtainServiceStationInfoXml down = new ObtainServiceStationInfoXml();
		InputStream is = null;
		//优先使用已更新的map文件，如果不存在，则使用asset中map文件。
		try {
			is = context.openFileInput(MAPFILE);
			// The stream is closed only after parse returns normally.
			stations = down.parse(is);
			
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e2) {
			// Reached only when no saved file exists yet, so the copy bundled in assets is parsed
			// instead.
			try {
				is = context.getAssets().open(MAPFILE);
				stations = down.parse(is);
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Also covers a saved file that parsed to null or to an empty list by reading the asset
		// copy; the result can still be null if that read fails.
		if(null == stations || stations.size() == 0){
			try {
				is = context.getAssets().open(MAPFILE);
				stations = down.parse(is);
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return stations;
	}

	/**
	 * Always downloads and replaces the cache, whatever it held before.
	 */
	public List<StationInfo> downloadStations() {

		ObtainServiceStationInfoXml down = new ObtainServiceStationInfoXml();
		InputStream is = down.downloadInfoXml();
		
		stations = down.parse(is);
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return stations;
	}

	/**
	 * Collects distinct provinces from the local data; the loop needs the loaded list to be
	 * non-null.
	 */
	public Set<String> getAllProvincesFromLocalFile() {

		provinces = new HashSet<String>();
		List<StationInfo> stations = this.loadStationsFromLocalFile();
		infomap = new HashMap<String, Set<String>>();
		for (StationInfo station : stations) {
			String province = station.getProvince();
			provinces.add(province);
		}
		return provinces;
	}

	/**
	 * Same as the local variant but downloads fresh data on every call, ignoring the cache.
	 */
	public Set<String> getAllProvinces() {

		provinces = new HashSet<String>();
		List<StationInfo> stations = this.downloadStations();
		infomap = new HashMap<String, Set<String>>();
		for (StationInfo station : stations) {
			String province = station.getProvince();
			provinces.add(province);
		}
		return provinces;
	}

	/**
	 * Exact, case-sensitive match on province. Example: stations (P, A), (P, B), (P, A) give the
	 * set {A, B}.
	 */
	public Set<String> getCitiesByProvinceFromLocal(String province) {
		Set<String> set = new HashSet<String>();
		if(stations == null || stations.size() == 0){
			stations = this.loadStationsFromLocalFile();
		}
		for (StationInfo station : stations) {
			if (station.getProvince().equals(province)) {
				set.add(station.getCity());
			}
		}
		return set;
	}

	/**
	 * Cache is filled by download only when empty, so data loaded earlier from the local file is
	 * reused here.
	 */
	public Set<String> getCitiesByProvince(String province) {
		Set<String> set = new HashSet<String>();
		if (stations == null || stations.size() == 0) {
			stations = this.downloadStations();
		}
		for (StationInfo station : stations) {
			if (station.getProvince().equals(province)) {
				set.add(station.getCity());
			}
		}
		return set;
	}

	/**
	 * Exact city match; the stations keep their cached order.
	 */
	public List<StationInfo> getStationsByCityFromLocal(String city) {
		List<StationInfo> list = new ArrayList<StationInfo>();
		if (stations == null || stations.size() == 0) {
			stations = this.loadStationsFromLocalFile();
		}
		for (StationInfo station : stations) {
			if (station.getCity().equals(city)) {
				list.add(station);
			}
		}
		return list;
	}
	
	public List<StationInfo> getStationsByDistrictFromLocal(String city, String area) {
		List<StationInfo> list = new ArrayList<StationInfo>();
		if (stations == null || stations.size() == 0) {
			stations = this.loadStationsFromLocalFile();
		}
		for (StationInfo station : stations) {
			// A station matches when its address contains the city or its city equals it, and its
			// address contains the area. Example: city X, area Y, address "X Y Road" matches even
			// if the station's city field differs.
			if ((station.getAddress().contains(city) || station.getCity().equals(city)) && station.getAddress().contains(area)) {
				list.add(station);
			}
		}
		return list;
	}

	public List<StationInfo> getStationsByCity(String city) {
		List<StationInfo> list = new ArrayList<StationInfo>();
		if (stations == null || stations.size() == 0) {
			stations = this.downloadStations();
		}
		for (StationInfo station : stations) {
			if (station.getCity().equals(city)) {
				list.add(station);
			}
		}
		return list;
	}

}
