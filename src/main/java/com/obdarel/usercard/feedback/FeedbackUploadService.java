/*
 * Collects crash logs or user feedback into an outbox directory, packs it with a device-info XML
 * into a zip, and sends it to an FTP server, then files the outbox as sent, deleted or failed.
 * onStartCommand reads the request from the intent, copies crash, trace and event logs into the
 * outbox, stamps an XML name and posts a message to servercollectionhanlder. That handler runs
 * each stage: UPLOAD_FILE writes the XML, builds the zip and calls getFeedbackUpload, whose worker
 * thread does the network work and posts back a success or failure message. The request fields set
 * in onStartCommand are shared by the handler and the worker, and every final branch resets
 * FeedbackFilePath.commonoutboxpath.
 */
package com.obdarel.usercard.feedback;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.obdarel.usercard.JrdUserCardActivity;
import com.obdarel.usercard.R;
import com.obdarel.usercard.app.CollectFeedbackUtils;
import com.obdarel.usercard.app.FTPUtil;
import com.obdarel.usercard.app.FeedbackFilePath;
import com.obdarel.usercard.app.FeedbackOutboxBean;
import com.obdarel.usercard.app.FileUtils;
import com.obdarel.usercard.app.NetWorkUtil;
import com.obdarel.usercard.app.SHA1Util;
import com.obdarel.usercard.app.SharedPreferenceUtil;
import com.obdarel.usercard.app.UploadStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FeedbackUploadService extends Service {
    private String mApp_name;
    private String mApp_version;
    /**
     * Upper bound in bytes: a log, trace or event file longer than this is not copied into the
     * outbox.
     */
    private static final long FILESIZE = 225280;
    /**
     * Read only for crashes whose crashtype is "ANR"; see the copy step in onStartCommand.
     */
    private static final String TRACEPATH = "/data/anr/traces.txt";
    /**
     * Intent extra keys for the app being reported; missing values become "unknown" before any XML
     * is written.
     */
    private static final String KEY_APP_NAME = "process_name";
    private static final String KEY_APP_VERSION = "app_version";
    /**
     * Extra key whose value picks the crash kind; when no content extra is given, the same value
     * is used as the crash text in the XML.
     */
    private static final String CRASHTYPE = "crashoranr";
    /**
     * what codes for servercollectionhanlder: onStartCommand posts UPLOAD_FILE or SEND_FAILED,
     * UPLOAD_FILE may post NO_NETWORK_SEND, and the worker thread posts the success, SEND_FAILED
     * and NO_SEND_FAILED_REMIND results.
     */
    private static final int SEND_SUCCESSED = 1212;
    private static final int SEND_FAILED = 1213;
    private static final int NO_UPLOAD_CONTENT = 1218;
    private static final int UPLOAD_FILE = 1216;
    private static final int NO_NETWORK_SEND = 1220;
    private static final int NO_SEND_FAILED_REMIND = 1219;
    private static final int SEND_SUCCESSED_TIP = 1217;
    private CollectFeedbackUtils collectutils;
    /**
     * File list from collectutils.getFileName, handed straight to getZip to build the upload
     * archive.
     */
    private String[] filesname;
    /**
     * Created fresh by each worker run and disconnected in that run's finally block.
     */
    private FTPUtil myFtp = null;
    /**
     * Zip and hash-marker paths the worker resolves before connecting; its finally block deletes
     * both files whatever the outcome.
     */
    private String uploaddatepaths;
    /**
     * Zip length in bytes, captured in UPLOAD_FILE before the worker deletes the zip, and shown in
     * the success notification.
     */
    private int savefilesize;
    private String GenerateDonePath;
    private String suggest = null;
    private String email = null;
    /**
     * Compared against CollectFeedbackUtils.FEEDBACK_FLAG and CRASH_FLAG; when both match, the
     * crash path wins in onStartCommand and in the XML choice of UPLOAD_FILE.
     */
    private int feedbackUpload;
    private int crashUpload;
    /**
     * Fourteen-digit yyyyMMddHHmmss stamp set on every start; names the device-info XML in the
     * outbox and is passed to the send-fail dialog.
     */
    private String xmlfilename;
    /**
     * outboxpath is the current report's directory; outboxRootPath is the folder it is renamed
     * into with a "send" or "fail" prefix.
     */
    private String outboxpath;
    private String outboxRootPath;
    private FeedbackOutboxBean bean;
    private String crashtype;
    private boolean serverConnected;
    /**
     * A value of 1 makes a feedback request skip the upload and go straight to NO_NETWORK_SEND.
     */
    private int no_network_flag;
    private String feedback_crash_content;

    public FeedbackUploadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Helpers and paths are rebuilt on every start, so a new request replaces the state of the
        // previous one, including fields a still-running worker thread reads.
        bean = new FeedbackOutboxBean(this);
        collectutils = new CollectFeedbackUtils(this);

        outboxpath = FeedbackFilePath.getOutBoxPath(this);
        outboxRootPath = FeedbackFilePath.getOutboxPath(this);

        // With a null intent the request fields keep whatever values they had before, and the flag
        // checks below work from those.
        if (intent != null) {
            String logFileName = intent.getStringExtra("error_logFileName");
            suggest = intent.getStringExtra("feedbackmessage");
            email = intent.getStringExtra("feedbackEmail");
            feedbackUpload = intent.getIntExtra("feedbackupload", 0);
            crashUpload = intent.getIntExtra("crashupload", 0);
            no_network_flag = intent.getIntExtra("no_network", 0);
            this.crashtype = intent.getStringExtra(this.CRASHTYPE);
            mApp_name = intent.getStringExtra(KEY_APP_NAME);
            mApp_version = intent.getStringExtra(KEY_APP_VERSION);
            this.feedback_crash_content = intent.getStringExtra("crashfeedbackcontent");
             // Falls back to crashtype so a crash XML always gets some content text when the crash
             // kind was given.
             if(this.feedback_crash_content==null){
             this.feedback_crash_content = this.crashtype;
             }

            if(mApp_name==null){
                  mApp_name="unknown";
              }
            if(mApp_version==null){
                mApp_version="unknown";
            }

            String eventFileName = intent.getStringExtra("error_eventlogFileName");

            // Logs are copied only for a crash request with a non-empty log path; an exception in
            // one copy is printed and skips the remaining copies, but the send below still goes
            // ahead.
            if(crashUpload==CollectFeedbackUtils.CRASH_FLAG&&logFileName!=null&&!logFileName.equals("")){

                File logFile = new File(logFileName);
                File traceFile = new File(this.TRACEPATH);
                File outboxdir = new File(outboxpath);
                File eventLogFile = null;
                if(eventFileName!=null){
                    eventLogFile = new File(eventFileName);
                }


                try {
                    if (logFile.exists()&& logFile.length()<=FILESIZE) {
                        FileUtils.copyFileToDirectory(logFile, (outboxdir));
                    }

                    // The ANR trace joins only when crashtype is "ANR"; every file is also skipped
                    // when larger than FILESIZE.
                    if (traceFile.exists() && crashtype.equals("ANR") && traceFile.length()<=FILESIZE) {
                        FileUtils.copyFileToDirectory(traceFile, (outboxdir));
                    }

                    if (eventLogFile != null && eventLogFile.exists() && eventLogFile.length()<=FILESIZE) {
                        FileUtils.copyFileToDirectory(eventLogFile, (outboxdir));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
        // Taken once per start and reused by every handler branch that writes the XML, so the
        // failed and uploaded versions share one name.
        xmlfilename = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
        // onStartCommand is called on the main thread, so this check runs there; only the crash
        // path uses the result, and a crash without wifi is saved as failed without trying to
        // upload.
        boolean iswifiConnected = NetWorkUtil.checkandwaitWifiConnection(this);
         if(crashUpload==CollectFeedbackUtils.CRASH_FLAG){
             if(iswifiConnected){
                 servercollectionhanlder.sendEmptyMessage(this.UPLOAD_FILE);
             }else{
                 servercollectionhanlder.sendEmptyMessage(SEND_FAILED);
             }
         }else if(feedbackUpload==CollectFeedbackUtils.FEEDBACK_FLAG) {

             // Feedback always goes to UPLOAD_FILE; the no-network case is decided inside that
             // branch from no_network_flag.
             servercollectionhanlder.sendEmptyMessage(this.UPLOAD_FILE);

         }

         // START_NOT_STICKY means a killed service is not restarted unless new start requests are
         // pending, so an interrupted upload is not retried from here.
         return START_NOT_STICKY;
     }

    FileInputStream file;

    public void getFeedbackUpload() {
        try {
            String uploaddatepath = FeedbackFilePath.getPictureZipPath(this);
            File f = new File(uploaddatepath);
            file = new FileInputStream(f);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }finally{
            try {
                if (file != null)
                {
                    file.close();
                }
            } catch (Exception e) {
            }

        }

        // The network work runs on its own thread and reports back only through
        // servercollectionhanlder messages or by starting the send-fail dialog activity.
        new Thread(new Runnable() {
            @Override
            public void run() {

                myFtp = new FTPUtil();
                try {
                    uploaddatepaths = FeedbackFilePath.getPictureZipPath(FeedbackUploadService.this);
                    GenerateDonePath = FeedbackFilePath.gethashcodePath(FeedbackUploadService.this);

                    // connectServer is given the fresh FTPUtil; a false result goes to the failure
                    // handling below without uploading anything.
                    serverConnected = collectutils.connectServer(myFtp);
                    if (serverConnected) {
                        // Built once so the zip and its marker share the same remote base name.
                        String strZipFileName=generateUploadFileName();
                        UploadStatus status = myFtp.upload(uploaddatepaths, strZipFileName);
                        if (status == UploadStatus.Upload_New_File_Success) {
                            // upload the zip's SHA-1 as a ".done" marker next to it
                            try {

                                String hashcode = SHA1Util.getFileSha1(uploaddatepaths);
                                FileWriter fr = new FileWriter(GenerateDonePath);
                                fr.write(hashcode);
                                fr.close();
                                // Dropping the last four characters removes ".zip", so "/D_T.zip"
                                // gives "/D_T.done"; status stays success only when both uploads
                                // succeed, and any hashing or write error counts as failure.
                                status = myFtp.upload(GenerateDonePath, strZipFileName.substring(0,strZipFileName.length()-4)+".done");
                            }catch(Exception e){
                                status = UploadStatus.Upload_New_File_Failed;
                            }
                        }
                        // After success, the outbox is renamed with a "send" prefix into the root
                        // when the savefeedback preference is 1; otherwise it is emptied and
                        // deleted.
                        if (status == UploadStatus.Upload_New_File_Success) {
                            File outboxfile = new File(outboxpath);
                            if(SharedPreferenceUtil.readInt(FeedbackUploadService.this,"savefeedback")==1) {
                                // A name of exactly 18 characters loses its first four characters
                                // before "send" is added, keeping the last 14; a name of any other
                                // length is kept whole.
                                if (outboxfile.getName().length() == 18) {
                                    File renamefile = new File(outboxpath);
                                    renamefile.renameTo(new File(outboxRootPath + File.separator + "send" + renamefile.getName().substring(4)));
                                } else {
                                    File renamefile = new File(outboxpath);
                                    renamefile.renameTo(new File(outboxRootPath + File.separator + "send" + renamefile.getName()));
                                }
                                // Only feedback requests produce a success notice; a crash upload
                                // ends without a message.
                                if(feedbackUpload==CollectFeedbackUtils.FEEDBACK_FLAG) {
                                    servercollectionhanlder.sendEmptyMessage(SEND_SUCCESSED_TIP);
                                }

                            }else {
                                // The listed files are deleted first because File.delete removes a
                                // directory only when it is empty.
                                List<String> saveFeedreport = bean.getSaveFeedbackReport(outboxpath);
                                for (int i = 0; i < saveFeedreport.size(); i++) {
                                    File sendfilepath = new File(saveFeedreport.get(i));
                                    sendfilepath.delete();
                                }
                                outboxfile.delete();
                                if(feedbackUpload==CollectFeedbackUtils.FEEDBACK_FLAG) {
                                    servercollectionhanlder.sendEmptyMessage(SEND_SUCCESSED);
                                }
                            }

                        } else {
                            // A failed feedback upload is either saved as failed without asking,
                            // when nosendfailremind is 1, or handed to
                            // FeedbackSendfailResponseDialog with the text, email and XML name.
                            if(feedbackUpload == CollectFeedbackUtils.FEEDBACK_FLAG) {

                                if(SharedPreferenceUtil.readInt(FeedbackUploadService.this, "nosendfailremind")==1){
                                    servercollectionhanlder.sendEmptyMessage(NO_SEND_FAILED_REMIND);
                                }else{
                                    Intent intent = new Intent(FeedbackUploadService.this, FeedbackSendfailResponseDialog.class);
                                    intent.putExtra("feedmessage", suggest);
                                    intent.putExtra("feedbackEmail", email);
                                    intent.putExtra("xmlfilename", xmlfilename);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            }else if(crashUpload==CollectFeedbackUtils.CRASH_FLAG){
                                servercollectionhanlder.sendEmptyMessage(SEND_FAILED);
                            }
                        }
                    } else {

                        // Failing to connect to the server is handled the same way as a failed
                        // upload.
                        if(feedbackUpload==CollectFeedbackUtils.FEEDBACK_FLAG) {
                            if(SharedPreferenceUtil.readInt(FeedbackUploadService.this, "nosendfailremind")==1){
                                servercollectionhanlder.sendEmptyMessage(NO_SEND_FAILED_REMIND);
                            }else{
                                Intent intent = new Intent(FeedbackUploadService.this, FeedbackSendfailResponseDialog.class);
                                intent.putExtra("feedmessage", suggest);
                                intent.putExtra("feedbackEmail", email);
                                intent.putExtra("xmlfilename", xmlfilename);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }else if(crashUpload==CollectFeedbackUtils.CRASH_FLAG){
                            servercollectionhanlder.sendEmptyMessage(SEND_FAILED);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                        // Runs on every outcome, including exceptions, so the zip and marker from
                        // this request are removed before the next one builds new ones.
                        File zipfile = new File(uploaddatepaths);
                        if(zipfile!=null) {
                            zipfile.delete();
                        }
                        File hashcodefile = new File(GenerateDonePath);
                        if(hashcodefile!=null) {
                            hashcodefile.delete();
                        }
                      try {
                        // Disconnects after the local files are removed; only an IOException from
                        // disconnect is caught here.
                        myFtp.disconnect();
                     } catch (IOException e) {

                        e.printStackTrace();

                     }
                   }
            }

        }).start();
    }


    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * service, so handleMessage runs there and the worker thread hands toasts, dialogs and
     * activity starts back to that thread.
     */
    Handler servercollectionhanlder = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            Intent pendintent;
            Intent intent ;
            NotificationManager nm;
            String feedback_size_tips;
            String feedback_size_tip;

            switch (msg.what) {
                // Deletes any existing XML, writes a send-fail version instead, and files the
                // outbox under a "fail" name without any upload attempt.
                case NO_NETWORK_SEND:
                    String xmlpaths = bean.getXml(outboxpath);
                    if (xmlpaths != null) {
                        File xmlfiles = new File(xmlpaths);
                        xmlfiles.delete();
                    }
                    boolean saveflag = collectutils.sendfailgenerateDeviceInfoXml(outboxpath + "/" + xmlfilename + ".xml", "0","0",suggest, email, CollectFeedbackUtils.FEEDBACK_FLAG);
                    // If the XML cannot be written, the outbox stays where it is and only a toast
                    // is shown.
                    if(!saveflag){
                        Toast.makeText(getApplicationContext(),getResources().getText(R.string.sns_feedback_info_network).toString(), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    File outboxfile = new File(outboxpath);
                    if (outboxfile.getName().length() == 18) {
                        File oldFile = new File(outboxpath);
                        File newFile = new File(outboxRootPath + File.separator + "fail" + oldFile.getName().substring(4));
                        oldFile.renameTo(newFile);
                    } else {
                        File oldFile = new File(outboxpath);
                        File newFile = new File(outboxRootPath + File.separator + "fail" + oldFile.getName());
                        oldFile.renameTo(newFile);
                    }

                    // Each final branch resets this shared path so the next request starts from
                    // FeedbackFilePath's own choice.
                    FeedbackFilePath.commonoutboxpath = "";

                    break;
                // Crash counterpart of the failure filing that also records app name and version;
                // here the whole directory name is always prefixed, with no 18-character check.
                case SEND_FAILED:

                    String xmlfailpath = bean.getXml(outboxpath);
                    if (xmlfailpath != null) {
                        File xmlfiles = new File(xmlfailpath);
                        xmlfiles.delete();
                    }

                    boolean saveflagfail = collectutils.sendfailgenerateDeviceInfoXml(outboxpath + "/" + xmlfilename + ".xml", "0","0",feedback_crash_content, email, CollectFeedbackUtils.CRASH_FLAG,mApp_name,mApp_version);
                    if(!saveflagfail){
                        Toast.makeText(getApplicationContext(),getResources().getText(R.string.sns_feedback_info_network).toString(), Toast.LENGTH_SHORT).show();
                        break;
                    }

                    File renamefile = new File(outboxpath);
                    renamefile.renameTo(new File(outboxRootPath + File.separator + "fail" + renamefile.getName()));

                    FeedbackFilePath.commonoutboxpath = "";


                    break;
                // Reached when the outbox was kept as sent; it opens FeedbackOutboxActivity, while
                // SEND_SUCCESSED opens JrdUserCardActivity instead.
                case SEND_SUCCESSED_TIP:
                    pendintent = new Intent(FeedbackUploadService.this, FeedbackUploadService.class);
                    intent = new Intent(FeedbackUploadService.this, FeedbackOutboxActivity.class);
                    nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    // The size is shown in bytes below 1024 and otherwise in whole kilobytes by
                    // integer division: 1023 gives "(1023B)", 2500 gives "(2KB)".
                    if(savefilesize<1024){
                         feedback_size_tip=getResources().getText(R.string.screenshot_notification_text1).toString()+" "+getResources().getText(R.string.sns_feedback_info_sent_success).toString() + "(" + savefilesize + "B)";
                    }else{
                         feedback_size_tip=getResources().getText(R.string.screenshot_notification_text1).toString()+" "+getResources().getText(R.string.sns_feedback_info_sent_success).toString() + "(" + savefilesize / 1024 + "KB)";
                    }

                    Notification nc = new Notification(R.drawable.ic_launcher, feedback_size_tip, System.currentTimeMillis());

                    PendingIntent pi = PendingIntent.getActivity(FeedbackUploadService.this, 0, pendintent, 0);
                    nc.setLatestEventInfo(FeedbackUploadService.this, null, null, pi);
                    // The notification is posted and then cancelled once the activity below has
                    // been started.
                    nm.notify(NOTIFICATION_ID, nc);

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    nm.cancel(NOTIFICATION_ID);

                    FeedbackFilePath.commonoutboxpath = "";

                    break;
                case SEND_SUCCESSED:

                    pendintent = new Intent(FeedbackUploadService.this, FeedbackUploadService.class);
                    intent = new Intent(FeedbackUploadService.this, JrdUserCardActivity.class);
                    nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    if(savefilesize<1024){
                        feedback_size_tips=getResources().getText(R.string.screenshot_notification_text1).toString()+" "+getResources().getText(R.string.sns_feedback_info_sent_success).toString() + "(" + savefilesize + "B)";
                    }else{
                        feedback_size_tips=getResources().getText(R.string.screenshot_notification_text1).toString()+" "+getResources().getText(R.string.sns_feedback_info_sent_success).toString() + "(" + savefilesize / 1024 + "KB)";
                    }

                    Notification notification = new Notification(R.drawable.ic_launcher, feedback_size_tips, System.currentTimeMillis());

                    PendingIntent pendingIntent = PendingIntent.getActivity(FeedbackUploadService.this, 0, pendintent, 0);
                    // Unlike the TIP branch, this notification also carries the size text as its
                    // content.
                    notification.setLatestEventInfo(FeedbackUploadService.this, null, feedback_size_tips, pendingIntent);
                    nm.notify(NOTIFICATION_ID, notification);

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    nm.cancel(NOTIFICATION_ID);

                    FeedbackFilePath.commonoutboxpath = "";

                    break;
                // Order matters: the feedback directory moves into the outbox first, the XML must
                // exist before getFileName and getZip collect files, and the zip size is read
                // before getFeedbackUpload's worker deletes the zip.
                case UPLOAD_FILE:
                    if(feedbackUpload == CollectFeedbackUtils.FEEDBACK_FLAG) {

                        Intent pollintent = new Intent(FeedbackUploadService.this, JrdUserCardActivity.class);
                        pollintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(pollintent);

                        // Moves the current feedback directory to outboxpath, so its files sit in
                        // the outbox even when the no-network branch follows.
                        insertImage(outboxpath);
                        if (no_network_flag == 1) {
                            servercollectionhanlder.sendEmptyMessage(NO_NETWORK_SEND);
                            break;
                        }
                    }
                    // Any earlier XML is removed so that only the one written below is in the
                    // outbox.
                    String xmlpath = bean.getXml(outboxpath);
                    if (xmlpath != null) {
                        File xmlfiles = new File(xmlpath);
                        xmlfiles.delete();
                    }

                    boolean flag;
                    // Crash requests write feedback_crash_content, feedback requests the user's
                    // suggestion; both carry app name and version.
                    if(crashUpload==CollectFeedbackUtils.CRASH_FLAG){
                       flag = collectutils.generateDeviceInfoXml(outboxpath + "/" + xmlfilename + ".xml", "0","0",feedback_crash_content, email, CollectFeedbackUtils.CRASH_FLAG,mApp_name,mApp_version);
                    }else {
                       flag = collectutils.generateDeviceInfoXml(outboxpath + "/" + xmlfilename + ".xml", "0","0",suggest, email, CollectFeedbackUtils.FEEDBACK_FLAG,mApp_name,mApp_version);
                    }

                    // A failed XML write stops here with a toast, before anything is zipped or
                    // uploaded.
                    if(!flag){
                        Toast.makeText(getApplicationContext(),getResources().getText(R.string.sns_feedback_info_network).toString(), Toast.LENGTH_SHORT).show();
                        break;
                    }

                    filesname = collectutils.getFileName();
                    collectutils.getZip(filesname);
                    String saveuploaddatepath = FeedbackFilePath.getPictureZipPath(FeedbackUploadService.this);
                    File saveupzippath = new File(saveuploaddatepath);
                    savefilesize = (int)saveupzippath.length();

                    getFeedbackUpload();
                    break;
                case NO_UPLOAD_CONTENT:
                    new AlertDialog.Builder(FeedbackUploadService.this).setTitle(
                            getResources().getText(R.string.sns_feedback_info_thank).toString())
                            .setMessage(getResources().getText(R.string.sns_feedback_no_content_tip).toString())
                            .setPositiveButton(getResources().getText(R.string.sns_feedback_info_ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                        }
                                    }).create().show();
                    break;

                // Same filing as NO_NETWORK_SEND, reached from the worker after a failed feedback
                // upload when nosendfailremind is 1.
                case NO_SEND_FAILED_REMIND:

                    String xmlspath = bean.getXml(outboxpath);
                    if (xmlspath != null) {
                        File xmlfiles = new File(xmlspath);
                        xmlfiles.delete();
                    }
                    boolean flags = collectutils.sendfailgenerateDeviceInfoXml(outboxpath + "/" + xmlfilename + ".xml", "0","0",suggest, email, CollectFeedbackUtils.FEEDBACK_FLAG);
                    if(!flags){
                        Toast.makeText(getApplicationContext(),getResources().getText(R.string.sns_feedback_info_network).toString(), Toast.LENGTH_SHORT).show();
                        break;
                    }

                    File boxpath = new File(outboxpath);
                    if (boxpath.getName().length() == 18) {
                        File oldFile = new File(outboxpath);
                        File newFile = new File(outboxRootPath + File.separator + "fail" + oldFile.getName().substring(4));
                        oldFile.renameTo(newFile);
                    } else {
                        File oldFile = new File(outboxpath);
                        File newFile = new File(outboxRootPath + File.separator + "fail" + oldFile.getName());
                        oldFile.renameTo(newFile);
                    }

                    FeedbackFilePath.commonoutboxpath = "";

                    break;

            }
        }

    };



    /**
     * Builds the remote zip name from the TelephonyManager device ID, or fifteen zeros when it is
     * null, and the current time with dashes removed: device ID D gives "/D_" plus fourteen digits
     * plus ".zip".
     */
    public String generateUploadFileName() {
        String timestamp;

        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        String imei = manager.getDeviceId() == null ? "000000000000000" : manager.getDeviceId();

        timestamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date(System.currentTimeMillis())).replace("-","");

        return File.separator + imei+ "_" + timestamp+".zip";

    }

    /**
     * Renames the directory from getCurrenFeedbackDir onto the given path; when renameTo fails,
     * the source directory stays where it was and the outbox does not get those files.
     */
    public void insertImage(String outboxpath){

        String path = bean.getCurrenFeedbackDir();
        File resFile = new File(path);
        File newFile = new File(outboxpath);
        resFile.renameTo(newFile);
    }

    /**
     * Shared by both success notifications, so a newer one replaces an older one.
     */
    private final int NOTIFICATION_ID = 15335;

}
