/*
 * Stores six profile fields as child elements of a "user" element in a UTF-8 XML file, and reads
 * them back into a string array. The writer and the reader share the same key list in the same
 * order, so index 0 is username, and so on through 5 for isVip. A file written by the save method
 * therefore reads back in the same order by the read method.
 */
package com.obdarel.usercard.accountmanagement;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/** 
 * 存储、读取个人信息xml文件
 */
public class AccountSaveAndReadUtil {

	/**
	 * 保存TCloudUser的xml信息
	 */
	public static boolean saveDalveNixUserInfoXml(String filepath, DalveNixUser dalveNixUser) {
		// keys[i] is paired with values[i] by position. Both arrays must stay in the same order as
		// the reader's keys.
		String[] keys = new String[] { "username", "nickname", "sex", "birthday", "email", "isVip" };
		String[] values = new String[] { dalveNixUser.getUsername(), dalveNixUser.getNickname(), dalveNixUser.getSex(),
				dalveNixUser.getBirthday(), dalveNixUser.getEmail(), String.valueOf(dalveNixUser.isVip()) };
		XmlSerializer serizalizer = Xml.newSerializer();
		File save = new File(filepath);
		FileOutputStream os = null;
		try {
			if (!save.exists()) {
				save.createNewFile();
			}
			os = new FileOutputStream(save);
			serizalizer.setOutput(os, "UTF-8");
			// The document is declared standalone and encoded as UTF-8, matching the encoding the
			// reader passes to the parser.
			serizalizer.startDocument(null, true);
			serizalizer.startTag(null, "user");
			for (int i = 0; i < keys.length; i++) {
				serizalizer.startTag(null, keys[i]);
				serizalizer.text(values[i]);
				serizalizer.endTag(null, keys[i]);
			}
			serizalizer.endTag(null, "user");
			serizalizer.endDocument();
			serizalizer.flush();
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure returns false; the finally block still closes the stream if it was
			// opened.
			return false;
		} finally {
			try {
				if(os != null){
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * 读取TCloudUser的xml信息
	 */
	public static String[] readDalveNixUserInfoXml(String filepath) {
		String[] keys = new String[] { "username", "nickname", "sex", "birthday", "email", "isVip" };
		// The defaults are empty strings, so a missing element, a missing file or a parse error
		// gives "" for that field instead of null.
		String[] values = new String[] { "", "", "", "", "", "" };
		InputStream is = null;
		try {
			is = new FileInputStream(filepath);
			XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
			xmlPullParser.setInput(is, "UTF-8");
			int type = xmlPullParser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				// getName returns null for events that are not tags, so the equals checks below
				// simply fail for them.
				String node = xmlPullParser.getName();
				switch (type) {
				case XmlPullParser.START_TAG:
					if (keys[0].equals(node)) {
						// nextText reads the element's text and leaves the parser on its end tag.
						// The next() call at the bottom then moves past that end tag.
						values[0] = xmlPullParser.nextText();
					}
					if (keys[1].equals(node)) {
						values[1] = xmlPullParser.nextText();
					}
					if (keys[2].equals(node)) {
						values[2] = xmlPullParser.nextText();
					}
					if (keys[3].equals(node)) {
						values[3] = xmlPullParser.nextText();
					}
					if (keys[4].equals(node)) {
						values[4] = xmlPullParser.nextText();
					}
					if (keys[5].equals(node)) {
						values[5] = xmlPullParser.nextText();
					}
					break;
				}
				type = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(is != null){
					is.close();
					is = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// isVip comes back as its string form, for example "true", and the caller has to parse it.
		return values;
	}

}
