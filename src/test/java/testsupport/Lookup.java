package testsupport;

import android.content.Context;
import android.os.Looper;

import com.velteno.libterms.config.SharedData;
import com.velteno.libterms.http.REST.Restlet.MaxmindRestletServiceController;
import com.velteno.libterms.model.TermsConfig;
import com.velteno.libterms.ui.TermsObservable;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import stubs.maxmind.CountryLookupServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The country lookup as the terms library meets it: the stand-in server on 127.0.0.1, or nothing
 * listening, and a watch on the outcome of a download.
 */
public final class Lookup implements Observer {

    private static CountryLookupServer server;

    private Boolean successful;

    /**
     * Whether a CONFIG_DOWNLOAD_RESTARTED was seen.
     */
    public boolean restarted;

    private Lookup() {
        TermsObservable.getInstance().addObserver(this);
    }

    /**
     * Starts the stand-in, in place of any running one, with a table that places every caller in
     * the country.
     */
    public static void answering(String country) throws IOException {
        serving("0.0.0.0/0 " + country);
    }

    /**
     * Starts the stand-in, in place of any running one, with the given address table.
     */
    public static void serving(String table) throws IOException {
        stop();
        File tableFile = File.createTempFile("countries", ".txt");
        tableFile.deleteOnExit();
        Files.write(tableFile.toPath(), (table + "\n").getBytes(StandardCharsets.UTF_8));
        server = new CountryLookupServer(tableFile);
        System.setProperty(MaxmindRestletServiceController.URL_PROPERTY, server.start(0));
    }

    /**
     * Stops the stand-in and points the lookup at a port where nothing listens.
     */
    public static void down() throws IOException {
        stop();
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        System.setProperty(MaxmindRestletServiceController.URL_PROPERTY, "http://127.0.0.1:" + socket.getLocalPort() + "/");
    }

    /**
     * Stops the stand-in, if one runs.
     */
    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * Stores a config checked just now, so a session starts without a download.
     */
    public static void stored(Context context, TermsConfig config) {
        SharedData sharedData = new SharedData(context);
        sharedData.loadStoredConfig();
        sharedData.setLastTermsConfig(config);
        sharedData.setDateLastCheckedDate(new Date());
        sharedData.saveStoredConfig();
    }

    /**
     * Start watching before the call that downloads.
     */
    public static Lookup watch() {
        return new Lookup();
    }

    @Override
    public synchronized void update(Observable observable, Object event) {
        restarted |= event == TermsObservable.Events.CONFIG_DOWNLOAD_RESTARTED;
        if (event == TermsObservable.Events.TERMS_DOWNLOAD_FINISHED) {
            successful = ((TermsObservable) observable).downloadWasSuccessful();
        }
    }

    /**
     * Runs the main looper until the download has finished.
     *
     * @return whether it was successful.
     */
    public boolean finished() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (result() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        TermsObservable.getInstance().deleteObserver(this);
        if (result() == null) {
            throw new AssertionError("no download finished");
        }
        return result();
    }

    private synchronized Boolean result() {
        return successful;
    }
}
