/*
 * Gathers device and user details for feedback reports and writes them out as XML.
 * generateDeviceInfo and sendfailgenerateDeviceInfo build a positional string array from Build
 * fields, telephony, shared preferences and traceability items. generateDeviceInfoXml then pairs
 * that array index by index with a fixed tag list under a phone_info root. The *Value getters send
 * each hardware item to QualComDeviceInfo on "qcom" hardware and to the local TracabilityStruct
 * readers otherwise; those readers fall back to "NA" when a value is empty, fails recogCode or
 * cannot be read. CollectFeedbackUtils.isGlobalVersion picks the 17-entry or the 14-entry layout
 * in both builder and writer, so both must get the same answer.
 */
package com.obdarel.usercard.app;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Xml;

import com.obdarel.usercard.R;
import com.obdarel.usercard.jni.TracabilityStruct;
import com.obdarel.usercard.qualjni.QualComDeviceInfo;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlSerializer;

public class DeviceInfoXml {
    private static final String TAG = "DeviceInfoXml";
    private Context context;
    private TelephonyManager manager;
    private CollectFeedbackUtils utils;
    /**
     * Holds the "username" preference last read by getPhoneNumber.
     */
    private String dalvenixAccount = null;
    /**
     * Reused buffer that getPhoneNumber clears and refills on each call.
     */
    private StringBuffer phoneNumber = null;
    /**
     * Caches the phone text from the latest generate call.
     */
    private String phoneNumbers = null;

    private QualComDeviceInfo qualcom = null;
    /**
     * Telephony manager and utils are created here and used later by getIMEI, getEcardIMEI and the
     * layout checks.
     */
    public DeviceInfoXml(Context context) {
        this.context = context;
        phoneNumber = new StringBuffer();
        manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        utils = new CollectFeedbackUtils(context);

        // qualcom is created only on "qcom" hardware; every *Value getter tests isQualcom again
        // before using it, so it is never reached while null.
        if(isQualcom()){
            qualcom = new QualComDeviceInfo(context);
        }

    }




    /**
     * Counts one SIM when getSubscriberId returns non-null and zero otherwise, so the result is
     * only ever 0 or 1.
     */
    private int getSimcardNum(Context context){

        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        int num = 0;
        String subscriberId = telephonyManager.getSubscriberId();
        if(subscriberId!=null){
            num++;
        }
        
       return num;
    }




    /**
     * Builds the value array for generateDeviceInfoXml; com_ref and type are not read. Positions
     * must line up with that method's tags: index 1 holds the CU value written as com_ref, and
     * index 11 holds appName written as crash_type.
     */
    public String[] generateDeviceInfo(String com_ref, String type, String comment,
            String email, int feedacktype,String appName,String appVersion) {
        String imei = getIMEI();
        String model = Build.MODEL;
        String swversion = Build.VERSION.INCREMENTAL;
        String hwversion = Build.HARDWARE;

        String pth = getPTHValue();
        String pts = getPTSValue();
        String buildType = Build.TYPE;

        String cuValue = getCUValue();


        // Also overwrites the phoneNumbers field with the fresh result.
        phoneNumbers = getPhoneNumber();

        Calendar c = Calendar.getInstance();
        SimpleDateFormat simpledata = new SimpleDateFormat("yyyy-MM-dd");
        String date = simpledata.format(new Date(System.currentTimeMillis()));

        String feedback_type = "";

        // Each of the three known flags picks its own label; any other value is reported as
        // UNKNOWN_FEEDBACK.
        if (feedacktype == CollectFeedbackUtils.FEEDBACK_FLAG) {
            feedback_type = CollectFeedbackUtils.ACTIVE_FEEDBACK;
        } else if (feedacktype == CollectFeedbackUtils.CRASH_FLAG) {
            feedback_type = CollectFeedbackUtils.PASSIVE_FEEDBACK;
        } else if (feedacktype == CollectFeedbackUtils.FEEDBACKSTASTIC) {
            feedback_type = CollectFeedbackUtils.ACTIVE_STASTIC;
        } else {
            feedback_type = CollectFeedbackUtils.UNKNOWN_FEEDBACK;
        }

        // A missing key reads as -1. The difference is divided by 1000 with integer truncation:
        // 9500 and 2000 give "7", and two missing keys give "0".
        long lastChargeTime = SharedPreferenceUtil.readLong(context, "keylastchargingtime",-1L);
        long chargeTime = SharedPreferenceUtil.readLong(context, "keychargingtime",-1L);
        String strChargePeroid = Long.toString((chargeTime-lastChargeTime)/1000);
        int simNum = getSimcardNum(context);
        String strSimNum = Integer.toString(simNum);
        
        String[] tempstrarray = null;

        // The global layout appends pts, pth and appVersion at indexes 14 to 16, matching the
        // three extra tags in generateDeviceInfoXml.
        if (utils.isGlobalVersion()) {
            tempstrarray = new String[] {
                    imei,
                    cuValue,
                    hwversion,
                    swversion + "",
                    buildType,
                    date,
                    phoneNumbers,
                    comment,
                    email,
                    feedback_type,
                    model,
                    appName,
                    strChargePeroid,
                    strSimNum,
                    pts,
                    pth, 
                    appVersion
            };
        } else {
            tempstrarray = new String[] {
                    imei,
                    cuValue,
                    hwversion,
                    swversion + "",
                    buildType,
                    date,
                    phoneNumbers,
                    comment,
                    email,
                    feedback_type,
                    model,
                    appName,
                    strChargePeroid,
                    strSimNum
            };
        }

        return tempstrarray;

    }

    /**
     * Writes one child element per tag, in order, with value_arr[i] as its text. value_arr needs
     * at least tags.length entries; a shorter array throws inside the try and the method returns
     * false, as it does for any failure to open or write filename.
     */
    public boolean generateDeviceInfoXml(String filename, String[] value_arr) {
        boolean result = true;
        String[] tags = null;
        if (utils.isGlobalVersion()) {
            tags = new String[] {
                    "imei", "com_ref", "hwts", "swts", "type", "date", "phone_nb", "problem_des",
                    "email", "feedback_type", "model", "crash_type" ,"charge_period", "simcard_num", "pts", "pth", "appversion"};
        } else {
            tags = new String[] {
                    "imei", "com_ref", "hwts", "swts", "type", "date", "phone_nb", "problem_des",
                    "email", "feedback_type", "model", "crash_type", "charge_period", "simcard_num"
            };
        }

        XmlSerializer serizalizer = Xml.newSerializer();
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(filename);
            serizalizer.setOutput(os, "UTF-8");
            serizalizer.startDocument(null, true); // 生成代码<？xml
                                                   // version='1.0'
                                                   // encoding='UTF-8'
                                                   // standalone="yes">

            serizalizer.startTag(null, "phone_info");
            // Tag order is fixed, so reordering either array silently shifts values under the
            // wrong element names.
            for (int i = 0; i < tags.length; ++i) {
                
                serizalizer.startTag(null, tags[i]);    // 生成代码<tags[i]>
                serizalizer.text(value_arr[i]);         // 生成代码<value_arr[i]>
                serizalizer.endTag(null, tags[i]);      // 生成代码</tags[i]>
                
            }
            serizalizer.endTag(null, "phone_info");
            serizalizer.endDocument(); // 文档结束符
            serizalizer.flush();
            os.close();
       
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            // Closes the stream again when an exception skipped the close in the try block; a
            // failure while closing is ignored and does not change result.
            if (os != null) {
                try {
                    os.close();
                } catch (java.io.IOException ex) {
                }
            }
        }
        return result;
    }

    /**
     * Builds the same array layout as generateDeviceInfo, with two differences: the date text and
     * the feedback mapping.
     */
    public String[] sendfailgenerateDeviceInfo(String com_ref, String type, String comment,
            String email, int feedacktype,String appName ,String appVersion) {
        String imei = getIMEI();
        String model = Build.MODEL;
        String swversion = Build.VERSION.INCREMENTAL;
        String hwversion = Build.HARDWARE;
        String buildType = Build.TYPE;

        String cuValue = getCUValue();
        String pth = getPTHValue();
        String pts = getPTSValue();


        phoneNumbers = getPhoneNumber();

        Calendar c = Calendar.getInstance();
        SimpleDateFormat simpledata = new SimpleDateFormat("yyyy-MM-dd");
        // A "0" is prepended to the yyyy-MM-dd text, so this date is one character longer than the
        // one from generateDeviceInfo.
        String date = "0"+simpledata.format(new Date(System.currentTimeMillis()));

        String feedback_type = "";

        // Only two flags are mapped here; every other value, FEEDBACKSTASTIC included, becomes
        // UNKNOWN_FEEDBACK.
        if (feedacktype == CollectFeedbackUtils.FEEDBACK_FLAG) {
            feedback_type = CollectFeedbackUtils.ACTIVE_FEEDBACK;
        } else if (feedacktype == CollectFeedbackUtils.CRASH_FLAG) {
            feedback_type = CollectFeedbackUtils.PASSIVE_FEEDBACK;
        } else {
            feedback_type = CollectFeedbackUtils.UNKNOWN_FEEDBACK;
        }
        long lastChargeTime = SharedPreferenceUtil.readLong(context, "keylastchargingtime",-1L);
        long chargeTime = SharedPreferenceUtil.readLong(context, "keychargingtime",-1L);
        String strChargePeroid = Long.toString((chargeTime-lastChargeTime)/1000);
        int simNum = getSimcardNum(context);
        String strSimNum = Integer.toString(simNum);
        String[] tempstrarray = null;

        if (utils.isGlobalVersion()) {
            tempstrarray = new String[] {
                    imei,
                    cuValue,
                    hwversion,
                    swversion + "",
                    buildType,
                    date,
                    phoneNumbers,
                    comment,
                    email,
                    feedback_type,
                    model,
                    appName,
                    strChargePeroid,
                    strSimNum,
                    pts,
                    pth,
                    appVersion

            };
        } else {
            tempstrarray = new String[] {
                    imei,
                     cuValue,
                    hwversion,
                    swversion + "",
                    buildType,
                    date,
                    phoneNumbers,
                    comment,
                    email,
                    feedback_type,
                    model,
                    appName,
                    strChargePeroid,
                    strSimNum
            };
        }

        return tempstrarray;

    }

    /**
     * String concatenation turns a null device id into "IMEI:null", so the returned text always
     * begins with "IMEI:".
     */
    public String getIMEI() {//不返回null
        StringBuffer buffer = new StringBuffer();
        String IMEI = manager.getDeviceId();
        buffer.append("IMEI:" + IMEI);
        return buffer.toString() == null ? new String() : buffer.toString();
    }

    /**
     * Returns the telephony device id as it comes, without the prefix that getIMEI adds.
     */
    public String getEcardIMEI() {
         return manager.getDeviceId();


    }
    
    /**
     * Decodes the INFO_PTM_I item with the platform charset. It returns "NA" when the text is
     * empty, when its first character is not a letter or digit, or when reading throws.
     */
    public String getPTH() {

        String pcb_ptm = "NA";
        try {
            TracabilityStruct uin = new TracabilityStruct(context);
            byte[] tmp_pcb_ptm = uin.getItem(TracabilityStruct.ID.INFO_PTM_I);
            pcb_ptm = new String(tmp_pcb_ptm);
            if (pcb_ptm.length() < 1) {
                pcb_ptm = "NA";
            }
            if (!recogCode(pcb_ptm)) {
                pcb_ptm = "NA";
            }

 
        } catch (Exception ex) {
            pcb_ptm = "NA";
        }
        return pcb_ptm;
    }

    /**
     * Joins six traceability items in a fixed order: short code, ICS, PCBA site, PCBA line, PCBA
     * production date, PCBA serial. Any failure, an empty join or a first character that fails
     * recogCode gives "NA".
     */
    public String getBSN() {

        String bsn = "NA";
        try {
            TracabilityStruct uin = new TracabilityStruct(context);
            StringBuilder stringBuilder = new StringBuilder();
            
            byte[] tmp_short_code = uin.getItem(TracabilityStruct.ID.SHORT_CODE_I);
            String sShortCode = new String(tmp_short_code);
            stringBuilder.append(sShortCode);
            
            byte[] tmp_ics = uin.getItem(TracabilityStruct.ID.ICS_I);
            String sIcs = new String(tmp_ics);
            stringBuilder.append(sIcs);
            
            byte[] tmp_site_fac_pcb= uin.getItem(TracabilityStruct.ID.SITE_FAC_PCBA_I);
            String sSiteFacPcb = new String(tmp_site_fac_pcb);
            stringBuilder.append(sSiteFacPcb);
            
            byte[] tmp_line_fac_pcba= uin.getItem(TracabilityStruct.ID.LINE_FAC_PCBA_I);
            String sLineFacPcba = new String(tmp_line_fac_pcba);
            stringBuilder.append(sLineFacPcba);
            
            byte[] tmp_date_prod_pcba= uin.getItem(TracabilityStruct.ID.DATE_PROD_PCBA_I);
            String sProdPcba= new String(tmp_date_prod_pcba);
            stringBuilder.append(sProdPcba);
            
            byte[] tmp_sn_pcba= uin.getItem(TracabilityStruct.ID.SN_PCBA_I);
            String sSnPcba = new String(tmp_sn_pcba);
            stringBuilder.append(sSnPcba);
            bsn = stringBuilder.toString();
            if(bsn.length()<1){
                bsn = "NA";
            }
            if (!recogCode(stringBuilder.toString())) {
                bsn = "NA";
            }

        } catch (Exception ex) {
            bsn = "NA";
        }

         return bsn;
    }
    public String getBTAdress(){
        String result = "NA";
        try {
            TracabilityStruct uin = new TracabilityStruct(context);

            StringBuilder stringBuilder = new StringBuilder();
            // Each pass fetches BT_ADDR_I and formats byte i as two uppercase hex digits with
            // colons between them, so bytes 0x0A, 0xFF, … become "0A:FF:…". The & 0xff keeps
            // negative bytes from printing as sign-extended values.
            for(int i=0;i<6;++i){
                byte[] tmp_bt_addr = uin.getItem(TracabilityStruct.ID.BT_ADDR_I);
                stringBuilder.append(String.format("%02X", tmp_bt_addr[i] & 0xff));
                if(i<5){
                    stringBuilder.append(":");
                }
            }
            // The formatted text always starts with a hex digit, so an "NA" result comes from an
            // exception, such as an item shorter than six bytes, rather than from this test.
            boolean bDigital = recogCode(stringBuilder.toString());
            if (bDigital) {
                result = stringBuilder.toString();
            } else {
                result = "NA";
            }

        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Concatenates every line of fileName with no separators; an empty file yields "". It returns
     * "NA" when the file cannot be opened or read.
     */
    private static String getVerFromFile(String fileName) {
        java.io.BufferedReader Reader = null;
        String Output = "";
        try {
             Reader = new java.io.BufferedReader(
                                                      new java.io.FileReader(fileName), 256);
             for (;;) {
                 String Input = Reader.readLine();

                 Output = Output + (Input == null ? "" : Input);
                 if (Input == null) {
                     break;
                 }
             }

        } catch (java.io.FileNotFoundException ex) {

             Log.e(TAG,"cannot open file" + fileName);
             Output = "NA";
        } catch (java.io.IOException ex) {
             Log.e(TAG,"file read error");
             Output = "NA";
        }
        return Output;
    }

     /**
      * Reads /system/system.ver the same way getVerFromFile does and, in addition, closes the
      * reader in finally.
      */
     public String getPTS() {
        String Output = "";
        java.io.BufferedReader Reader = null;
        try {
             Reader = new java.io.BufferedReader(
                                                      new java.io.FileReader("/system"+"/system.ver"), 256);
             for (;;) {
                 String Input = Reader.readLine();

                 Output = Output + (Input == null ? "" : Input);
                 if (Input == null) {
                     break;
                 }
             }
        } catch (java.io.FileNotFoundException ex) {

             Log.e(TAG,"cannot open file" + "/system"+"/system.ver");
             Output = "NA";
        } catch (java.io.IOException ex) {
             Log.e(TAG,"file read error");
             Output = "NA";
        } finally {
             // Ensure that the reader is closed.
             if (Reader != null) {
                 try {
                     Reader.close();
                 } catch (java.io.IOException ex) {
                 }
             }
        }
        // characters 2 to 4 of the version string
        String result = "NA";
        // Keeps characters at indexes 2 to 4 when the text has at least five characters and index
        // 2 is a letter or digit; for example, "AB123XYZ" gives "123". Shorter or failed reads
        // give "NA".
        if(Output!=null&&Output.length()>=5){

            if (recogCode(Output.substring(2, 5))) {
                result = Output.substring(2, 5);
            }
        }
       return result;
      }


    /**
     * Formats six bytes like getBTAdress but skips the recogCode test; "NA" remains only when
     * reading or formatting throws.
     */
    public String getWifiAdress(){
        String result = "NA";
        try {
            TracabilityStruct uin = new TracabilityStruct(context);

            StringBuilder stringBuilder = new StringBuilder();
            for(int i=0;i<6;++i){
                byte[] tmp_wifi_addr = uin.getItem(TracabilityStruct.ID.WIFI_ADDR_I);
                stringBuilder.append(String.format("%02X", tmp_wifi_addr[i] & 0xff));
                if(i<5){
                    stringBuilder.append(":");
                }
            }
            result = stringBuilder.toString();


        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Reads the commercial reference item and cuts it at the first byte that is zero or negative.
     */
    public String getCU() {

        String com_ref = "";
        try {

            TracabilityStruct uin = new TracabilityStruct(context);
            byte[] tmp_com_ref = uin.getItem(TracabilityStruct.ID.INFO_COMM_REF_I);//获取客户信息
            //进行截取
            String cCommetialRef = new String(tmp_com_ref);
            int i=0;
            // i stops at the first non-positive byte or at the array length. For example, bytes
            // 'A','B',0,'C' give i = 2 and the result "AB".
            while(tmp_com_ref[i]>0&&i<tmp_com_ref.length){
                i++;
                if(i == tmp_com_ref.length){
                    break;
                }
            }
            com_ref = cCommetialRef.substring(0, i);

            // A result that does not start with a letter or digit, including an empty one, is
            // replaced by "!!!" plus the model on non-global builds and by "NA" on global builds.
            boolean bDigital = recogCode(com_ref);
            if (bDigital) {
                return com_ref;
            } else {
                if (!utils.isGlobalVersion()) {
                    com_ref = ("!!!" + Build.MODEL);
                } else {
                    com_ref = ("NA");
                }
            }
        } catch (Exception ex) {
        }
        // If reading throws, the value held so far is returned: "" when the item could not be
        // read.
        return com_ref;
    }

    /**
     * Rebuilds the phoneNumber field on each call. If no "username" preference exists, it stays
     * empty.
     */
    public String getPhoneNumber() {
        phoneNumber.setLength(0);
        dalvenixAccount = SharedPreferenceUtil.readString(context, "username");
        if (dalvenixAccount != null) {

            // An empty stored username is shown as the status string resource; a non-empty one
            // gets the "DalveNix:" prefix.
            if (dalvenixAccount.equals("")) {
                phoneNumber.append(context
                        .getString(R.string.sns_feedback_phonenumber_status));
            } else {
                phoneNumber.append("DalveNix:" + dalvenixAccount);
            }
        }

        return phoneNumber.toString();
    }

    /**
     * All six *Value getters follow this pattern, choosing between the qualcom helper and the
     * local reader by the hardware name.
     */
    public String getCUValue(){
        String com_ref = "";
        if(isQualcom()){
            com_ref = qualcom.getCU();
        }else {
            com_ref = getCU();
        }
        return com_ref;
    }
    public String getPTSValue(){
        String pts = "";
        if(isQualcom()){
            pts = qualcom.getPTS();
        }else {
            pts = getPTS();
        }
        return pts;
    }
    public String getPTHValue(){
        String pth = "";
        if(isQualcom()){
            pth = qualcom.getPTH();
        }else {
            pth = getPTH();
        }
        return pth;
    }
    public String getBTValue(){
        String bt = "";
        if(isQualcom()){
            bt = qualcom.getBT();
        }else {
            bt = getBTAdress();
        }

        return bt;
    }
    public String getWifiValue(){
        String wifi = "";
        if(isQualcom()){
            wifi = qualcom.getWifiAdress();
        }else {
            wifi = getWifiAdress();
        }

        return wifi;
    }
    public String getBSNValue(){
        String bsn = "";
        if(isQualcom()){
            bsn = qualcom.getBSN();
        }else {
            bsn = getBSN();
        }

        return bsn;
    }
    /**
     * Compares Build.HARDWARE exactly, so case matters.
     */
    public boolean isQualcom(){
        return Build.HARDWARE.equals("qcom");
    }
   /**
    * find() with the ^ anchor looks only at the first character: "A-12" and "9x" pass, while
    * "-A12" and "" fail.
    */
   public boolean recogCode(String info){
        Pattern p = Pattern.compile("^[a-zA-Z0-9]");
        Matcher m = p.matcher(info);
        return m.find();
    }
}
