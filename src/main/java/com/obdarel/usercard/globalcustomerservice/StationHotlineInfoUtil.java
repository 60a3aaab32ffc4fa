/*
 * Loads the service station and hotline lists and answers lookups on them by region, country or
 * district. Each list comes either from a file downloaded into the app's files directory, with the
 * bundled asset of the same name as fallback, or directly from the network. Downloading and
 * parsing are delegated to ObtainServiceStationHotlineInfoXml. Parsed results are cached in
 * mStations and mHotlines, and a lookup loads its list only when that cache is null or empty, so a
 * cache filled from the network also serves the local lookups, and the reverse.
 */
package com.obdarel.usercard.globalcustomerservice;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StationHotlineInfoUtil {
    private static final String TAG = "StationHotlineInfoUtil";
    public static final String STATIONS = "service_stations.xml";
    private static final String HOTLINES = "hotline.xml";
    private Context mContext;
    private Map<String,Set<String>> infomap;
    private Set<String> regions ;
    private List<StationGlobalInfo>mStations;
    private List<HotlineInfo>mHotlines;
    public StationHotlineInfoUtil(Context context){
        mContext = context;
    }

    /**
     * The hotline file is downloaded only after the stations file succeeded. A failed hotline
     * download still returns false but leaves the new stations file in place.
     */
    public boolean downloadStationHotlineXml() {
        ObtainServiceStationHotlineInfoXml down = new ObtainServiceStationHotlineInfoXml();
        boolean ret = down
                .downloadXml(
                        ObtainServiceStationHotlineInfoXml.STATIONSURL,
                        mContext.getFilesDir() + File.separator + STATIONS);
        if (ret) {
            ret = down
                    .downloadXml(
                            "https://www.vendor.example/hotline_repaircenter/hotline.xml",
                            mContext.getFilesDir() + File.separator + HOTLINES);
        }
        return ret;
    }

	/**
	 * Reads the downloaded copy if one exists, otherwise the bundled asset. If that parse gives
	 * null or an empty list, the asset is parsed again, so an empty or unreadable download falls
	 * back to the shipped data.
	 */
	public List<StationGlobalInfo> parseStationsFromLocalFile() {

		ObtainServiceStationHotlineInfoXml down = new ObtainServiceStationHotlineInfoXml();
		InputStream is = null;

		try {
			try {
				is = mContext.openFileInput(STATIONS);
			} catch (FileNotFoundException e) {
				try {
					is = mContext.getAssets().open(STATIONS);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			if (is != null) {
				mStations = down.parseStations(is);
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Also covers the case where neither source could be opened and nothing was parsed.
			if (mStations == null || mStations.size() == 0) {
				is = mContext.getAssets().open(STATIONS);
				mStations = down.parseStations(is);

				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return mStations;
	}

	/**
	 * Follows the same order as parseStationsFromLocalFile: the downloaded hotline file, then the
	 * asset, then the asset again when the result is null or empty.
	 */
	public List<HotlineInfo> parseHotlinesFromLocalFile() {

        ObtainServiceStationHotlineInfoXml down = new ObtainServiceStationHotlineInfoXml(); 
        InputStream is = null;

		try {
			try {
				is = mContext.openFileInput(HOTLINES);
			} catch (FileNotFoundException e) {
				try {
					is = mContext.getAssets().open(HOTLINES);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
            if(is !=null) {
            	mHotlines = down.parseHotlines(is);
            	try {
	                is.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
            }
            if (mHotlines == null || mHotlines.size() == 0) {
                is = mContext.getAssets().open(HOTLINES);
                mHotlines = down.parseHotlines(is);  
                if(is !=null) {
                	try {
	                    is.close();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
                }
            }
           

        } catch (IOException e) {
            e.printStackTrace();
        }
        return mHotlines;
	}

    /**
     * Fetches and parses the stations in one step without writing a file; the parsed list replaces
     * the cache.
     */
    public List<StationGlobalInfo> downloadStations() {
        ObtainServiceStationHotlineInfoXml down = new ObtainServiceStationHotlineInfoXml();
        InputStream is = down.downloadInfoXml();
        mStations = down.parseStations(is);
        if(is !=null) {
        	try {
	            is.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
        }
        return mStations;
    }

    /**
     * Reparses the local station data on every call instead of using the cache; infomap is reset
     * here but never filled.
     */
    public Set<String> getAllRegionsFromLocalFile() {
        regions = new HashSet<String>();
        List<StationGlobalInfo> stations = parseStationsFromLocalFile();
        infomap = new HashMap<String, Set<String>>();
        for(final StationGlobalInfo station: stations){
            String region=station.getRegion();
            regions.add(region);
        }
        return regions;
    }
	
	public void initHotlinesFromLocal() {
		mHotlines = parseHotlinesFromLocalFile();
	}

    /**
     * The network counterpart of getAllRegionsFromLocalFile, which downloads and parses again on
     * each call.
     */
    public Set<String> getAllregions() {
        regions = new HashSet<String>();
        List<StationGlobalInfo> stations = downloadStations();
        infomap = new HashMap<String, Set<String>>();
        for(final StationGlobalInfo station: stations){
            String region=station.getRegion();
            regions.add(region);
        }
        return regions;
    }

	/**
	 * Region matching is exact and case-sensitive, and the set returns a country only once even
	 * when it has several stations.
	 */
	public Set<String> getCountriesByRegionsFromLocal(String region) {
		Set<String> set = new HashSet<String>();
		if (mStations == null || mStations.size() == 0) {
			mStations = parseStationsFromLocalFile();
		}
		for (StationGlobalInfo station : mStations) {
			if (station.getRegion().equals(region)) {
				set.add(station.getCountry());
			}
		}
		return set;
	}
    public Set<String> getCountriesByRegions(String region){
    	Set<String> set =new HashSet<String>();
    	if(mStations==null || mStations.size()==0){
    		mStations=downloadStations();
    	}
        for(StationGlobalInfo station : mStations){
            if(station.getRegion().equals(region)){
                set.add(station.getCountry());
            }
        }
        return set;
    }
    /**
     * Matching ignores case and all spaces, so "Hong Kong" finds a record stored as "HONGKONG". It
     * returns null when nothing matches or no hotlines could be loaded.
     */
    public HotlineInfo getHotlineFromCountryFromLocal(String country) {
		if (mHotlines == null || mHotlines.size() == 0) {
			mHotlines = parseHotlinesFromLocalFile();
		}
		String countryCmp = country.toLowerCase().replaceAll(" ", "");
		if (mHotlines != null && mHotlines.size() > 0) {
			for (HotlineInfo info : mHotlines) {
				String currentCountry = info.getCountry().toLowerCase().replaceAll(" ", "");
				if (countryCmp.equals(currentCountry)) {
					return info;
				}
			}
		}
		return null;
	}
    public List<StationGlobalInfo> getStationsByCountryFromLocal(String country){
    	List<StationGlobalInfo> list = new ArrayList<StationGlobalInfo>();
    	if (mStations == null || mStations.size() == 0) {
			mStations = parseStationsFromLocalFile();
		}
    	for(StationGlobalInfo station : mStations){
    		if(station.getCountry().equals(country))
    			list.add(station);
    	}
    	return list;
    }
    /**
     * A station matches when its address contains city or its country equals city, and its address
     * also contains area; an empty area therefore passes every station that meets the city test.
     */
    public List<StationGlobalInfo> getStationsByDistrictFromLocal(String city,String area){
    	List<StationGlobalInfo> list = new ArrayList<StationGlobalInfo>();
    	if (mStations == null || mStations.size() == 0) {
			mStations = parseStationsFromLocalFile();
		}
    	for(StationGlobalInfo station : mStations){
    		if((station.getAddress().contains(city)||station.getCountry().equals(city))
    			&&station.getAddress().contains(area))
    			list.add(station);
    	}
    	return list;
    }
    /**
     * Compares city exactly against each station's country, and fills an empty cache from the
     * network rather than from local files.
     */
    public List<StationGlobalInfo> getStationsByCity(String city) {
        List<StationGlobalInfo> list = new ArrayList<StationGlobalInfo>();
        if(mStations==null || mStations.size()==0){
        	mStations=downloadStations();
        }
        for(StationGlobalInfo station : mStations){
            if(station.getCountry().equals(city))
                list.add(station);
        }
        return list;
    }
}
