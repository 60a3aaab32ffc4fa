/*
 * Retries the feedback reports whose directories bean.getSendfailArray() lists. For each
 * directory, the service reads the report XML with DOM, deletes it and writes it again through
 * collectutils. It then zips every file in the directory, reads the problem text and email with
 * SAX, and hands the directory to getupload. getupload runs on its own thread: it uploads the zip
 * over FTP, and if that succeeds, it uploads a .done file holding the zip's SHA-1. After the
 * upload, the XML is written again one of two ways, and on success the directory is renamed or
 * emptied as the "savefeedback" setting says. Uploads for several directories can run at once, and
 * generateUploadFileName takes a class-wide lock so their names stay distinct.
 */
package com.obdarel.usercard.feedback;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.obdarel.usercard.app.CollectFeedbackUtils;
import com.obdarel.usercard.app.FTPUtil;
import com.obdarel.usercard.app.FeedbackFilePath;
import com.obdarel.usercard.app.FeedbackOutboxBean;
import com.obdarel.usercard.app.FeedbackOutboxSax;
import com.obdarel.usercard.app.SHA1Util;
import com.obdarel.usercard.app.SharedPreferenceUtil;
import com.obdarel.usercard.app.UploadStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class FeedbackWaitSendService extends Service {
    private FeedbackOutboxBean bean;
    private FeedbackOutboxSax parseXml;
    private List<String> sendfail;
    private String[] fileNames;
    private String xmlfilestring;
    private File xmlfile;
    private String againsendpath;
    /** The second the last upload name was given for; each name takes a later one. */
    private static long lastUploadSecond;
    /**
     * These static fields are overwritten for each directory before getupload is called. The
     * worker thread uses only the copies passed in as final parameters, so a later directory's
     * values cannot reach an upload that is already running.
     */
    private static String problemcontent = "";
    private static String email = "";

    private String sendfailxmlpath = "";
    private CollectFeedbackUtils collectutils;
    private SAXParser parser = null;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The helpers are created again on every start command, so each batch of retries works
        // from a fresh failed-directory list and a fresh SAX handler.
        bean = new FeedbackOutboxBean(this);
        parseXml = new FeedbackOutboxSax(this);
        collectutils = new CollectFeedbackUtils(this);
        sendfail = bean.getSendfailArray();
        if (sendfail.size() > 0) {
            for (int i = 0; i < sendfail.size(); i++) {
                try {
                    sendfailxmlpath = "";
                    againsendpath = sendfail.get(i);
                    sendfailxmlpath = getXml(sendfail.get(i));
                    fileNames = getFailFileName(sendfail.get(i));
                    // Only a directory that holds an XML is rewritten. Without one, getXml returns
                    // "" and new File("").length() is 0, so the loop skips to the next directory
                    // after the zip is built.
                    if (sendfailxmlpath.endsWith(".xml")) {
                        FeedbackXMLContent xmlcontent = readXML(sendfailxmlpath);
                        // parseInt throws when feedback_type is missing or not numeric, before the
                        // XML is deleted; the catch below then moves on to the next directory.
                        // The file holds "0" for a crash; the writer takes CRASH_FLAG for it.
                        int feedbacktype = "0".equals(xmlcontent.getFeedback_type()) ? CollectFeedbackUtils.CRASH_FLAG
                                : Integer.parseInt(xmlcontent.getFeedback_type());
                        // This local shadows the xmlfile field. The old file is deleted first
                        // because the generator writes its new XML at the same path.
                        File xmlfile = new File(sendfailxmlpath);
                        String filename = xmlfile.getName();
                        xmlfile.delete();
                        boolean sendfailflag = collectutils
                                .generateDeviceInfoXml(
                                        sendfailxmlpath,
                                        "0",
                                        "0",
                                        xmlcontent.getProblem_des(),
                                        xmlcontent.getEmail(),
                                        feedbacktype,
                                        xmlcontent.getCrash_type(),
                                        xmlcontent.getApp_version());
                    }
                    // The zip is built only after the XML is rewritten, so the archive holds the
                    // regenerated file. fileNames, listed before the delete, still matches because
                    // the new XML takes the same name.
                    getFailZip(fileNames, sendfail.get(i));
                    xmlfile = new File(getXml(sendfail.get(i)));
                    if (xmlfile.length() == 0) {
                        continue;
                    } else {
                        // A new parser is made for each directory. The finally block resets
                        // whichever parser the field last held.
                        parser = SAXParserFactory.newInstance().newSAXParser();
                        InputStream stream = new FileInputStream(new File(
                                getXml(sendfail.get(i))));
                        parser.parse(stream, parseXml);
                        // Only the first entry from the handler is used. An empty list throws
                        // here, and the catch moves on to the next directory.
                        FeedbackOutboxBean feedbean = parseXml.getList().get(0);
                        problemcontent = feedbean.getProblem();
                        email = feedbean.getEmail();
                        if (problemcontent == null) {
                            problemcontent = "";
                        }
                        if (email == null) {
                            email = "";
                        }
                        // Returns immediately; the upload runs on its own thread and closes its
                        // own zip stream.
                        getupload(sendfail.get(i),
                                getXml(sendfail.get(i)), problemcontent, email);
                        // This stream belongs to the main thread's parse only. The upload opens
                        // the zip separately, so closing this stream cannot disturb it.
                        parser.reset();
                        stream.close();
                    }
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (parser != null) {
                        parser.reset();
                    }
                }
            }
        }

        // START_NOT_STICKY: if the process is killed, the service is not restarted without a new
        // start request, and the next start reads the failed list again.
        return START_NOT_STICKY;
    }

    public void getupload(final String path, final String xmlpath,
            final String problem, final String email) {
        // This path is worked out on the caller's thread and is the same path getFailZip wrote
        // this directory's archive to.
        final String uploaddatepath = FeedbackFilePath.getServiceZipPath(this,
                path);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives this worker thread a Looper, which Android calls that create a Handler on
                // the current thread need. loop() is never called, so no messages are handled.
                Looper.prepare(); 
                FTPUtil myFtp = new FTPUtil();
                UploadStatus status;
                // This report's own stream and hash file: the uploads of several reports run at once.
                InputStream file = null;
                String GenerateDonePath = FeedbackFilePath
                        .getServicehashcodePath(
                                FeedbackWaitSendService.this, path);
                try {
                    File f = new File(uploaddatepath);
                    // Opening the zip first means a missing archive throws FileNotFoundException
                    // before any connection is made. The finally block still runs.
                    file = new FileInputStream(f);
                    
                    boolean serverConnected = collectutils.connectServer(myFtp);
                    if (!serverConnected) {
                        // Returning here still runs the finally block, which deletes the zip and
                        // hash file and disconnects. The XML and directory stay as they are.
                        return;
                    }
                    String strZipFileName = generateUploadFileName();
                    status = myFtp.upload(uploaddatepath, strZipFileName);

                    // The .done upload runs only after the zip succeeds. Its result replaces
                    // status, so both uploads must succeed. An exception in this block counts
                    // as a failed upload.
                    if (status == UploadStatus.Upload_New_File_Success) {
                        try{
                            // The zip's SHA-1 is written as text to a file for this directory, and
                            // that file is uploaded under the zip's name with ".zip" (4
                            // characters) replaced by ".done". For example, /<id>_<timestamp>.zip
                            // becomes /<id>_<timestamp>.done.
                            String hashcode = SHA1Util.getFileSha1(uploaddatepath);
                            FileWriter fr = new FileWriter(GenerateDonePath);
                            fr.write(hashcode);
                            fr.close();
                            status = myFtp.upload(GenerateDonePath,
                                    strZipFileName.substring(0,strZipFileName.length() - 4) + ".done");
                        }catch (Exception e) {
                            status = UploadStatus.Upload_New_File_Failed;
                        }
                        
                    }

                    if (status == UploadStatus.Upload_New_File_Success) {
                        // The XML is written again with FEEDBACK_FLAG through the six-argument
                        // generator. The directory is renamed or cleared only if that write
                        // succeeds.
                        File xmlfile = new File(xmlpath);
                        if (xmlfile != null) {
                            xmlfile.delete();
                        }
                        if (collectutils.generateDeviceInfoXml(
                                xmlpath,
                                "0",
                                "0",
                                problem,
                                email,
                                CollectFeedbackUtils.FEEDBACK_FLAG)) {

                            File renamefile = new File(path);
                            // This is the key and the checked value (1) that the settings screen
                            // stores.
                            if (SharedPreferenceUtil.readInt(
                                    FeedbackWaitSendService.this, "savefeedback") == 1) {
                                // The last 18 characters of the path are dropped, then "send" and
                                // the directory name minus its first 4 characters are added. A
                                // last segment "abcd" plus 14 characters becomes "send" plus the
                                // same 14, so this relies on an 18-character last segment.
                                renamefile.renameTo(new File(path.substring(0,
                                        path.length() - 18)
                                        + "send"
                                        + renamefile.getName().substring(4)));
                            } else {
                                // The listed report files are deleted first; File.delete on a
                                // directory succeeds only once the directory is empty.
                                List<String> saveFeedreport = bean
                                        .getSaveFeedbackReport(path);
                                for (int i = 0; i < saveFeedreport.size(); i++) {
                                    new File(saveFeedreport.get(i)).delete();
                                }
                                renamefile.delete();
                            }
                        }

                    } else {
                        File xmlfile = new File(xmlpath);
                        if (xmlfile != null) {
                            xmlfile.delete();
                        }

                        // After a failed upload, the XML is written again through the send-fail
                        // generator. Its result is not acted on.
                        if (!collectutils.sendfailgenerateDeviceInfoXml(
                                xmlpath,
                                "0",
                                "0",
                                problem,
                                email,
                                CollectFeedbackUtils.FEEDBACK_FLAG)) {

                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The zip and hash file are removed on every path, whether the upload
                    // succeeded, failed, threw or found no connection. getFailZip builds the zip
                    // again on the next start.
                    File zipfile = new File(uploaddatepath);
                    if (zipfile != null) {
                        zipfile.delete();
                    }
                    File hashcodefile = new File(GenerateDonePath);
                    if (hashcodefile != null) {
                        hashcodefile.delete();
                    }
                    try {
                        // disconnect is called even when connectServer failed. Any exception from
                        // it or from close is only logged.
                        myFtp.disconnect();
                        if (file != null) {
                            file.close();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Builds "/<deviceId>_<yyyyMMddHHmmss>.zip". Fifteen zeros stand in for a missing device ID.
     * Removing the dashes leaves a 14-digit timestamp; a name waits for a second no earlier name
     * had, so the uploads running at once never share one.
     */
    public String generateUploadFileName() {
        TelephonyManager tm;
        String tmdevice;

        tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm.getDeviceId() == null) {
            tmdevice = "000000000000000";
        } else {
            tmdevice = "" + tm.getDeviceId();
        }
        long second;
        // The lock is the class object, so every thread and service instance waits on the same
        // lastUploadSecond. An interrupt is swallowed and the 100 ms polling goes on.
        synchronized (FeedbackWaitSendService.class) {
            while ((second = System.currentTimeMillis() / 1000) <= lastUploadSecond) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
            lastUploadSecond = second;
        }
        // A new SimpleDateFormat is made on each call because the class is not thread-safe, and
        // several upload threads call this method. The default time zone is used.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        Date date = new Date(second * 1000);
        String timestamp = format.format(date).replace("-", "");
        return "/" + tmdevice + "_" + timestamp + ".zip";
    }

    /**
     * Returns the first entry whose path ends in "xml", in the order listFiles gives, which is not
     * guaranteed. It returns "" when nothing matches or the path cannot be listed.
     */
    public String getXml(String dirpath) {
        String strReturn = "";
        File file = new File(dirpath);
        File[] files = file.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                String strPath = files[i].getPath();
                // Only the last three characters are compared, with no dot. Callers check for
                // ".xml" themselves.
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

    /**
     * Returns the entry names. A path that is not a listable directory, or an empty directory,
     * gives an empty array.
     */
    public String[] getFailFileName(String path) {
        File file = new File(path);
        String[] filesname;
        File[] files = file.listFiles();

        if (files == null) {
            filesname = new String[0];
        } else {
            filesname = new String[files.length];
            if (files.length == 0) {
                return filesname;
            } else {
                for (int i = 0; i < files.length; i++) {
                    filesname[i] = files[i].getName();
                }
            }
        }
        return filesname;
    }

    /**
     * Each named file goes into one flat archive under its bare name at the service zip path. An
     * IOException on any entry ends the whole archive and is only logged.
     */
    public void getFailZip(String[] filesname, String path) {
        String uploaddatepath = FeedbackFilePath.getServiceZipPath(this, path);
        File filezip = new File(uploaddatepath);
        try {
            if (filezip.exists()) {
                filezip.delete();
            }
            FileOutputStream fos = new FileOutputStream(uploaddatepath);

            ZipOutputStream zos = new ZipOutputStream(fos);
            for (int i = 0; i < filesname.length; i++) {
                ZipEntry ze = new ZipEntry(filesname[i]);
                zos.putNextEntry(ze);
                File entryFile = new File(path + "/" + filesname[i]);
                InputStream is = new FileInputStream(entryFile);
                int len = 0;
                byte[] buffer = new byte[1024];
                // The file is copied in 1024-byte chunks until read returns -1.
                while ((len = is.read(buffer)) != -1) {
                    zos.write(buffer, 0, len);
                }
                zos.flush();
                zos.closeEntry();
                is.close();
            }
            // Closing the ZipOutputStream writes the archive's central directory. Without that
            // step the zip cannot be read.
            zos.close();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any parse or I/O failure is logged, and an empty FeedbackXMLContent is returned instead of
     * null.
     */
    private FeedbackXMLContent readXML(String xmlpath) {
        FeedbackXMLContent content = new FeedbackXMLContent();
        try {
            InputStream inputStream = new FileInputStream(new File(xmlpath));
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder builder;
            builder = factory.newDocumentBuilder();
            Document document = builder.parse(inputStream);
            Element root = document.getDocumentElement();
            content = parse(root);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Only direct children of the root are read, and tag names are matched exactly. If a tag
     * appears twice, the later text overwrites the earlier one. Text and whitespace nodes, named
     * "#text", match nothing.
     */
    private FeedbackXMLContent parse(Element element) {
        FeedbackXMLContent content = new FeedbackXMLContent();
        NodeList nodelist = element.getChildNodes();
        int size = nodelist.getLength();
        for (int i = 0; i < size; i++) {
            Node childNode = nodelist.item(i);
            String tagName = childNode.getNodeName();
            if (tagName.equals("imei")) {
                // getTextContent joins the text of all descendants, so a nested element's text is
                // flattened into one string.
                content.setImei(childNode.getTextContent());
            }
            if (tagName.equals("com_ref")) {
                content.setCom_ref(childNode.getTextContent());
            }
            if (tagName.equals("hwts")) {
                content.setHwts(childNode.getTextContent());
            }
            if (tagName.equals("swts")) {
                content.setSwts(childNode.getTextContent());
            }
            if (tagName.equals("type")) {
                content.setType(childNode.getTextContent());
            }
            if (tagName.equals("date")) {
                content.setDate(childNode.getTextContent());
            }
            if (tagName.equals("phone_nb")) {
                content.setPhone_nb(childNode.getTextContent());
            }
            if (tagName.equals("problem_des")) {
                content.setProblem_des(childNode.getTextContent());
            }
            if (tagName.equals("email")) {
                content.setEmail(childNode.getTextContent());
            }
            if (tagName.equals("feedback_type")) {
                content.setFeedback_type(childNode.getTextContent());
            }
            if (tagName.equals("model")) {
                content.setModel(childNode.getTextContent());
            }
            if (tagName.equals("crash_type")) {
                content.setCrash_type(childNode.getTextContent());
            }
            if (tagName.equals("charge_period")) {
                content.setCharge_period(childNode.getTextContent());
            }
            if (tagName.equals("simcard_num")) {
                content.setSimcard_num(childNode.getTextContent());
            }
            if (tagName.equals("pts")) {
                content.setPts(childNode.getTextContent());
            }
            if (tagName.equals("pth")) {
                content.setPth(childNode.getTextContent());
            }
            // The XML tag "appversion" fills the App_version property; every other tag sets the
            // property of the same spelling.
            if (tagName.equals("appversion")) {
                content.setApp_version(childNode.getTextContent());
            }
        }
        return content;
    }
}
