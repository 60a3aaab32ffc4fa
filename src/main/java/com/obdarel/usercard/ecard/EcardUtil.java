/*
 * Keeps the e-card registered flag and performs the SOAP registration upload. The flag is the file
 * /mobile_info/phone/flag.dat when /mobile_info/ exists, and a shared-preference boolean
 * otherwise. isEcardRegisted and setRegisted test the same directory, so they always read and
 * write the same store. uploadEcardSoap sends the IMEI, user, effective date and model to
 * UploadWarranty with a credential header and maps the reply to one of three result codes.
 */
package com.obdarel.usercard.ecard;

import android.content.Context;
import android.util.Log;

import com.obdarel.usercard.app.SharedPreferenceUtil;

import java.io.File;
import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class EcardUtil {
	/**
	 * SOAP_ACTION is NAMESPACE followed by METHOD_NAME, which must match the service's
	 * UploadWarranty operation.
	 */
	private static final String SOAPURL = "https://service.example:8000/WarrantyService/Customer/ImeiList.asmx?WSDL";
	private static final String NAMESPACE = "http://tempuri.org/"; 
	/**
	 * Sent in the CredentialSoapHeader as the UserName and UserPassword elements.
	 */
	private static final String USERNAME = "YOUR_SOAP_USER";
	private static final String PWD = "YOUR_SOAP_PASSWORD";
	private static final String SOAP_ACTION = "http://tempuri.org/UploadWarranty"; 
	private static final String METHOD_NAME = "UploadWarranty"; 
	private static final String KEYECARDREGISTED = "key_ecard_registed";
	/**
	 * Written by uploadEcardSoap when the server reports an earlier registration, and read back by
	 * the activity to rebuild the local record.
	 */
	public static final String KEYORIGINALDATE = "key_original_date";
	public static final String KEYEFFECTTIME = "key_effect_time";
	public static final String KEYLASTTOTALTIME = "key_last_total_time";
	public static final String KEYCURRENTTOTALTIME = "key_current_total_time";
	
	public static final String KEYFROMBOOT= "KEYFROMBOOT";
	/**
	 * UPLOADREPEATLY means the server already has this device, and the activity treats it as a
	 * success.
	 */
	public static final int UPLOADERROR = -1;
	public static final int UPLOADSUCCESS = 0;
	public static final int UPLOADREPEATLY= 1;
	
	public static final String TAG = "EcardUtil";


	public static boolean isEcardRegisted(Context context){
		String dir = "/mobile_info/";
		File file = new File(dir);
		boolean result = false;
		
		if(!file.exists()){
			//No /mobile_info/ directory, the flag is kept in shared preferences
			result = SharedPreferenceUtil.readBoolean(context, KEYECARDREGISTED);
		}else{
			File flag = new File("/mobile_info/phone/","flag.dat");
			if(flag != null){
				result = flag.exists();
			}
		}
		return result;
	}
	
	public static void setRegisted(Context context){
		String dir = "/mobile_info/";
		File file = new File(dir);
		if(!file.exists()){
			//No /mobile_info/ directory, the flag is kept in shared preferences
			SharedPreferenceUtil.saveBoolean(context, KEYECARDREGISTED, true);
		}else{
			// The phone folder is created first so that createNewFile has a parent directory; a
			// failure is only printed and leaves the flag unset.
			File dirfile = new File("/mobile_info/phone/");
			if(!dirfile.exists()){
				dirfile.mkdirs();
			}
			File flag = new File("/mobile_info/phone/","flag.dat");
			if(!flag.exists()){
				try {
					flag.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static int uploadEcardSoap(Context ctx, String username,
			String imei, String effecttime, String model) {
		SoapObject soapObject = new SoapObject(NAMESPACE, METHOD_NAME); 		
		// The result stays UPLOADERROR unless a reply is parsed and carries T or F.
		int ret = UPLOADERROR;
		soapObject.addProperty("strIMEI", imei);
		soapObject.addProperty("strUser", username);
		soapObject.addProperty("datEffecttime", effecttime);
		soapObject.addProperty("strModel", model);

		Element[] header = new Element[1];
		// Builds the header as CredentialSoapHeader containing UserName and UserPassword child
		// elements, all in NAMESPACE.
		header[0] = new Element().createElement(NAMESPACE, "CredentialSoapHeader");
		Element UserName = new Element().createElement(NAMESPACE, "UserName");
		UserName.addChild(Node.TEXT, USERNAME);
		header[0].addChild(Node.ELEMENT, UserName);
		Element UserPwd = new Element().createElement(NAMESPACE, "UserPassword");
		UserPwd.addChild(Node.TEXT, PWD);
		header[0].addChild(Node.ELEMENT, UserPwd);
	
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(soapObject);		
		envelope.headerOut = header;
		// Sets ksoap2's dotNet mode, which writes the parameters in the namespace form that .NET
		// services expect.
		envelope.dotNet = true;
		
		try {
			HttpTransportSE httpTransport = new HttpTransportSE(SOAPURL);			
			// This is a blocking HTTP call, so callers must run it off the main thread, as the
			// activity does.
			httpTransport.call(SOAP_ACTION, envelope);
			
			SoapObject result = (SoapObject) envelope.bodyIn;	
			if(result != null){
				// T maps to success and F to already registered; any other value leaves
				// UPLOADERROR.
				Object ret_value = result.getProperty("UploadWarrantyResult");
				if(ret_value != null){
					if("T".equals(ret_value.toString())){
						ret = UPLOADSUCCESS;
					}else if("F".equals(ret_value.toString())){
						ret = UPLOADREPEATLY;
						Object oriEffectTime = result.getProperty("OriginalDate");
						if(oriEffectTime != null){
							// The server's original date is saved so that the activity can show it
							// and write it into the local record.
							SharedPreferenceUtil.saveString(ctx, KEYORIGINALDATE, oriEffectTime.toString());
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure, network or parsing, is logged and returns UPLOADERROR; String.valueOf
			// covers an exception that has a null message.
			Log.e(TAG,String.valueOf(e.getMessage()));
		}
		return ret;
	}

}
