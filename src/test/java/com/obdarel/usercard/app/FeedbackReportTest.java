/*
 * Checks the feedback outbox round trip. report() writes a report XML with CollectFeedbackUtils
 * into an outbox subdirectory, sometimes beside a picture. The tests read it back either by
 * parsing it with FeedbackOutboxSax or by listing the outbox through FeedbackOutboxBean. The send
 * or fail prefix of the directory must match the writer method chosen, since a failed report's
 * date is expected to be 11 characters long and a sent one's 10.
 */
package com.obdarel.usercard.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obdarel.usercard.feedback.FeedbackDevice;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The report XML the writer makes, the SAX reader of the outbox, and the outbox bean's lists. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackReportTest {
    private Application app;
    private File outbox;

    @Before
    public void setUp() throws Exception {
        // FeedbackDevice.setUp prepares the application that the writer and the readers need, and
        // the outbox path is read only after it.
        app = FeedbackDevice.setUp();
        outbox = new File(FeedbackFilePath.getPhoneOutboxpath());
    }

    /**
     * Writes one report into outbox/dir under a fixed timestamp file name and returns the XML
     * file; failed picks the sendfail writer, and picture adds an empty .jpg with the same name.
     */
    private File report(String dir, String problem, boolean failed, boolean picture) throws Exception {
        File d = new File(outbox, dir);
        d.mkdirs();
        File xml = new File(d, "20240101100000.xml");
        CollectFeedbackUtils utils = new CollectFeedbackUtils(app);
        // Both writers report success with true, and the mail address holds an ampersand so that
        // escaping is exercised there as well.
        assertTrue(failed ? utils.sendfailgenerateDeviceInfoXml(xml.getPath(), "0", "0", problem, "a&b@example.com", 1)
                : utils.generateDeviceInfoXml(xml.getPath(), "0", "0", problem, "a&b@example.com", 1));
        if (picture) {
            new File(d, "20240101100000.jpg").createNewFile();
        }
        return xml;
    }

    private static FeedbackOutboxBean read(SAXParser parser, FeedbackOutboxSax sax, byte[] xml) throws Exception {
        // The handler collects one bean per report, so a document with one report must give
        // exactly one bean.
        parser.parse(new ByteArrayInputStream(xml), sax);
        assertEquals(1, sax.getList().size());
        return sax.getList().get(0);
    }

    @Test
    public void writerMakesXmlTheSaxReaderReadsBack() throws Exception {
        File sent = report("send20240101100000", "Screen <flickers> & dims", false, true);
        String text = new String(Files.readAllBytes(sent.toPath()), StandardCharsets.UTF_8);
        // The angle brackets and ampersand in the problem text must be written as entities, and
        // the parser must return the original text.
        assertTrue(text, text.startsWith("<?xml") && text.contains("<feedback_type>1</feedback_type>")
                && text.contains("<problem_des>Screen &lt;flickers&gt; &amp; dims</problem_des>"));

        SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
        FeedbackOutboxSax sax = new FeedbackOutboxSax(app);
        FeedbackOutboxBean bean = read(parser, sax, Files.readAllBytes(sent.toPath()));
        assertEquals("Screen <flickers> & dims", bean.getProblem());
        assertEquals("a&b@example.com", bean.getEmail());
        assertEquals(10, bean.getSenddate().length());
        // one reader, a second document: a fresh list, and a failed report's date has 11 characters
        File failed = report("fail20240102100000", "No sound", true, false);
        bean = read(parser, sax, Files.readAllBytes(failed.toPath()));
        assertEquals("No sound", bean.getProblem());
        assertEquals(11, bean.getSenddate().length());
    }

    @Test
    public void outboxBeanListsReportsFailuresProblemsAndPictures() throws Exception {
        report("send20240101100000", "Screen flickers", false, true);
        report("fail20240102100000", "No sound", true, false);
        // A bare directory with neither a prefix nor a report is made so that it can be shown not
        // to be listed.
        new File(outbox, "20240103100000").mkdirs();
        FeedbackOutboxBean bean = new FeedbackOutboxBean(app);
        List<String> dirs = bean.getOutboxDirs();
        // Only two of the three directories are listed, and their order is not fixed, so positions
        // below are found through indexOf.
        assertEquals(2, dirs.size());
        assertEquals(Arrays.asList(new File(outbox, "fail20240102100000").getPath()), bean.getSendfailArray());
        List<String> problems = Arrays.asList(bean.getoutboxproblem());
        String[] images = bean.getoutboxImage();
        int sent = dirs.indexOf(new File(outbox, "send20240101100000").getPath());
        assertEquals("Screen flickers", problems.get(sent));
        // With two entries the failed report sits at the other index, 1 - sent.
        assertEquals("No sound", problems.get(1 - sent));
        assertTrue(images[sent].endsWith(".jpg"));
        // A report without a picture gets an empty string, not null, in the image array.
        assertEquals("", images[1 - sent]);
        assertEquals(11, bean.getoutboxdate()[1 - sent].length());
    }
}
