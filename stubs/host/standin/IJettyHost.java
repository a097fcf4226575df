package standin;

import android.app.Application;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mortbay.fileop.MediaFileScanner;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.webapp.WebAppContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Stand-in for the i-jetty host on the phone, run under Robolectric (the phone): points the
 * external storage at the sdcard folder, registers the media store stand-in and scans the images
 * already on the sdcard into it, then deploys src/main/webapp in Jetty 6 with the phone's
 * ContentResolver and Context as the servlet context attributes that i-jetty sets.
 * Settings: host.sdcard (a folder named sdcard, default target/sdcard), host.port (default 8080).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IJettyHost {

    public static final File SDCARD = new File(System.getProperty("host.sdcard", "target/sdcard")).getAbsoluteFile();

    public static Server start(int port) throws Exception {
        SDCARD.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Application phone = RuntimeEnvironment.getApplication();
        for (File file : FileUtils.listFiles(SDCARD, null, true)) {
            MediaFileScanner.sanning(file, phone);
        }
        WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
        webapp.setAttribute("org.mortbay.ijetty.contentResolver", phone.getContentResolver());
        webapp.setAttribute("org.mortbay.ijetty.context", phone);
        Server server = new Server(port);
        server.setHandler(webapp);
        server.start();
        return server;
    }

    @Test
    public void serve() throws Exception {
        Server server = start(Integer.getInteger("host.port", 8080));
        System.out.println("Serving http://localhost:" + server.getConnectors()[0].getLocalPort() + "/ on sdcard " + SDCARD);
        server.join();
    }
}
