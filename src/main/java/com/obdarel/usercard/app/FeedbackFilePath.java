/*
 * Builds every file-system path the feedback and user-card code uses, rooting each under BASE_DIR
 * or BASE_SD_DIR according to whether external storage is mounted at the moment of the call, so
 * the same getter can return a different root after the storage state changes. Getters store their
 * result in static fields, and two of those fields act as caches: commonoutboxpath holds the
 * current timestamped outbox subdirectory and strUploadPath holds the screenshot directory. Zip
 * and ".done" names for a report come from the last 14 characters of an outbox subdirectory path,
 * which is the timestamp name getOutBoxPath creates.
 */
package com.obdarel.usercard.app;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FeedbackFilePath {
    /**
     * Root used when external storage is not mounted; BASE_SD_DIR is used when it is.
     */
    private static final String BASE_DIR = "/data/data/com.obdarel.usercard/usercenter";
    private static final String BASE_SD_DIR = "/sdcard/usercenter";
    private static String userCardPath = "";
    private static String outboxPath = "";
    public static String screenShotPath = "";
    private static String logcatPath = "";
    private static String pictureZipPath = "";
    private static String hashcodePath = "";
    private static String sevicezippath = "";
    private static String sevicehashcodepath = "";
    private static String outboxpath = "";
    private static String waitqueuepath = "";
    
    /**
     * Cache read by getOutBoxPath: empty until the first outbox subdirectory is created, then
     * reused for as long as that directory exists on disk.
     */
    public static String commonoutboxpath ="";
    /**
     * Cache for getFeedbackDirs; once it is non-empty it is returned unchanged, even if the
     * storage state later flips.
     */
    public static String strUploadPath = "";
    private static String ecardpath = "";
    private static String ecardDirPath = "";
    
    public static String getLogcatPath(Context context) {
        if (!isExternalStorage()) {
            logcatPath = BASE_DIR + "/commandlogcat";  //  /data/data/com.obdarel.usercard/usercenter
        } else {
            logcatPath = BASE_SD_DIR + "/commandlogcat";// /sdcard/usercenter
        }
        return logcatPath;
    }
    
    public static String getUserCardPath(Context context) {
        if (!isExternalStorage()) {
            userCardPath = BASE_DIR;  //  /data/data/com.obdarel.usercard/usercenter
        } else {
            userCardPath = BASE_SD_DIR;// /sdcard/usercenter
        }
        return userCardPath;
    }

    public static String getOutboxPath(Context context) {
        if (!isExternalStorage()) {
            outboxPath = BASE_DIR + "/outbox";  //  /data/data/com.obdarel.usercard/usercenter
        } else {
            outboxPath = BASE_SD_DIR + "/outbox";// /sdcard/usercenter
        }
        return outboxPath;
    }

    /**
     * Only the external branch creates the directory, with mkdirs, which also makes missing
     * parents; on internal storage only the path string is returned, and callers such as
     * getFeedbackDirs create it.
     */
    public static String getScreenShotPath(Context context) {
        if (!isExternalStorage()) {
            screenShotPath = BASE_DIR + "/screenshot";//  /data/data/com.obdarel.usercard/usercenter
        } else {
            screenShotPath = BASE_SD_DIR + "/screenshot";// /sdcard/usercenter
            File file=new File(screenShotPath);
            if (!file.exists()){
           	  file.mkdirs();
           }
            
        }
        
        return screenShotPath;
    }

    /**
     * Names the zip after the current outbox subdirectory: getOutBoxPath returns
     * "<root>/outbox/<14-digit timestamp>", whose last 14 characters are the timestamp, so the
     * result is "<root>/<timestamp>.zip". Calling this may create outbox directories as a side
     * effect.
     */
    public static String getPictureZipPath(Context context) {
        if (!isExternalStorage()) {
            pictureZipPath = BASE_DIR + File.separator
                    + getOutBoxPath(context).substring(getOutBoxPath(context).length() - 14, getOutBoxPath(context).length())
                    + ".zip";  //  /data/data/com.obdarel.usercard/usercenter
        } else {
            pictureZipPath = BASE_SD_DIR + File.separator
                    + getOutBoxPath(context).substring(getOutBoxPath(context).length() - 14, getOutBoxPath(context).length())
                    + ".zip";// /sdcard/usercenter
        }
        return pictureZipPath;
    }

    /**
     * Same naming for a caller-supplied path, which must be at least 14 characters long or
     * substring throws StringIndexOutOfBoundsException.
     */
    public static String getServiceZipPath(Context context,String path) {
        if (!isExternalStorage()) {
        	sevicezippath = BASE_DIR + File.separator
                    + path.substring(path.length() - 14, path.length())
                    + ".zip";  //  /data/data/com.obdarel.usercard/usercenter
        } else {
        	sevicezippath = BASE_SD_DIR + File.separator
                    + path.substring(path.length() - 14, path.length())
                    + ".zip";// /sdcard/usercenter
        }
        return sevicezippath;
    }
    
    /**
     * Marker path beside the current outbox's zip, "<root>/<timestamp>.done", with the timestamp
     * taken as in getPictureZipPath.
     */
    public static String gethashcodePath(Context context) {
        if (!isExternalStorage()) {
            hashcodePath = BASE_DIR + File.separator
                    + getOutBoxPath(context).substring(getOutBoxPath(context).length() - 14, getOutBoxPath(context).length())
                    + ".done";    //  /data/data/com.obdarel.usercard/usercenter
        } else {
            hashcodePath = BASE_SD_DIR + File.separator
                    + getOutBoxPath(context).substring(getOutBoxPath(context).length() - 14, getOutBoxPath(context).length())
                    + ".done";// /sdcard/usercenter
        }
        return hashcodePath;
    }
    
    public static String getServicehashcodePath(Context context,String path) {
        if (!isExternalStorage()) {
        	sevicehashcodepath = BASE_DIR + File.separator
            		 + path.substring(path.length() - 14, path.length()) 
                     + ".done";    //  /data/data/com.obdarel.usercard/usercenter
        } else {
        	sevicehashcodepath = BASE_SD_DIR + File.separator
        			 + path.substring(path.length() - 14, path.length())
                     + ".done";// /sdcard/usercenter
        }
        return sevicehashcodepath;
    }
    
    public static String getWaitQueuePath(Context context) {
        if (!isExternalStorage()) {
        	waitqueuepath = BASE_DIR
                    + "/waitsendqueue";    //  /data/data/com.obdarel.usercard/usercenter
        } else {
        	waitqueuepath = BASE_SD_DIR
                    + "/waitsendqueue";// /sdcard/usercenter
        }
        return waitqueuepath;
    }
    
    /**
     * Makes sure the chosen root exists before returning "<root>/usercard.dat"; mkdir creates only
     * the last level, so it succeeds only when the parent already exists.
     */
    public static String getEcardInfoPath(Context context) {

        if (isExternalStorage()) {
            ecardDirPath = BASE_SD_DIR;
        } else {
            ecardDirPath = BASE_DIR;
        }
        File file = new File(ecardDirPath);
        if (!file.exists()) {
            file.mkdir();
        }
        ecardpath = ecardDirPath + File.separator + "usercard.dat";
        return ecardpath;
    }

    // Outbox subdirectory named after the current time as a 14-digit string (yyyyMMddHHmmss);
    // reused as long as it still exists
    
    public static String getOutBoxPath(Context context) {
        boolean needToCreateNewDir = false;
        
        // A null or empty cache, or a cached directory that has since been deleted, forces a new
        // subdirectory.
        if (commonoutboxpath == null || "".equals(commonoutboxpath)){
        	needToCreateNewDir = true;
        }else {
        	File dir = new File(commonoutboxpath);
        	
        	if (dir.exists()){
        		needToCreateNewDir = false;
        	}else{
        		needToCreateNewDir = true;
        	}
        }
        
        if (needToCreateNewDir) {
            String userCardDir = FeedbackFilePath.getUserCardPath(context);
            String outboxRoot = FeedbackFilePath.getOutboxPath(context);
            // Removing the dashes gives a 14-digit yyyyMMddHHmmss string, the length that every
            // substring(length - 14) caller relies on.
            String timestamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
                    .format(new Date(System.currentTimeMillis())).replace("-", "");
            // Directories are created top-down because mkdir makes one level at a time: first the
            // root, then outbox, then the timestamp directory.
            File file = new File(userCardDir);
            if (!file.exists()) {
                file.mkdir();
            }

            File outboxRootDir = new File(outboxRoot);
            if (!outboxRootDir.exists()) {
                outboxRootDir.mkdir();
            }
            String currentOutboxPath =  outboxRoot + File.separator + timestamp;
            File currentOutboxDir = new File(currentOutboxPath);
            if (!currentOutboxDir.exists()) {
            	currentOutboxDir.mkdir();
            }
            // The path is cached even if mkdir failed; the next call then finds no directory and
            // creates a fresh timestamp name.
            commonoutboxpath = currentOutboxPath;
        }
        return commonoutboxpath;
    }
    
    // Screenshot directory, cached after the first call
    public static String getFeedbackDirs(Context context) {

        // Only the first call creates directories, the root and then the screenshot directory, and
        // caches the screenshot path; later calls return it without touching the disk.
        if (strUploadPath.equals("")) {
            
            String uploadpath = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
                    .format(new Date(System.currentTimeMillis())).replace("-", "");
            
            String feedbackdir = FeedbackFilePath.getUserCardPath(context);
            
            File file = new File(feedbackdir);
            if (!file.exists()) {
                file.mkdir();
            }

            String feedbackseconddir =  FeedbackFilePath.getScreenShotPath(context);
            File filesecond = new File(feedbackseconddir);
            if (!filesecond.exists()) {
            	filesecond.mkdir();
            }
            
            strUploadPath = feedbackseconddir;
        }
        return strUploadPath;
    }
    
    
    /**
     * Fixed SD outbox root, returned whether or not storage is mounted; getPhoneOutboxpath is the
     * internal counterpart, so callers can scan both.
     */
    public static String getSDOutboxpath(){
    	return BASE_SD_DIR + "/outbox";
    }
    
    public static String getPhoneOutboxpath(){
    	return BASE_DIR + "/outbox";
    }
    /* Checks if external storage is mounted */
    public static boolean isExternalStorage() {
        // Only MEDIA_MOUNTED counts; a read-only mount or any other state selects the internal
        // root.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }
}
