/*
 * Collects saved feedback reports from both outbox roots and exposes them as parallel arrays. The
 * constructor takes one snapshot of report directories into outboxarray, and getoutboxImage,
 * getoutboxproblem and getoutboxdate each return an array whose index i describes entry i of that
 * snapshot. Problem text and send date come from parsing the first ".xml" file in each directory
 * with FeedbackOutboxSax, which yields beans of this same class; the image is the first ".jpg".
 * Other methods count or list files in the current outbox or screenshot directory through
 * FeedbackFilePath.
 */
package com.obdarel.usercard.app;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class FeedbackOutboxBean {
	
	/**
	 * Filled from a parsed report; problem starts empty so that setProblem can append to it.
	 */
	private String problem;
	private String email;
	private String senddate;
	private Context mcontext;
	
	private String browerpath;
	/**
	 * Fixed at construction, so reports written later are not seen until a new bean is created.
	 */
	private List<String> outboxarray;
	private String[] outboximage = null;
	private String[] outboxproblem = null;
	private String[] outboxdate = null;
	private String[] sendfail = null;
	private int outlen = 0;
	private int faillen = 0;
	private int faillength = 0;
	private SAXParser parser = null;
	
	public FeedbackOutboxBean(Context c){
		this.problem = "";
		this.email = "";
		this.mcontext = c;
		outboxarray = getOutboxDirs();
	}
	

	public String getProblem() {
		return problem;
	}

	public void setProblem(String problem) {
		// Appends rather than replaces, so several calls join their pieces in order.
		this.problem += problem;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}


	public String getSenddate() {
		return senddate;
	}

	public void setSenddate(String senddate) {
		this.senddate = senddate;
	}
	
	/**
	 * SD outbox entries come before phone outbox entries; a root that is absent or cannot be
	 * listed is skipped, so the result is an empty list rather than null.
	 */
	public List<String> getSendfailArray(){
		List<String> pathlist ;
		File sdfile = new File(FeedbackFilePath.getSDOutboxpath());
		File phonefile = new File(FeedbackFilePath.getPhoneOutboxpath());
		pathlist = new ArrayList<String>();
		File[] outboxfiles;
		if (sdfile.exists()){
			outboxfiles = sdfile.listFiles();
			
			if (outboxfiles != null) {
				for (int i = 0; i < outboxfiles.length; i++) {
					if ((outboxfiles[i].getName().substring(0,4)).equals("fail")){
						pathlist.add(outboxfiles[i].getAbsolutePath());
					}
				}
			}
		}
		if (phonefile.exists()){
			outboxfiles = phonefile.listFiles();
			if(outboxfiles != null){
				for (int i = 0; i < outboxfiles.length; i++) {
					
					if ((outboxfiles[i].getName().substring(0,4)).equals("fail")){
						pathlist.add(outboxfiles[i].getAbsolutePath());
					}
					
				}
			}
		}
		
		if (pathlist != null){
			return pathlist ;
		}else{
			return new ArrayList<String>();
		}
	}
	
	public String[] getoutboxImage(){
		outboximage = new String[outboxarray.size()];
		if(outboxarray == null){
			return new String[0];
		}
		else{
			for (int i =0; i < outboxarray.size();i++){
				// Entry i is "" when its directory has no jpg or cannot be listed.
				outboximage[i] = getDir(outboxarray.get(i));
			}
			return outboximage;
		}
	}

	
	public String[] getoutboxproblem(){
		outboxproblem = new String[outboxarray.size()];
		if(outboxarray == null){
			return new String[0];
		}
		else{
			for (int i =0; i < outboxarray.size();i++){
				// When no xml exists getXml returns "", opening it throws, the empty catch
				// swallows the exception, and outboxproblem[i] stays null, so callers must allow
				// null entries.
				String problempath = getXml(outboxarray.get(i));
				try {  
					// Start parsing the XML file  
					SAXParserFactory factory = SAXParserFactory.newInstance();
					// External general and parameter entities are turned off, so parsing a report
					// does not load outside resources.
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					parser = factory.newSAXParser();
					FeedbackOutboxSax parseXml = new FeedbackOutboxSax(mcontext);
					InputStream stream = new FileInputStream(new File(problempath));
					try {
						// The stream is closed in finally, so a parse error still releases the
						// file before the outer catch discards the error.
						parser.parse(stream, parseXml);
					} finally {
						stream.close();
					}
					// Only the first bean the handler produced is used; an empty list throws,
					// which also leaves a null entry.
					FeedbackOutboxBean bean = parseXml.getList().get(0);
					outboxproblem[i] = bean.getProblem();
				} 
				catch (Exception e) {}
			}
			return outboxproblem;
		}
	}
	
	public String[] getoutboxdate(){
		outboxdate = new String[outboxarray.size()];
		if(outboxarray == null){
			return new String[0];
		}
		else{
			for (int i =0; i < outboxarray.size();i++){
				// Same parse as getoutboxproblem, keeping only the send date; a failed report
				// leaves null at its index.
				String problempath = getXml(outboxarray.get(i));
				try {  
					// Start parsing the XML file  
					SAXParserFactory factory = SAXParserFactory.newInstance();
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					parser = factory.newSAXParser();
					FeedbackOutboxSax parseXml = new FeedbackOutboxSax(mcontext);
					InputStream stream = new FileInputStream(new File(problempath));
					try {
						parser.parse(stream, parseXml);
					} finally {
						stream.close();
					}
					FeedbackOutboxBean bean = parseXml.getList().get(0);
					outboxdate[i] = bean.getSenddate();
				} 
				catch (Exception e) {}
			}
			if(outboxdate == null){
				return new String[0];
			} else{
		       return outboxdate;
			}
		}
	}

	/**
	 * Returns the first entry, in listFiles order, whose path ends in "jpg"; the test reads the
	 * last three characters with no dot. Returns "" when nothing matches or the directory cannot
	 * be listed.
	 */
	public String getDir(String dirpath) {
		String strReturn = "";
		File file = new File(dirpath);
		File[] tempList = file.listFiles();
		if (tempList != null) {
			for (int i = 0; i < tempList.length; i++) {
				String strPath = tempList[i].getPath();
				if ((strPath.substring(strPath.length() - 3, strPath.length()))
						.equals("jpg")) {
					strReturn = strPath;
					break;
				}
			}
			return strReturn;
		} else {
			return "";
		}
	}
	
	/**
	 * Same search as getDir, for the suffix "xml".
	 */
	public String getXml(String dirpath) {
		String strReturn = "";
		File file = new File(dirpath);
		File[] tempList = file.listFiles();
		if (tempList != null) {
			for (int i = 0; i < tempList.length; i++) {
				String strPath = tempList[i].getPath();
				if ((strPath.substring(strPath.length() - 3, strPath.length()))
						.equals("xml")) {
					strReturn = strPath;
					break;
				}
			}
			return strReturn;
		} else {
			return "";
		}
	}

	
	public int getOutboxImageCount() {
		int count = 0;
		// getOutBoxPath may create a new empty timestamp directory, and the count is then 0.
		String outboxarraypath = FeedbackFilePath.getOutBoxPath(mcontext);
		 List<String> pathlist = new ArrayList<String>();
		
		 File imageFile = new File(outboxarraypath);
		 File[] imageFiles = imageFile.listFiles();
		 if (imageFiles != null) {
			 for (int i = 0; i < imageFiles.length; i++) {
					String outbox = imageFiles[i].getPath();
					if ((outbox.substring(outbox.length() - 3, outbox
							.length())).equals("jpg")) {
						pathlist.add(outbox);
					}
			 }
				count = pathlist.size();
		 }
		
		return count;
	}
	
	public List<String> getOutboxDirs(){
		List<String> pathlist ;
		File sdfile = new File(FeedbackFilePath.getSDOutboxpath());
		File phonefile = new File(FeedbackFilePath.getPhoneOutboxpath());
		pathlist = new ArrayList<String>();
		File[] outboxdirarray ;
		if (sdfile.exists()){
				outboxdirarray = sdfile.listFiles();
				if (outboxdirarray != null) {
					for (int i = 0; i < outboxdirarray.length; i++) {
						// Keeps every entry whose name is exactly 18 characters long, file or
						// directory alike.
						if (outboxdirarray[i].getName().length() == 18) {
							pathlist.add(outboxdirarray[i].getAbsolutePath());
						}
					}
				}
		}
		
		if (phonefile.exists()){
			outboxdirarray = phonefile.listFiles();
			if(outboxdirarray != null){
				for (int i = 0; i < outboxdirarray.length; i++) {
						if (outboxdirarray[i].getName().length() == 18) {
						pathlist.add(outboxdirarray[i].getAbsolutePath());
					}	
				}
			}
		}
        if (pathlist != null){
		      return pathlist;
		}else{
			  return new ArrayList<String>();
		}
	}
	
	public int getScreenshotImageCount(){
		int count = 0;
		// A missing screenshot directory on internal storage gives null from listFiles and a count
		// of 0.
		String screenShotPath = FeedbackFilePath.getScreenShotPath(mcontext);
		 List<String> pathlist = new ArrayList<String>();
		 File imageFile = new File(screenShotPath);
		 File[] imageFiles = imageFile.listFiles();
		 if (imageFiles!= null) {
				for (int i = 0; i < imageFiles.length; i++) {
					String outbox = imageFiles[i].getPath();
					if ((outbox.substring(outbox.length() - 3, outbox.length())).equals("jpg")) {
						pathlist.add(outbox);
					}
				}
				count = pathlist.size();
			}
		
		return count;
	}
	
	public String getCurrenFeedbackDir(){
		String screenpath = FeedbackFilePath.getScreenShotPath(mcontext); 
		if (screenpath == null){
			return new String();
		}else{
			return screenpath;
		}
	}
	
	/**
	 * Lists every entry directly under path as an absolute path, files and subdirectories alike;
	 * the list is empty when path is missing or is not a directory.
	 */
	public List<String> getSaveFeedbackReport(String path){
		List<String> pathlist;
		pathlist = new ArrayList<String>();
		File file = new File(path);
		File[] files = file.listFiles();
		if(files != null){
			for (int i = 0; i < files.length; i++) {
				pathlist.add(files[i].getAbsolutePath());
			}
		} else{
			pathlist = new ArrayList<String>();
		}
		
		return pathlist;
	}
	
	/*
	 * 获取指定路径下的图片
	 */
	public List<String> getImageArray() {
		 // Applies the same jpg filter as getOutboxImageCount to the current outbox subdirectory,
		 // returning the paths instead of the count.
		 String dirPath = FeedbackFilePath.getOutBoxPath(mcontext);
		 List<String> pathlist ;
		 pathlist = new ArrayList<String>();
		 File imageFile = new File(dirPath);
		 File[] imageFiles = imageFile.listFiles();
		 if (imageFiles != null) {
			 for (int i = 0; i < imageFiles.length; i++) {
					String outbox = imageFiles[i].getPath();
					if ((outbox.substring(outbox.length() - 3, outbox
							.length())).equals("jpg")) {
						pathlist.add(outbox);
					}
			 }
		 } else{
			 pathlist = new ArrayList<String>();
		 }
		 return pathlist;
	}
}
