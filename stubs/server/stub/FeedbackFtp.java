/*
 * Stand-in for the feedback FTP server (sw-pkg[1-4].vendor-feedback.example:21): not part of the app.
 * Apache FtpServer on the address stubs/hosts gives those hosts, with the one user and password the
 * app sends; uploads land in dir(). Tests and the run command start it.
 */
package stub;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public final class FeedbackFtp {
    public static final String HOST = "sw-pkg.vendor-feedback.example";
    public static final String USER = "<ftp-username>";
    public static final String PASSWORD = "<ftp-password>";
    /* The running server, JVM-wide (Robolectric loads this class once per sandbox); its stop action. */
    private static final String KEY = "stub.feedbackftp";

    private FeedbackFtp() {
    }

    /** Where uploaded files land. */
    public static File dir() {
        return new File(System.getProperty("stub.feedbackftp.dir", "target/ftp-feedback")).getAbsoluteFile();
    }

    public static synchronized void start() throws IOException {
        if (System.getProperties().get(KEY) != null) {
            return;
        }
        dir().mkdirs();
        try {
            FtpServerFactory factory = new FtpServerFactory();
            ListenerFactory listener = new ListenerFactory();
            listener.setServerAddress(InetAddress.getByName(HOST).getHostAddress());
            listener.setPort(21);
            factory.addListener("default", listener.createListener());
            PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
            users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
            UserManager manager = users.createUserManager();
            BaseUser user = new BaseUser();
            user.setName(USER);
            user.setPassword(PASSWORD);
            user.setHomeDirectory(dir().getPath());
            List<Authority> authorities = new ArrayList<Authority>();
            authorities.add(new WritePermission());
            user.setAuthorities(authorities);
            manager.save(user);
            factory.setUserManager(manager);
            final FtpServer server = factory.createServer();
            server.start();
            Runnable stop = new Runnable() {
                @Override
                public void run() {
                    server.stop();
                }
            };
            System.getProperties().put(KEY, stop);
        } catch (FtpException e) {
            throw new IOException(e);
        }
    }

    /** Stops the server (the app then finds nobody on port 21). */
    public static synchronized void stop() {
        Object stop = System.getProperties().remove(KEY);
        if (stop != null) {
            ((Runnable) stop).run();
        }
    }
}
