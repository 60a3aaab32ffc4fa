/*
 * Fetches ad details from a fixed server and saves ad images to local files. getAdInfoFromNet
 * posts device details as a UTF-8 form and parses the JSON reply into an AdInfo. downloadPic saves
 * one image URL to a given path. Each call builds its own client from createHttpClient and shuts
 * it down in finally, so no client is shared. Failures are logged and returned as null or false
 * instead of thrown.
 */
package com.obdarel.usercard.ad;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdUtils {
	
	private final static int CONNECTTIMEOUT = 10000;
	
	private final static int SOCKETTIME = 10000;
	
	private static final String TAG = "AdUtils";
	
	private final static String REQUESTURL = "http://widget.adserver.example/AdServer/ad/adsInfoV2";
	
	private final static String KEY_SCREEN = "screen";
	
	private final static String KEY_PHONE_INFO = "phone";
	
	private final static String KEY_APK_VERSION = "apk_version";
	
	private final static String KEY_LANGUAGE = "language";
	
	private final static String KEY_ADVERSION = "adVersion";
	
	private final static String KEY_ADTIME = "addTime";
	
	private final static String KEY_LIST = "list";
	
	private final static String KEY_VPICTURE_URL = "vurl";
	
	private final static String KEY_LINK_URL = "adUrl";
	
	private final static String KEY_PICTURE_URl = "url";
	
	private final static String KEY_HPICUTURE_URL = "hurl";

	/**
	 * Connect and read waits are each capped at 10 seconds, so a stalled server makes execute
	 * throw, which callers turn into null or false.
	 */
	public static HttpClient createHttpClient() {
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTTIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, SOCKETTIME);
		return new DefaultHttpClient(httpParameters);
	}
	
	/**
	 * Returns null when screen or phone info is empty, when the status is not 200, or when the
	 * request, the JSON or a list entry fails. Otherwise it returns an AdInfo whose lists stay
	 * null if the array is empty.
	 */
	public static AdInfo getAdInfoFromNet(String screenInfo, String phoneInfo, String apkVersion, String language){
		
		if(screenInfo == null || "".equals(screenInfo))
			return null;
		
		if(phoneInfo == null || "".equals(phoneInfo))
			return null;
		
		HttpClient httpClient = createHttpClient();
		
		AdInfo adInfo = null;
		
		try{
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(); 
			nameValuePairs.add(new BasicNameValuePair(KEY_SCREEN,screenInfo)); 
			nameValuePairs.add(new BasicNameValuePair(KEY_PHONE_INFO,phoneInfo));
			// Apk version and language are optional: null or empty values are left out of the form
			// instead of being sent blank.
			if(apkVersion == null || "".equals(apkVersion))
			{
				
			}
			else{
				nameValuePairs.add(new BasicNameValuePair(KEY_APK_VERSION,apkVersion));
			}
			
			if(language == null || "".equals(language))
			{
				
			}
			else{
				nameValuePairs.add(new BasicNameValuePair(KEY_LANGUAGE,language));
			}
			
			HttpPost httppost = new HttpPost(REQUESTURL);
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			
			HttpResponse response = httpClient.execute(httppost);
			
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				String strResult = EntityUtils.toString(response.getEntity()).trim();
				
				JSONObject json = new JSONObject(strResult);
				
				if(json == null)
					return null;
				
				adInfo = new AdInfo();
				
				// If the version key is missing, addTime is never read and both stay -1. Errors
				// here do not stop list parsing.
				try{
					
					adInfo.adVerSion = json.getInt(KEY_ADVERSION);
					adInfo.addTime = json.getLong(KEY_ADTIME);
					
				}catch(Exception e){
					
				}
				
				try{
					
					// A missing "list" key throws here, and the catch below drops the whole
					// result, returning null instead of the version-only AdInfo.
					JSONArray jsonArray = json.getJSONArray(KEY_LIST);
					if(jsonArray == null)
						return adInfo;
					
					int count = jsonArray.length();
					if(count <= 0)
						return adInfo;
					
					// The three lists are filled in step, so index i in each describes the same
					// ad. landImageUrls holds null where an entry has no "hurl".
					adInfo.imageUrls = new ArrayList<String>();
					adInfo.linkUrls = new ArrayList<String>();
					adInfo.landImageUrls = new ArrayList<String>();
					
					for(int i = 0;i < count;i++){
						
						JSONObject jobj = jsonArray.getJSONObject(i);
						
						if(jobj == null)
							continue;
						
						// A missing "vurl" or "adUrl" throws and aborts the whole parse, while
						// "hurl" is optional and falls back to null.
						String imageUrl = jobj.getString(KEY_VPICTURE_URL);
						String linkUrl = jobj.getString(KEY_LINK_URL);
						String landImageUrl = jobj.optString(KEY_HPICUTURE_URL, null);
						
						// Entries whose image or link reads as the text "null" are skipped for all
						// three lists, so the lists keep the same length.
						if(imageUrl == null || linkUrl == null 
								|| "null".equals(imageUrl) || "null".equals(linkUrl))
							continue;
						
						adInfo.imageUrls.add(imageUrl);
						adInfo.linkUrls.add(linkUrl);
						adInfo.landImageUrls.add(landImageUrl);
					}
				    
				}catch(Exception e){
					Log.e(TAG, "parse json error");
					return null;
				}
			}
		}catch(Exception e){
			Log.e(TAG, "http exception   " + e.toString());
		}finally{
			httpClient.getConnectionManager().shutdown();
		}
		
		return adInfo;
	}
	
	/**
	 * Returns true after writing the body of a 200 reply to fileName. A 404 also returns true,
	 * with nothing written. Any other status or an exception gives false.
	 */
	public static boolean downloadPic(String picUrl,String fileName){
		
		if(picUrl == null || "".equals(picUrl))
			return false;
		
		if(fileName == null || "".equals(fileName))
			return false;
		
		HttpClient httpClient = null;
		try{
			
			httpClient = createHttpClient();
			HttpGet httpRequest = new HttpGet(picUrl);
			HttpResponse res = httpClient.execute(httpRequest);
			int statusCode = res.getStatusLine().getStatusCode();
			
			if(statusCode == HttpStatus.SC_NOT_FOUND)
				return true;
			
			if(statusCode == HttpStatus.SC_OK)
			{
				byte[] data = EntityUtils.toByteArray(res.getEntity());
				FileOutputStream os = new FileOutputStream(fileName);
				try{
					os.write(data);
					os.flush();
				}finally{
					os.close();
				}
				
				File picFile = new File(fileName);
				// The saved file is made readable by every user but writable only by its owner.
				picFile.setReadable(true, false);
				picFile.setWritable(true, true);
				
				return true;
			}
			
		}catch(Exception e){
			Log.e(TAG, "download exceptions " + e);
			return false;
		}finally{
			if(httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
		return false;
		
	}
	
}
