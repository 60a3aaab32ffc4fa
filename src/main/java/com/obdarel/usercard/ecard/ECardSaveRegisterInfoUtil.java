/*
 * Stores the three registration values as a small XML document and reads them back. The document
 * has a usercard root with imei, serial and date children in that order. The writer and the reader
 * share the same tag list, so each array index always maps to the same tag. Both methods catch
 * every exception and print it, so callers see either false or empty fields rather than a throw.
 */
package com.obdarel.usercard.ecard;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class ECardSaveRegisterInfoUtil {

	/***
	 * 
	 * @param filePath: Absolute file path to store the xml.
	 * @param text: Register information array which is IMEI, Serial, Date
	 * @return true if the file was written, false on error
	 */
	public static boolean saveRegisterInfoXml(String filePath, String[] text){  

		// Entry i of text goes under tag[i], so text needs at least three entries; extra entries
		// are ignored, and a shorter array ends in the catch, which returns false.
		String[] tag =  {"imei", "serial", "date"};  
		XmlSerializer serializer = Xml.newSerializer();   
		File file = new File(filePath);
		FileOutputStream os = null;
		boolean result = true;
		try {   
			if(!file.exists()){
				file.createNewFile();
			}
			// FileOutputStream truncates an existing file, so each save replaces the whole record.
			os = new FileOutputStream(file);    
			serializer.setOutput(os, "UTF-8");   
			// Writes an XML declaration with UTF-8 encoding and standalone set to true, matching
			// the encoding the reader passes to setInput.
			serializer.startDocument(null, true); 
			serializer.startTag(null, "usercard"); 
			for(int i=0; i<tag.length ; i++){   
				serializer.startTag(null, tag[i]);
				serializer.text(text[i]);   
				serializer.endTag(null, tag[i]);   
			}
			serializer.endTag(null, "usercard");
			serializer.endDocument();
			serializer.flush(); 
			os.close();
		} catch (Exception e) {   
			e.printStackTrace();
			result = false;
		} finally{
			if(os != null){
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}   
	
	/**
	 * Never returns null: it returns three strings, and any tag that is missing, or a file that is
	 * missing or cannot be parsed, leaves "" at that index.
	 */
	public static String[] readRegisterInfoXml(String filePath){  
		String[] tag =  {"imei", "serial", "date"};  
		String[] infos = {"","",""};
		XmlPullParser xmlParser;
		InputStream in = null;
		try{
			in = new FileInputStream(filePath);
			xmlParser = XmlPullParserFactory.newInstance().newPullParser();
			xmlParser.setInput(in, "UTF-8");
			int evtType = xmlParser.getEventType();
			// Holds the most recent TEXT event; on a matching END_TAG it is copied to that tag's
			// index, so <imei>123</imei> gives a TEXT of 123 and then END_TAG imei, which sets
			// infos[0] to 123.
			String text = "";
			while (evtType != XmlPullParser.END_DOCUMENT) {	
				String name = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.END_TAG:
					if(tag[0].equals(name)){
						infos[0] = text;
					}
					if(tag[1].equals(name)){
						infos[1] = text;
					}
					if(tag[2].equals(name)){
						infos[2] = text;
					}
					
					break;
				case XmlPullParser.TEXT:
					text = xmlParser.getText();
					break;
				}
				evtType = xmlParser.next();				
			}
		}catch (Exception e) {
			// Values parsed before the failure are kept in infos.
			e.printStackTrace();
		}finally{
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return infos;
	}

}
