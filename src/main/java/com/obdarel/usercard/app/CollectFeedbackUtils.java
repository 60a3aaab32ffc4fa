/*
 * Gathers diagnostic material for user feedback and crash reports and prepares it for upload.
 * getCommand dumps logcat, system properties and the radio log into the outbox directory,
 * getFileName lists that directory, and getZip packs the listed files into one archive, so those
 * three run in that order. generateHttpNamePairs and the generateDeviceInfoXml overloads build the
 * signed request fields and the device-info XML through DeviceInfoXml, and connectServer opens the
 * FTP session. The remaining methods scale, rotate or draw screenshot bitmaps from screen and
 * image sizes, and answer device, storage, version and region questions for callers.
 */
package com.obdarel.usercard.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.obdarel.usercard.customize.CustomizeUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CollectFeedbackUtils {
    
	private static final String TAG = "CollectFeedbackUtils";

	/**
	 * These two widths are extra case labels in animaBitmap, alongside the PHONE_SCREEN_WIDTH
	 * values.
	 */
	private static final int RIO_WIDTH = 540;
	private static final int DIABLOPRIUS_WIDTH = 1080;
	/**
	 * These values are switch labels in imageScale and imageLandspaceScale, which compare them
	 * with their screenHeight argument, and in animaBitmap, which compares them with a width.
	 */
	private static final int PHONE_SCREEN_WIDTH_320 = 320;
	private static final int PHONE_SCREEN_WIDTH_480 = 480;
	private static final int PHONE_SCREEN_WIDTH_720 = 720;
	private static final int PHONE_SCREEN_WIDTH_1280 = 1280;
	private static final int PHONE_SCREEN_WIDTH_800 = 800;
	private static final int PHONE_SCREEN_WIDTH_1920 = 1920;

	public final static String CRASH_CONTENT = "crashfeedbackcontent";
	public final static String CRASHTYPE = "crashoranr";
	
	/**
	 * Feedback kinds are kept as strings, with "-1" marking one that could not be classified.
	 */
	public final static String PASSIVE_FEEDBACK= "0";
	public final static String ACTIVE_FEEDBACK= "1";
	public final static String ACTIVE_STASTIC = "2";
	public final static String UNKNOWN_FEEDBACK = "-1";
	
	public final static String ANR = "ANR";
	public final static String CRASH = "CRASH";

	public final static boolean DEBUG = false;
	private final static int CHINAVERSION = 0;
	private final static int GLOBALVERSION = 2;
	private static final int MinMemory = 40;
    private Context context;
    /**
     * imageScaleRotation reads these factors: 4 and 2 enlarge, while 0.25 and 0.5 shrink; the low_
     * variants are the milder pair.
     */
    private float widthAmpscale = 4f;//phone screen size up
    private float heightAmpscale = 4f;
    private float widthNarscale = .25f;
    private float heightNarscale = .25f;
    private float low_widthAmpscale = 2f;
    private float low_heightAmpscale = 2f;
    private float low_widthNarscale = .5f;
    private float low_heightNarscale = .5f;
    private CustomizeUtils customizeutil;
    
    /**
     * The bean is built from the context in the constructor and supplies the current feedback
     * directory read by getBrowerPath and getImageArray.
     */
    private FeedbackOutboxBean bean;
    private static final String USERNAME = "<ftp-username>";
	private static final String PASSWORD = "<ftp-password>";
	
	public static final String SCREENSHOT_BUBBLE_ISSHOW_FLAG = "screenshotshow";
    public static final int SCREENSHOT_BUBBLE_NO_SHOW = 0;
    public static final int SCREENSHOT_BUBBLE_SHOW = 1;
	
	
	public static final String KEY_APP_VERSION = "app_version";
	public static final String KEY_APP_NAME = "process_name";
	public static final String FROMPASSIVE = "frompassive";
	/**
	 * animaBitmap also passes FEEDBACK_FLAG and CRASH_FLAG to imageScaleRotation as scale flags,
	 * where 1 means a 4x scale and 2 means a 2x scale.
	 */
	public static final int FEEDBACK_FLAG = 1;
	public static final int CRASH_FLAG = 2;
	public static final int FEEDBACKSTASTIC = 3;
	
	
	
	// Picks one of five server hosts based on the current time
	private static final  String getDomain(){
        long now = System.currentTimeMillis();

        // idx is always in 0..4 because the timestamp is non-negative; 0 leaves the host prefix
        // bare, while 1 to 4 append the digit, so a time ending in 7 gives 7 % 5 = 2 and the
        // prefix "sw-pkg2".
        int idx = (int) (now % 5);
        StringBuilder sb = new StringBuilder();

        sb.append("sw-pkg");
        if (idx != 0) {
            sb.append(idx);
        }
        sb.append(".vendor-feedback.example");

        return sb.toString();
	}

	
	/**
	 * The context is kept for the whole object's life because every path, preference and
	 * configuration lookup below goes through it.
	 */
	public CollectFeedbackUtils(Context c) {
        this.context = c;
        bean = new FeedbackOutboxBean(context);
        customizeutil = new CustomizeUtils();
    }

/**
 * 
 * 	getFileName:Search outbox folder content and Transfer array
 * 
 * @return Array
 */
	
	public String[] getFileName() {
		File file = new File(FeedbackFilePath.getOutBoxPath(context));
		File[] files = file.listFiles();

        String[] filesname;
        // listFiles returns null when the outbox is missing or unreadable, which yields an empty
        // array, but an existing empty outbox yields null; callers such as getZip read length, so
        // they must check for null.
        if(files == null) {
			filesname = new String[0];
		} else {
			filesname = new String[files.length];
			if (files.length == 0) {
				filesname = null;
			} else {
				for (int i = 0; i < files.length; i++) {
					filesname[i] = files[i].getName();
				}
			}

		}
		return filesname;
	}

	// Search file name
	public String[] getFailFileName(String path) {
		// This follows the same rules as getFileName for any directory: an unreadable path gives
		// an empty array and an empty directory gives null.
		File file = new File(path);
		File[] files = file.listFiles();
        String[] filesname;
        if(files == null) {
			filesname = new String[0];
		}else{
			filesname = new String[files.length];
			if (files.length == 0) {
				filesname = null;
			} else {
				for (int i = 0; i < files.length; i++) {
					filesname[i] = files[i].getName();
				}
			}
		}
		return filesname;
	}



	/**
	 * 
	 * 	getCommand:dump logcat, system properties and radio log into the outbox
	 * 
	 */
	public void getCommand() {
		// mkdir creates only the last path level and its result is not checked, so the user card
		// directory is made before the logcat directory.
		File file = new File(FeedbackFilePath.getUserCardPath(context));
		if (!file.exists()) {
			file.mkdir();
		}

		File secondfile = new File(FeedbackFilePath.getLogcatPath(context));
		if (!secondfile.exists()) {
			secondfile.mkdir();
		}

		try {
			List<String> commandList1 = new ArrayList<String>();
			commandList1.add("logcat");
			commandList1.add("-d");
			List<String> commandList2 = new ArrayList<String>();
			commandList2.add("getprop");
			List<String> commandList3 = new ArrayList<String>();
			commandList3.add("logcat");
			commandList3.add("-b");
			commandList3.add("radio");
			commandList3.add("-d");

			// Each dump file is truncated on open. If the outbox directory does not exist,
			// FileOutputStream throws FileNotFoundException, which the IOException handler
			// catches, skipping every remaining dump.
			File file1 = new File(FeedbackFilePath.getOutBoxPath(context)
					+ "/logcatd.txt");
			FileOutputStream fos1 = new FileOutputStream(file1);
			PrintWriter pw1 = new PrintWriter(fos1);
			// exec runs the command array directly with no shell, so each list element is passed
			// as one argument.
			Process process = Runtime.getRuntime().exec(commandList1
					.toArray(new String[commandList1.size()]));
			BufferedReader br1 = new BufferedReader(new InputStreamReader(
					process.getInputStream()), 1024);
			String line = null;
			// The process output is read to end of stream before the writer is closed, so the file
			// holds the whole dump captured at that moment.
			while ((line = br1.readLine()) != null) {
				pw1.append(line);
				pw1.append("\n");

			}
			pw1.close();
			br1.close();

			File file2 = new File(FeedbackFilePath.getOutBoxPath(context)
					+ "/logcatgetprop.txt");
			FileOutputStream fos2 = new FileOutputStream(file2);
			PrintWriter pw2 = new PrintWriter(fos2);
			Process process1 = Runtime.getRuntime().exec(commandList2
					.toArray(new String[commandList2.size()]));
			BufferedReader br2 = new BufferedReader(new InputStreamReader(
					process1.getInputStream()), 1024);
			String line1 = null;
			while ((line1 = br2.readLine()) != null) {

				pw2.append(line1);
				pw2.append("\n");

			}
			pw2.close();
			br2.close();

			File file3 = new File(FeedbackFilePath.getOutBoxPath(context)
					+ "/logcatb.txt");
			FileOutputStream fos3 = new FileOutputStream(file3);
			PrintWriter pw3 = new PrintWriter(fos3);
			Process process2 = Runtime.getRuntime().exec(commandList3
					.toArray(new String[commandList3.size()]));
			BufferedReader br3 = new BufferedReader(new InputStreamReader(
					process2.getInputStream()), 1024);
			String line2 = null;
			while ((line2 = br3.readLine()) != null) {
				pw3.append(line2);
				pw3.append("\n");
			}
			pw3.close();
			br3.close();
		} catch (IOException e) {
			// An IOException at any step stops the remaining commands, so later dump files may be
			// left stale or missing.
			e.printStackTrace();

		}

	}

	// Zip the given outbox files
	public void getZip(String filesname[]) {

		String uploaddatepath =FeedbackFilePath.getPictureZipPath(context);
		
		//Create zip File
		File filezip = new File(uploaddatepath);
		try {
			// Any previous archive is removed first, so the zip holds only the names passed in
			// this call.
			if (filezip.exists()) {
				filezip.delete();
			}
			FileOutputStream fos = new FileOutputStream(uploaddatepath);
			ZipOutputStream zos = new ZipOutputStream(fos);
			// filesname must not be null, and each entry must be a plain name of a file inside the
			// outbox, because the source path is the outbox path plus "/" plus the name.
			for (int i = 0; i < filesname.length; i++) {
				// Entries use the bare file name, so the archive is flat, and two equal names
				// would make putNextEntry throw a duplicate-entry ZipException.
				ZipEntry ze = new ZipEntry(filesname[i]);
				zos.putNextEntry(ze);
				File sourceFile = new File(FeedbackFilePath.getOutBoxPath(context)
						+ "/" + filesname[i]);
				InputStream is = new FileInputStream(sourceFile);
				byte[] buffer = new byte[1024];
				int length = 0;
				// The file is copied in 1024-byte chunks; read returns -1 at end of file, and only
				// the bytes actually read are written.
				while ((length = is.read(buffer)) != -1) {
					zos.write(buffer, 0, length);
				}
				zos.flush();
				zos.closeEntry();
				is.close();
			}
			zos.close();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	
	

	/**
	 * 
	 * generateHttpNamePairs:Generate HTTP connect parameters
	 * 
	 * @return List<NameValuePair>
	 */
	
	public List<NameValuePair> generateHttpNamePairs() {
		// The fields are joined into one query string, and that string plus the salt is hashed
		// into vk, so the server can recompute vk from the same parameters.
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		StringBuilder sb = new StringBuilder();

		DeviceInfoXml deviceInfo = new DeviceInfoXml(context);
		String imei = deviceInfo.getEcardIMEI();
		String com_ref = deviceInfo.getCU();
		String swversion = android.os.Build.VERSION.INCREMENTAL;
		String hwversion = android.os.Build.HARDWARE;
		String feedbackType = "2";
		String crash_type = "count";
		String cellId = SharedPreferenceUtil.readString(context, "keycellid");
		String lac = SharedPreferenceUtil.readString(context, "keylac");
		
		// A missing or empty stored cell id or lac is sent as "0", for example an empty
		// "keycellid" becomes cellid=0.
		if(cellId == null || "".equals(cellId)){
			cellId = "0";
		}
		
		if(lac == null || "".equals(lac)){
			lac = "0";
		}
		
		long cur = System.currentTimeMillis();
		// The salt changes every millisecond because it ends with the current time, so two
		// requests for the same device get different vk values.
		String salt = "wad" + imei + cur;
		sb.append("imei=" + imei);
		sb.append("&");
		sb.append("com_ref=" + com_ref);
		sb.append("&");
		sb.append("swts=" + swversion);
		sb.append("&");
		sb.append("hwts=" + hwversion);
		sb.append("&");
		sb.append("feedback_type=" + feedbackType);
		sb.append("&");
		sb.append("crash_type=" + crash_type);
		sb.append("&");
		sb.append("cellid=" + cellId);
		sb.append("&");
		sb.append("lac=" + lac);
		// The salt is appended directly after the lac value with no "&", and this exact string is
		// what the hash covers.
		sb.append(salt);
		String str = sb.toString();
		String vk = SHA1Util.getStringSha1(str);
		// The plain values are sent alongside salt and vk, so the receiver can rebuild the string
		// in the same field order and compare hashes.
		params.add(new BasicNameValuePair("imei", imei));
		params.add(new BasicNameValuePair("com_ref", com_ref));
		params.add(new BasicNameValuePair("swts", swversion));
		params.add(new BasicNameValuePair("hwts", hwversion));
		params.add(new BasicNameValuePair("feedback_type", feedbackType));
		params.add(new BasicNameValuePair("crash_type", crash_type));		
		params.add(new BasicNameValuePair("cellid", cellId));
		params.add(new BasicNameValuePair("lac", lac));
		params.add(new BasicNameValuePair("salt", salt));
		params.add(new BasicNameValuePair("vk", vk));
		return params;
	}

	
	/**
	 * 
	 * generateDeviceInfoXml: Generate Xml template for FTP service side
	 * 
	 * @param xmlfile XML file path
	 * @param com_ref CU
	 * @param type Type of Feedback
	 * @param comment Description
	 * @param email Email Address
	 * @param feedbacktype feedback Catalog
	 * @return is success
	 */
	public boolean generateDeviceInfoXml(String xmlfile, String com_ref,
			String type, String comment, String email, int feedbacktype) {
		// This overload sends "unknown" for both the app name and the app version.
		return generateDeviceInfoXml(xmlfile, com_ref, type, comment, email, feedbacktype, "unknown", "unknown");
	}

	/**
	 *
	 * generateDeviceInfoXml: Generate Xml template for FTP service side
	 *
	 * @param xmlfile XML file path
	 * @param com_ref CU
	 * @param type Type of Feedback
	 * @param comment Description
	 * @param email Email Address
	 * @param feedbacktype feedback Catalog
	 * @return is success
	 */
	public boolean generateDeviceInfoXml(String xmlfile, String com_ref,
								  String type, String comment, String email, int feedbacktype, String appName, String appVersion) {
		DeviceInfoXml deviceInfo = new DeviceInfoXml(context);
		// DeviceInfoXml builds the field array first, and the same instance then writes it to
		// xmlfile; the returned boolean is that write's result.
		String[] text = deviceInfo.generateDeviceInfo(com_ref, type, comment, email, feedbacktype, appName, appVersion);
		return deviceInfo.generateDeviceInfoXml(xmlfile, text);
	}

	/**
     * 
     * sendfailgenerateDeviceInfoXml: Generating Xml template for a feedback
     * whose upload failed, so that it can be uploaded again
     * 
     * @param xmlfile
     *            XML file path, string type
     * @param com_ref
     *            CU string type
     * @param comment
     *            Feedback description, string type
     * @param email
     *            Email address, string type
     * @param feedbacktype
     *            Feedback category, integer
     * @return boolean Success or not
     */
	public boolean sendfailgenerateDeviceInfoXml(String xmlfile, String com_ref,
			String type, String comment, String email, int feedbacktype) {
		// As with the shorter generateDeviceInfoXml, the app name and version default to
		// "unknown".
		return sendfailgenerateDeviceInfoXml(xmlfile, com_ref, type, comment, email, feedbacktype,"unknown","unknown");
	}

    /**
     *
     * sendfailgenerateDeviceInfoXml: Generating Xml template for a feedback
     * whose upload failed, so that it can be uploaded again
     *
     * @param xmlfile
     *            XML file path, string type
     * @param com_ref
     *            CU string type
     * @param comment
     *            Feedback description, string type
     * @param email
     *            Email address, string type
     * @param feedbacktype
     *            Feedback category, integer
     * @return boolean Success or not
     */
	public boolean sendfailgenerateDeviceInfoXml(String xmlfile, String com_ref,
			String type, String comment, String email, int feedbacktype, String appName, String appVersion) {
		DeviceInfoXml deviceInfo = new DeviceInfoXml(context);
		// This differs from generateDeviceInfoXml only in using sendfailgenerateDeviceInfo to
		// build the fields; the file is written by the same generateDeviceInfoXml.
		String[] text = deviceInfo.sendfailgenerateDeviceInfo(com_ref, type, comment, email,
				feedbacktype, appName, appVersion);
		return deviceInfo.generateDeviceInfoXml(xmlfile, text);
	}

	//Get Screen Width
	public int getScreenWidth(Context context) {
		// The context argument, not the stored field, is used to reach the window service, and the
		// metrics come from the default display.
		DisplayMetrics dm = new DisplayMetrics();
		// Create main Interface management object
		WindowManager windowMgr = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowMgr.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	//Get Screen Height
	public int getScreenHeight(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		// Create main Interface management object
		WindowManager windowMgr = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowMgr.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * This adds a scale onto the given matrix, chosen by the screenHeight bucket and the image
	 * size; postScale composes with whatever the matrix already holds. Heights with no case, and
	 * the 320 bucket, leave it unchanged.
	 */
	public void imageScale(int width, int height, Matrix matrix,int screenHeight){
    	float widthscale;
		float heightscale;
		float heightscales;
		float widthscales;
        float widthscales_1216 ;
        float heightscales_1216 ;    
        switch (screenHeight) {
		     case PHONE_SCREEN_WIDTH_320:	    	
		    	break;
		     case PHONE_SCREEN_WIDTH_480:
                 // The factors map the image onto a 320 by 480 target, for example 640 by 960
                 // gives 320/640 = 0.5 and 480/960 = 0.5.
                 widthscales = (float) (320.0 / width);
		    	 heightscales = (float) (480.0 / height);
		    	 // For an 800-wide image the two factors are swapped, so 800 by 480 gives
		    	 // widthscales 0.4 and heightscales 1.0, applied as postScale(1.0, 0.4).
		    	 if(width == 800){		    		 
			         matrix.postScale(heightscales, widthscales);
				 }else if(width == 800 && height == 480){
					 matrix.postScale(widthscales, heightscales);
				 }else {
					 widthscale = (float) (320.0 / width);
	 		    	 heightscale = (float) (480.0 / height);		
	 		    	 matrix.postScale(widthscale, heightscale);
				 }
		    	 break;
		     case 854:
		    	 // Only the 90 by 160 and 160 by 90 images are enlarged here; an image already 854
		    	 // by 480 is left unscaled, and any other size is fitted to 480 by 854.
		    	 if(width == 90 && height == 160){
		    		 matrix.postScale(5.33f, 5.337f);
		    	 }else if(width == 160 && height == 90){
		    		 matrix.postScale(5.337f, 5.33f);
		    	 }else if(width == 854 && height == 480){
		    			
		    	 }else{
		    		 // For example 960 by 1708 gives 480/960 = 0.5 and 854/1708 = 0.5.
		    		 widthscale = (float) (480.0 / width);
		    		 heightscale = (float) (854.0 / height);
		    		 matrix.postScale(widthscale, heightscale);	
		    	 }
		    	 break;
		     case PHONE_SCREEN_WIDTH_800:
		    	 
		    	 // A 1280-wide image gets fixed factors, 0.625 across and 0.5 down; 800 by 480 is
		    	 // left as is, and anything else is fitted to 480 by 800.
		    	 if(width == 1280){
		    		 matrix.postScale(.625f, .5f);
		    	 }else if(width == 1280 && height == 960){
		    		 matrix.postScale(.5f, .625f);
		    	 }else if(width == 800 && height == 480){
		    			
		    	 }else{
		    		 widthscale = (float) (480.0 / width);
		    		 heightscale = (float) (800.0 / height);
		    		 matrix.postScale(widthscale, heightscale);
		    	 }
		    	 break;
		     case 960:
		    	 // These fixed factors apply only to a 1224-wide image, and 1632 by 1224 gets them
		    	 // swapped; otherwise the target is 270 by 480.
		    	 widthscales = (float) .22058824;
		    	 heightscales = (float) .29411766;
		    	 if(width == 1224){
		    		 matrix.postScale(widthscales, heightscales);
		    	 }else if(width == 1632 && height == 1224){
		    		 matrix.postScale(heightscales, widthscales);
		    	 }else if(width == 480 && height == 270){
		    			
		    	 }else{
		    		 widthscale = (float) (270.0 / width);
		    		 heightscale = (float) (480.0 / height);
		    		 matrix.postScale(widthscale, heightscale);
		    	 }
		    	 break;
		    case PHONE_SCREEN_WIDTH_1280:
                 heightscales = (float) .39215687;                 
                 widthscales = (float) .29411766;
		    	 // A 1224-wide image uses the fixed pair above, and every other size is fitted to
		    	 // 360 by 640, so 720 by 1280 gives 0.5 and 0.5.
		    	 if(width == 1224){
		    		 matrix.postScale(widthscales, heightscales);
				 }else {
					 widthscale = (float) (360.0 / width);
	 		    	 heightscale = (float) (640.0 / height);		
	 		    	 matrix.postScale(widthscale, heightscale);
				 }
		    	 break;
		    case 1216:
		    	 widthscales_1216 = (float) .6666667;
		    	 heightscales_1216 = (float) .8;
		    	 // Only a 600-wide image gets the fixed 0.6666667 by 0.8 pair; other sizes are
		    	 // fitted to 400 by 640.
		    	 if(width == 600){
		    		 matrix.postScale(widthscales_1216, heightscales_1216);
		    	 }else{
		    		 widthscale = (float) (400.0 / width);
		    		 heightscale = (float) (640.0 / height);
		    		 matrix.postScale(widthscale, heightscale);
		    	 }
		    	 break;
		    case 1184:
		    	 // A 1080-wide image is scaled to about one third, 1800 by 1080 gets the factors
		    	 // swapped, 720 by 1184 stays unscaled, and other sizes are fitted to 360 by 592.
		    	 if(width == 1080){
		    		 matrix.postScale(.333f, .329f);
		    	 }else if(width == 1800 && height == 1080){
		    		 matrix.postScale(.329f, .333f);
		    	 }else if(width == 720 && height == 1184){
		    			
		    	 }else{
		    		 widthscale = (float) (360.0 / width);
		    		 heightscale = (float) (592.0 / height);
		    		 matrix.postScale(widthscale, heightscale);
		    	 }
		    	 break;	   
		     case 1776:
		    	  // This bucket always scales, to a 270 by 444 target, with no fixed-size
		    	  // exception.
		    	  widthscale = (float) (270.0 / width);
	    		  heightscale = (float) (444.0 / height);
	    		  matrix.postScale(widthscale, heightscale);		    	 
			   	  break;
		     case PHONE_SCREEN_WIDTH_1920:
		    	 // A 1224-wide image gets 0.22 by 0.294, 480 by 270 is left unscaled, and other
		    	 // sizes are fitted to 270 by 480.
		    	 if(width == 1224){
		    		 matrix.postScale(.22F, .294F);
		    	 }else if(width == 480 && height == 270){
		    			
		    	 }else{
		    		 widthscale = (float) (270.0 / width);
		    		 heightscale = (float) (480.0 / height);
		    		 matrix.postScale(widthscale, heightscale);
		    	 }
		    	 break;
		    	 default:
		    		 break;
		 }   
    }    
    
/**
 * This is the counterpart of imageScale, with the same rules but matching exact width and height
 * pairs; it adds a 1196 bucket and has none for 1184 or 1776. The factors are composed onto the
 * given matrix with postScale.
 */
public void imageLandspaceScale(int width, int height, Matrix matrix, int screenHeight) {
    	
    	float widthscale;
		float heightscale;
		float heightscales;
		float widthscales;
    	float heightscribescales ;
        float widthscribescales ;
        float hd_heightscales ;
        float hd_widthscales ;
        float widthscales_1216 ;
        float heightscales_1216 ;    
        
        switch (screenHeight) {
		     case PHONE_SCREEN_WIDTH_320:	    	
		    	break;
		     case PHONE_SCREEN_WIDTH_480:
                 widthscales = (float) (320.0 / width);
		    	 heightscales = (float) (480.0 / height);
		    	 // 480 by 800 keeps the natural factor order, while 800 by 480 swaps it, so 800 by
		    	 // 480 gives postScale(1.0, 0.4).
		    	 if(width == 480 && height == 800){
	    			 matrix.postScale(widthscales, heightscales);
	    			
		    	 }else if(width == 800 && height == 480){
			         matrix.postScale(heightscales, widthscales);
				 }else {
					 widthscale = (float) (320.0 / width);
	 		    	 heightscale = (float) (480.0 / height);		
	 		    	 matrix.postScale(widthscale, heightscale);
				 }
		    	 break;
		     case 854:
		    	 if(width == 90 && height == 160){
		    		 matrix.postScale(5.337f, 5.333f);
		    	 }else if(width == 160 && height == 90){
		    		 matrix.postScale(5.333f, 5.337f);
		    	 }else if(width == 854 && height == 480){
		    			
		    	 }else{
		    		 widthscale = (float) (480.0 / width);
		    		 heightscale = (float) (854.0 / height);	
		    		 matrix.postScale(widthscale, heightscale);
		    	 }
		    	 break;
		
		     case PHONE_SCREEN_WIDTH_800:
		    	
		    	 // Portrait 960 by 1280 gets 0.5 by 0.625 and landscape 1280 by 960 gets the
		    	 // reverse; an image already 800 by 480 is left as is.
		    	 if(width == 960 && height == 1280){
		    			 matrix.postScale(.5f, .625f);
		    	 }else if(width == 1280 && height == 960){
		    		 matrix.postScale(.625f, .5f);
		    	 }else if(width == 800 && height == 480){
		    			
		    	 }else{
		    		 widthscale = (float) (480.0 / width);
		    		 heightscale = (float) (800.0 / height);
		    		 matrix.postScale(widthscale, heightscale);
		    	 }
		    	 break;
		     case 960:
		    	 widthscales = (float) .22058824;
		    	 heightscales = (float) .29411766;
		    	 // The same fixed pair is used in both orientations, swapped for 1632 by 1224; 480
		    	 // by 270 is left unscaled.
		    	 if(width == 1224 && height == 1632){
				 	matrix.postScale(widthscales, heightscales);
	    		 }else if(width == 1632 && height == 1224){
			         matrix.postScale(heightscales, widthscales);
			     }else if(width == 480 && height == 270){
	    			
		    	 }else{
		    		 widthscale = (float) (270.0 / width);
		    		 heightscale = (float) (480.0 / height);
		    		 matrix.postScale(widthscale, heightscale);
		    	 }
		    	 break;
		     case PHONE_SCREEN_WIDTH_1280:
                 hd_heightscales = (float) .39215687;                 
                 hd_widthscales = (float) .29411766;
		    	 // 640 by 360 is left unscaled; any other unmatched size is fitted to 360 by 640,
		    	 // so 1280 by 720 gives 0.28125 by 0.5.
		    	 if(width == 1224 && height == 1632){
					matrix.postScale(hd_widthscales, hd_heightscales);   
			   	 }else if(width == 1632 && height == 1224){
		    		 matrix.postScale(hd_heightscales, hd_widthscales);		    	
			   	 }else if(width == 640 && height == 360){
			  			
			     }else{
					 widthscale = (float) (360.0 / width);
	 		    	 heightscale = (float) (640.0 / height);		
	 		    	 matrix.postScale(widthscale, heightscale);
				 }
		    	 break;
		    case 1216:
		    	 widthscales_1216 = (float) .6666667;
		    	 heightscales_1216 = (float) .8;
		    	 // 600 by 800 gets 0.6666667 by 0.8 and 800 by 600 the reverse; other sizes are
		    	 // fitted to 400 by 640.
		    	 if(width == 600 && height == 800){
	    			 matrix.postScale(widthscales_1216, heightscales_1216);
	    			 
		    	 }else if(width == 800 && height == 600){
	    			 matrix.postScale(heightscales_1216, widthscales_1216);   			 
		    	 }else if(width == 640 && height == 360){
		    			
		    	 }else{
		    		 widthscale = (float) (400.0 / width);
		    		 heightscale = (float) (640.0 / height);
		    		 matrix.postScale(widthscale, heightscale);
		    	 }
		    	 break;
		    case 1196:
		    	 // In the 1196 bucket, 1080 by 1800 and 1800 by 1080 get fixed near-one-third
		    	 // factors in swapped order, 360 by 598 is left as is, and other sizes are fitted
		    	 // to 360 by 598.
		    	 widthscribescales = (float) .33333334;
		    	 heightscribescales = (float) .33222222;
		    	 if(width == 1080 && height == 1800){
	    			 matrix.postScale(widthscribescales, heightscribescales);
	    			
	    		 }else if(width == 1800 && height == 1080){
	    			 matrix.postScale(heightscribescales, widthscribescales);	    		 
		    	 }else if(width == 360 && height == 598){
		    			
		    	 }else{
		    		 widthscale = (float) (360.0 / width);
		    		 heightscale = (float) (598.0 / height);
		    		 matrix.postScale(widthscale, heightscale);
		    	 }
		    	 break;
		    case PHONE_SCREEN_WIDTH_1920:
		    	 // Unlike the other buckets, this one has no size that is left unscaled: every
		    	 // unmatched size is fitted to 270 by 480.
		    	 if(width == 1224 && height == 1632){
			  		 matrix.postScale(.22F, .294F);
			     }else if(width == 1632 && height == 1224){
				     matrix.postScale(.294F, .22F);
				 }else {
					 widthscale = (float) (270.0 / width);
	 		    	 heightscale = (float) (480.0 / height);		
	 		    	 matrix.postScale(widthscale, heightscale);
			     }
		    	 break;
		    	 default:
		    		 break;
		 }   
    }
    
    
    /**
     * Builds a fresh matrix for each flag. Flag 0 rotates 90 degrees, 1 scales by 4, 2 by 2, 3
     * rotates 270, 4 and 5 scale by 0.5 and 0.25 then rotate 270, and 6 scales by 0.25. Any other flag gives the identity matrix.
     */
    public Matrix imageScaleRotation(int scaleFlag) {
		Matrix matrix;
		switch (scaleFlag) {
		case 0:
			matrix = new Matrix();
			matrix.setRotate(90);
			break;
		case 1:
			matrix = new Matrix();
			matrix.setScale(widthAmpscale, heightAmpscale);
			break;
		case 2:
			matrix = new Matrix();
			matrix.setScale(low_widthAmpscale, low_heightAmpscale);
			break;
		case 3:
			matrix = new Matrix();
			matrix.setRotate(270);
			break;
		case 4:
			// setScale replaces the matrix contents and postRotate then applies the rotation after
			// the scale, so a point is halved first and turned 270 degrees second.
			matrix = new Matrix();
			matrix.setScale(low_widthNarscale, low_heightNarscale);
			matrix.postRotate(270);
			break;
		case 5:
			matrix = new Matrix();
			matrix.setScale(widthNarscale, heightNarscale);
			matrix.postRotate(270);
			break;
		case 6:
			matrix = new Matrix();
			matrix.setScale(widthNarscale, heightNarscale);
			break;
		// Flag 7 scales both axes by low_widthNarscale, which is 0.5.
		case 7:
			matrix = new Matrix();
			matrix.setScale(low_widthNarscale, low_widthNarscale);
			break;
		default:
			matrix = new Matrix();
			break;
		}
		return matrix;
	}
    
    
    
    // image scaling
    public Bitmap paintImageMatrix(int width, int rotateflag, Bitmap mBitmap, Bitmap mBitmap1, Matrix matrix){	    	
    	// Portrait compares the bitmap width with width, while landscape compares its height. Any
    	// other orientation returns mBitmap as given.
    	if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {    			
    		// In portrait the bitmap width is compared with width; only a larger source is
    		// transformed through the matrix with filtering. Otherwise a new blank ARGB_8888
    		// bitmap of the source size is returned, and the source pixels are not copied into it.
    		if(mBitmap1.getWidth()> width){   
    			mBitmap = Bitmap.createBitmap(mBitmap1, 0,0, mBitmap1.getWidth(), mBitmap1.getHeight(),
                        matrix, true);
    		}else{        			
    			mBitmap = Bitmap.createBitmap(mBitmap1.getWidth(), mBitmap1.getHeight(),
    					Bitmap.Config.ARGB_8888); 			
    		}
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	// In landscape the source height is compared with width instead, with the same two
        	// outcomes.
        	if(mBitmap1.getHeight()> width){ 	    		
    			mBitmap = Bitmap.createBitmap(mBitmap1, 0,0, mBitmap1.getWidth(), mBitmap1.getHeight(),
    					matrix, true);
    		}else{
    			mBitmap = Bitmap.createBitmap(mBitmap1.getWidth(), mBitmap1.getHeight(),
    					Bitmap.Config.ARGB_8888);	    			
    		}
        }  
    	return mBitmap;
    }


    // image scaling
    public void canvaImageMatrix(int width, Canvas mCanvas, Paint mBitmapPaint, Bitmap mBitmap1){
    	// This mirrors paintImageMatrix. When the source exceeds width it draws a new blank bitmap
    	// of the source size at the origin, otherwise it draws mBitmap1 itself. Orientations other
    	// than portrait and landscape draw nothing.
    	if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
    		if(mBitmap1.getWidth()> width){          			
    			mCanvas.drawBitmap(Bitmap.createBitmap(mBitmap1.getWidth(), mBitmap1.getHeight(),
    					Bitmap.Config.ARGB_8888), 0, 0, mBitmapPaint);
    		}else{       			
    			mCanvas.drawBitmap(mBitmap1, 0, 0, mBitmapPaint);
    		}	  	    			
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	if(mBitmap1.getHeight()> width){	    			
    			mCanvas.drawBitmap(Bitmap.createBitmap(mBitmap1.getWidth(), mBitmap1.getHeight(),
    					Bitmap.Config.ARGB_8888), 0, 0, mBitmapPaint);
    		}else{	    		
    			mCanvas.drawBitmap(mBitmap1, 0, 0, mBitmapPaint);
    		}	
        }   
    }
    
	
    // Get software version
    public  String getPhoneVersion(){
    	// This returns the build's incremental version string, the same value sent as swts in
    	// generateHttpNamePairs.
    	return android.os.Build.VERSION.INCREMENTAL;
    }
    
    public boolean getFeedback(){
    	return false;
    }

    // Get country of the current locale
    public String getSystemLanguage() {
		return context.getResources().getConfiguration().locale.getCountry();
	}
    
    
    //App version
    public static String getAppVersionName(Context context) {  
        // The result is null when the package's version name is empty or missing, or when the
        // lookup throws; the exception is logged, not rethrown.
        String versionName = null;  
        try {  
            PackageManager pm = context.getPackageManager();  
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0); 
             versionName = pi.versionName;  
            if (versionName == null || versionName.length() <= 0) {  
                return null;  
            }  
        } catch (Exception e) {  
            Log.e("VersionInfo", "Exception", e);  
        }  
        return versionName;  
    }  
    
    
    //Ensure which version
    public int getCenterMode(){
    	// The mode is read through CustomizeUtils under the key "ro_usercenter_mode".
    	return CustomizeUtils.getInteger(context, "ro_usercenter_mode");
    }
    
    public boolean isGlobalVersion(){    	
    	// Only a region value of exactly 2 counts as global, so any other value, including 0,
    	// returns false.
    	return getCustomerType() == GLOBALVERSION;
    }

    public int getCustomerType(){

    	return CustomizeUtils.getInteger(context, "ro_usercenter_region");
    }
    
    public boolean connectServer(FTPUtil f){
    	boolean connected  = false;
    		try {
				// Any exception from connect is turned into false. getDomain is evaluated on each
				// call, so a retry may reach a different host.
				connected = f.connect(getDomain(), USERNAME, PASSWORD);
			} catch (Exception e) {
				connected = false;
			}
    	return connected;
    }
    
    
    // True when less than MinMemory MB are free on the data partition
    public Boolean isStorageLow() {
    	File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
	    // Free bytes are available blocks times block size, converted to whole megabytes with
	    // truncation. For example 5000 blocks of 4096 bytes is 20,480,000 bytes, which gives 19
	    // MB, below 40, so the result is true.
	    int liveMemory = (int) ((availableBlocks * blockSize)/(1024*1024));
		 if(liveMemory < MinMemory){
			 return true;
		 }else{
			 return false;
		 }
    }
      
    //browerpath
    public String[] getBrowerPath(){
    	File file;
    	// The directory comes from the bean on each call, so this reflects the current feedback at
    	// the moment of the call.
    	String dirPath = bean.getCurrenFeedbackDir();
    	file = new File(dirPath); 
    	File[] files = file.listFiles();
    	String browerimagepath[];
		// An unreadable or missing directory yields an empty array, and unlike getFileName, an
		// empty directory also yields an empty array, not null.
		if (files == null) {
			browerimagepath = new String[0];
		} else {
			browerimagepath = new String[files.length];
			for (int i = 0; i < files.length; i++) {
				// Each entry is a full path built from the directory and the name, ready to open
				// without further joining.
				browerimagepath[i] = dirPath + File.separator + files[i].getName();
			}
		}
		return browerimagepath;
    }
    
    public void deletedir(String dirpath){
    	File file = new File(dirpath);
    	// Only the direct children are deleted. The directory itself stays, and a non-empty
    	// subdirectory is not removed because File.delete fails on it without throwing.
    	File[] files = file.listFiles();
    	if(files != null){
    		for(int i = 0; i < files.length; i++){
        		files[i].delete();   		
        	}
    	}	   	
    }
    
    
    public List<String> getImageArray() {
		String imageStr;
		String dirPath = bean.getCurrenFeedbackDir();
		List<String> list = new ArrayList<String>(); 

		File imageFile = new File(dirPath);
		File[] imageFiles = imageFile.listFiles();
		
		if(imageFiles != null){	
			for (int i = 0; i < imageFiles.length; i++) {
				String outbox = imageFiles[i].getPath();
				// The check is on the last three characters of the path and is case-sensitive, so
				// "a.jpg" is kept while "a.JPG" and "a.jpeg" are skipped.
				imageStr = outbox.substring(outbox.length() - 3,
						outbox.length());
				if (imageStr.equals("jpg")) {
					list.add(outbox);
				}
			}
		}else{
			// A missing or unreadable directory returns an empty list, never null.
			list = new ArrayList<String>();
		}
		return list;
	}
    
public Bitmap animaBitmap(byte[] temp, int width){

        // The local variable keeps a strong reference to the decoded bitmap, so wr.get() returns
        // it for the rest of this method.
        Bitmap bitmap = BitmapFactory.decodeByteArray(temp, 0, temp.length);
        WeakReference<Bitmap> wr =  new WeakReference<Bitmap>(bitmap);
        Bitmap mbitmap = null;
        switch (width) {
	    // At widths 320 and 480 the decoded bitmap is returned unscaled.
	    case PHONE_SCREEN_WIDTH_320:
	    case PHONE_SCREEN_WIDTH_480:
	    	mbitmap = wr.get();
	    	break;
	    // These widths scale the image 2x through imageScaleRotation(CRASH_FLAG), with filtering.
	    case PHONE_SCREEN_WIDTH_720:
	    case PHONE_SCREEN_WIDTH_1280:
	    case PHONE_SCREEN_WIDTH_800:
	    case RIO_WIDTH:
	    	mbitmap = Bitmap.createBitmap(wr.get(), 0, 0, wr.get().getWidth(), wr.get().getHeight(), 
	                imageScaleRotation(CRASH_FLAG), true);
	    	break;
	    // These widths scale the image 4x through imageScaleRotation(FEEDBACK_FLAG).
	    case PHONE_SCREEN_WIDTH_1920:
	    case DIABLOPRIUS_WIDTH:
	    	mbitmap = Bitmap.createBitmap(wr.get(), 0, 0, wr.get().getWidth(), wr.get().getHeight(), 
	                imageScaleRotation(FEEDBACK_FLAG), true);
	    	break;
        }
        
        // Any width without a case returns null, so callers must handle that.
        return mbitmap;
	}

public int getCoordinate(int coordinate){
	// Negative coordinates are clamped to 0 and others pass through, so -5 gives 0 and 12 stays
	// 12.
	if(coordinate < 0) coordinate = 0;
	return coordinate;
}
}
