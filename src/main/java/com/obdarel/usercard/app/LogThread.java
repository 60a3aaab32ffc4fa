/*
 * Background thread that writes the device log, system properties and radio log into one ".txt"
 * file in the screenshot directory, named by the current time. Before it captures, it looks at the
 * last ".txt" listed there; if that file's name has the same minute, it deletes the file, so
 * consecutive runs keep at most one dump per minute. Every exception is swallowed, so a failed
 * capture reports nothing and can leave a partial file.
 */
package com.obdarel.usercard.app;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LogThread extends Thread{

	private Context mcontext;
	/**
	 * Five minutes in milliseconds, measured from the start of getScreenshotlogcat across all
	 * three commands.
	 */
	private static final long MAXCAPTUREDURATION = 5 * 60 * 1000;
	private List<String> txtlist;
	private String prelogname = "";
	public LogThread(Context c){
		 mcontext = c;
	}
	@Override
	public void run(){
		try{
			Date date = new Date();
			// Gives 14 characters; hh is the 12-hour-clock hour.
			SimpleDateFormat simpledate = new SimpleDateFormat("yyyyMMddhhmmss");
			String logcatfilename = simpledate.format(date);
			
			txtlist = getTxtArray(FeedbackFilePath.getScreenShotPath(mcontext));
			if (txtlist.size() == 0) {
				getScreenshotlogcat(logcatfilename);
			} else {
				// "Last" means last in listFiles order, which is not necessarily the newest file.
				prelogname = new File(txtlist.get(txtlist.size() - 1)).getName();
	
				// Removes the seconds from the new name and ".txt" plus the seconds from the old
				// name. For example, names P+"30" and P+"10.txt" both reduce to P and count as the
				// same minute.
				if (logcatfilename.substring(0, logcatfilename.length() - 2).equals(prelogname.substring(0, prelogname.length() - 6))) {
					
						new File(txtlist.get(txtlist.size() - 1)).delete();
						getScreenshotlogcat(logcatfilename);
					
					
				}
	
				else {
					getScreenshotlogcat(logcatfilename);
				}
	
			}
		} catch (Exception e) {}
	}
	/**
	 * Collects paths whose last three characters are "txt"; the list is empty when the directory
	 * is missing.
	 */
	public List<String> getTxtArray(String dirpath) {
		 List<String> pathlist ;
		 pathlist = new ArrayList<String>();	
		 File dir = new File(dirpath);
		 File[] files = dir.listFiles();
		 if (files != null) {
			 for (int i = 0; i < files.length; i++) {
					String path = files[i].getPath();
					if ((path.substring(path.length() - 3, path
							.length())).equals("txt")) {
						pathlist.add(path);
					}
			 }
			
		 } else{
			 pathlist = new ArrayList<String>();
		 }
		 return pathlist;
	}
	
	public void getScreenshotlogcat(String filename) {
		long startTime = System.currentTimeMillis();
		PrintWriter pw = null;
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
			File file;
			FileOutputStream fos;
			file = new File(FeedbackFilePath.getScreenShotPath(mcontext) + File.separator + filename + ".txt");
			fos = new FileOutputStream(file);
			pw = new PrintWriter(fos);
			
			// All three commands are started before any output is read; each is then read to the
			// end in turn and destroyed.
			Process process1 = Runtime.getRuntime().exec(commandList1.toArray(new String[commandList1.size()]));
			Process process2 = Runtime.getRuntime().exec(commandList2.toArray(new String[commandList2.size()]));
			Process process3 = Runtime.getRuntime().exec(commandList3.toArray(new String[commandList3.size()]));
			List<Process> processlist = new ArrayList<Process>();
			processlist.add(process1);processlist.add(process2);processlist.add(process3);
			for (int i = 0; i < 3; i++){
				
				BufferedReader br1 = new BufferedReader(new InputStreamReader(processlist.get(i).getInputStream()), 1024);
				String line1 = null;
				while ((line1 = br1.readLine()) != null) {
					pw.append(line1);
					pw.append("\n");
					long currTime = System.currentTimeMillis();
					// The cap ends only the current command's loop; once it has passed, each
					// remaining command adds at most one line.
					if ((currTime - startTime) >= MAXCAPTUREDURATION) {
						break;
					}
				}
				br1.close();
				processlist.get(i).destroy();
			}
			
			// Closing flushes the buffered output to the file; PrintWriter does not throw on write
			// errors, so they go unreported.
			pw.close();

		} catch (Exception e) {
			if (pw != null) {
				pw.close();
			}
		}
	}
	
}
