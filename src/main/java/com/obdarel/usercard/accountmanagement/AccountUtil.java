/*
 * Wraps the account server's HTTP endpoints for profile lookup and update, password change and
 * reset, registration, and photo transfer. Most methods build form fields and call
 * getResultFromHttp, which posts them with the session string as the Cookie header. That method
 * returns either the response body or a string beginning "Error Response: ". The callers then
 * parse the result as JSON, so an error string fails parsing and becomes null, false or a failure
 * code. The photo methods open their own HTTP client and handle the response themselves.
 */
package com.obdarel.usercard.accountmanagement;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 用户个人信息工具类
 */
public class AccountUtil {
	/**
	 * Every endpoint path is appended directly to this base, which is why the paths have no
	 * leading slash.
	 */
	public static final String DALVENIX_OPEN_URL = "https://open.usercloud.example/"; // tcloud开放平台站点

	/**
	 * These are the result codes returned by changeDalveNixPassword.
	 */
	private static final int PASSWORD_WRONG = 52; // 旧密码不正确
	private static final int PASSWORD_SUCCESS = 51; // 修改密码成功
	private static final int NETISUNSTABLE = 53; // 网络不稳定

	/**
	 * 获取tcloud 用户信息
	 * 
	 * @param sessionidString
	 * @param usename
	 * @return
	 */
	public static DalveNixUser getUserTCloundInfo(String sessionidString, String usename) {

		JSONObject jo = new JSONObject();
		String strResult_res;
		String urlTClound = DALVENIX_OPEN_URL + "dalvenix-open/userAdmin/info";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("username", usename));
		// If the request fails, this is an "Error Response: " string. The JSON parse below then
		// throws, and the method returns null.
		strResult_res = getResultFromHttp(urlTClound, sessionidString, nameValuePairs);

		DalveNixUser result_dalvenixUser = new DalveNixUser();

		try {
			// A missing key makes getString throw, so the whole user becomes null rather than
			// partly filled. isVip is never set from this response.
			jo = new JSONObject(strResult_res);
			result_dalvenixUser.setUsername(jo.getString("username"));
			result_dalvenixUser.setNickname(jo.getString("nickname"));
			result_dalvenixUser.setSex(jo.getString("sex"));
			result_dalvenixUser.setBirthday(jo.getString("birthday"));
			result_dalvenixUser.setEmail(jo.getString("email"));
		} catch (JSONException e) {
			e.printStackTrace();
			result_dalvenixUser = null;
		}
		return result_dalvenixUser;
	}

	/**
	 * 更新 tcloud用户信息
	 * 
	 * @param sessionidString
	 * @param usename
	 * @param nickname
	 * @param sex
	 * @param birthday
	 * @param email
	 * @param question
	 * @param answer
	 * @return
	 */
	public static boolean updateTCloundInfo(String sessionidString, String usename, String nickname, String sex,
			String birthday, String email, String question, String answer) {

		JSONObject jo = new JSONObject();
		String strResult_res;
		String urlTClound = DALVENIX_OPEN_URL + "dalvenix-open/userAdmin/update";
		boolean result_updateInfo;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("username", usename));
		nameValuePairs.add(new BasicNameValuePair("nickname", nickname));
		nameValuePairs.add(new BasicNameValuePair("sex", sex));
		nameValuePairs.add(new BasicNameValuePair("birthday", birthday));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		strResult_res = getResultFromHttp(urlTClound, sessionidString, nameValuePairs);

		try {
			jo = new JSONObject(strResult_res);
			// The response must carry a boolean "flag". A missing flag, a non-JSON body or a
			// transport error all give false.
			result_updateInfo = jo.getBoolean("flag");
		} catch (JSONException e) {
			result_updateInfo = false;
			e.printStackTrace();
		}
		return result_updateInfo;
	}

	/**
	 * 更改密码
	 * 
	 * @param sessionidString
	 * @param usename
	 * @param password
	 * @param new_password
	 * @return
	 */
	public static int changeDalveNixPassword(String sessionidString, String usename, String password, String new_password) {

		JSONObject jo = new JSONObject();
		String strResult_res;
		String urlTClound = DALVENIX_OPEN_URL + "dalvenix-open/user/changePassword";
		int result_changepassword;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("username", usename));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		nameValuePairs.add(new BasicNameValuePair("new_password", new_password));
		strResult_res = getResultFromHttp(urlTClound, sessionidString, nameValuePairs);

		try {
			// Transport and HTTP failures are separated from a rejected password here. For
			// example, a 500 reply becomes "Error Response: HTTP/1.1 500 ..." and maps to 53, a
			// flag of true maps to 51, and a flag of false maps to 52.
			if (strResult_res.startsWith("Error Response: ")) {
				result_changepassword = NETISUNSTABLE;
			} else {
				jo = new JSONObject(strResult_res);
				if (jo.getBoolean("flag")) {
					result_changepassword = PASSWORD_SUCCESS;
				} else {
					result_changepassword = PASSWORD_WRONG;
				}
			}
		} catch (JSONException e) {
			// A 200 reply whose body is not JSON with a boolean flag is also reported as a wrong
			// password.
			result_changepassword = PASSWORD_WRONG;
			e.printStackTrace();
		}

		return result_changepassword;
	}

	/**
	 * 忘记密码更改密码
	 * 
	 * @param sessionidString
	 * @param usename
	 * @param question
	 * @param answer
	 * @param sms_code
	 * @return
	 */
	public static boolean forgetDalveNixPassword(String sessionidString, String usename, String question, String answer, String sms_code) {

		JSONObject jo = new JSONObject();
		String strResult_res;
		String urlTClound = DALVENIX_OPEN_URL + "dalvenix-open/user/forgetPassword";
		boolean result_forgetpassword;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("username", usename));
		nameValuePairs.add(new BasicNameValuePair("question", question));
		nameValuePairs.add(new BasicNameValuePair("answer", answer));
		nameValuePairs.add(new BasicNameValuePair("sms_code", sms_code));
		strResult_res = getResultFromHttp(urlTClound, sessionidString, nameValuePairs);

		try {
			jo = new JSONObject(strResult_res);
			// This gives false on any failure, the same as the update and register methods.
			result_forgetpassword = jo.getBoolean("flag");
		} catch (JSONException e) {
			result_forgetpassword = false;
			e.printStackTrace();
		}

		return result_forgetpassword;
	}
	
	/**
	 * Tcloud注册
	 * @param sessionidString
	 * @param username
	 * @param password
	 * @param email
	 * @return
	 */
	public static boolean registerDalveNix(String sessionidString, String username, String password, String email){

		JSONObject jo = new JSONObject();
		String strResult_res;
		String urlTClound = DALVENIX_OPEN_URL + "dalvenix-open/user/register";
		boolean result_registerDalvenix;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("username", username));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		strResult_res = getResultFromHttp(urlTClound, sessionidString, nameValuePairs);

		try {
			jo = new JSONObject(strResult_res);
			result_registerDalvenix = jo.getBoolean("flag");
		} catch (JSONException e) {
			result_registerDalvenix = false;
			e.printStackTrace();
		}

		return result_registerDalvenix;

	}

	/**
	 * 访问Http接口通用方法
	 * 
	 * @param URL
	 * @param sessionidString
	 * @param nameValuePairs
	 * @return
	 */
	public static String getResultFromHttp(String URL, String sessionidString, List<NameValuePair> nameValuePairs) {
		// Every path assigns result, so the method never returns null.
		String result = null;

		HttpPost httppost = new HttpPost(URL);
		HttpClient httpClient = new DefaultHttpClient();

		try {
			// The session string is sent as the raw Cookie header value, so it must already be in
			// cookie form.
			httppost.setHeader("Cookie", sessionidString);
			// The fields are sent form-encoded in UTF-8.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			HttpResponse httpResponse = httpClient.execute(httppost);
			// Only status 200 reads the body. Any other status embeds the status line, for example
			// "Error Response: HTTP/1.1 404 Not Found".
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(httpResponse.getEntity());
			} else {
				result = "Error Response: " + httpResponse.getStatusLine().toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Exceptions are turned into the same error prefix, so callers can detect every
			// failure with one prefix check.
			result = "Error Response: " + e.toString();
		} finally {
			// A new client is created for each call, and its connections are released here whether
			// the call succeeded or not.
			httpClient.getConnectionManager().shutdown();
		}

		return result;
	}

	/**
	 * 下载照片
	 * 
	 * @param context
	 * @param usename
	 * @param sessionidString
	 * @return 下载成功与否
	 */
	public static boolean downloadPhoto(Context context,String usename, String sessionidString) {

		try {
			String downurl = DALVENIX_OPEN_URL + "dalvenix-open/userAdmin/downloadImage";
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost postMethod = new HttpPost(downurl);
			postMethod.setHeader("Cookie", sessionidString);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("username", usename));
			postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));    
			HttpResponse response = httpClient.execute(postMethod);              // 执行POST方法
			// A non-200 reply returns false and leaves any existing photo file untouched.
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				byte[] buffer = EntityUtils.toByteArray(response.getEntity());
				// The image is stored as face.jpg in the app's files directory, replacing the
				// previous one on each successful download.
				FileOutputStream fos = new FileOutputStream(new File(context.getFilesDir(), "face.jpg"));
				fos.write(buffer);
				fos.flush();
				fos.close();
			}else{
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 上传照片
	 * 
	 * @param filename
	 * @param usename
	 * @param sessionidString
	 * @return 上传成功与否
	 */
	public static boolean uploadPhoto(String filename, String usename, String sessionidString) {
		String uploadUrl = DALVENIX_OPEN_URL + "dalvenix-open/userAdmin/uploadImage";
		JSONObject jo = new JSONObject();
		String strResult_res;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			File file = new File(filename);
			HttpPost postMethod = new HttpPost(uploadUrl);
			postMethod.setHeader("Cookie", sessionidString);

			MultipartEntity mpEntity = new MultipartEntity(); // 文件传输
			FileBody fileBody = new FileBody(file);
			// The username is sent as a text part next to the image part named "image".
			StringBody usernamebody = new StringBody(usename);

			mpEntity.addPart("image", fileBody);
			mpEntity.addPart("username", usernamebody);
			
			postMethod.setEntity(mpEntity);
			HttpResponse response = httpClient.execute(postMethod); // 执行POST方法
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				strResult_res = EntityUtils.toString(response.getEntity());
			} else {
				strResult_res = "Error Response: " + response.getStatusLine().toString();
			}
			// A non-200 reply builds an error string that is not JSON, so parsing throws and the
			// catch returns false.
			jo = new JSONObject(strResult_res);
			return jo.getBoolean("flag");
		} catch (Exception e) {
			// Any exception, including a missing file, gives false without printing a trace.
			return false;
		}
	}

}
