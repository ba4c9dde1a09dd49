/*
 * Runs the game's start path end to end against a local country lookup server. The server's
 * address is set as the system property the lookup controller reads, then Robolectric builds the
 * launcher activity. The test then registers a callback for every
 * AgeVerificationCallbackIdentifier, starts a terms session and pumps the main looper until the
 * download-finished event arrives. Next it reads the terms texts, opens the terms screen from the
 * intent the game started, and fetches the advertising id. Last, it prints every message logged
 * under the tag "Unity", and the server is stopped on every path.
 */
package example;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.fenvelio.immersivemode.ImmersiveActivity;
import com.velteno.libterms.Terms;
import com.velteno.libterms.http.REST.Restlet.MaxmindRestletServiceController;
import com.velteno.libterms.ui.TermsActivity;
import com.velteno.libterms.ui.TermsObservable;
import com.velteno.termsunityplugin.AgeVerificationCallbackIdentifier;
import com.velteno.termsunityplugin.TermsUnity;
import com.zenbevio.plunge.adsidplugin.AdsId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.maxmind.CountryLookupServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (mvn test -Pexample): plays the host's part. Robolectric stands in for the device and
 * starts the game's launcher activity; then this makes the calls Unity's scripts make and prints
 * what Unity receives. The country lookup is the stand-in on 127.0.0.1 with stubs/maxmind's table.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStartExample {

    @Test
    public void startTheGame() throws Exception {
        CountryLookupServer lookup = new CountryLookupServer(new File("stubs/maxmind/countries.txt"));
        // This must be set before the session starts, because the controller reads the property at
        // each download.
        System.setProperty(MaxmindRestletServiceController.URL_PROPERTY, lookup.start(0));
        try {
            // setup() takes the activity through create, start, resume and becoming visible, as a
            // launch on a device would.
            final ImmersiveActivity game = Robolectric.buildActivity(ImmersiveActivity.class).setup().get();
            System.out.println("== Game started: " + game.getClass().getSimpleName() + ", system UI flags 0x"
                    + Integer.toHexString(game.getWindow().getDecorView().getSystemUiVisibility()));

            TermsUnity terms = new TermsUnity(game);
            // Each identifier is registered under its ordinal, with the object "TermsManager" and
            // a method name of "On" followed by the constant's name.
            for (AgeVerificationCallbackIdentifier id : AgeVerificationCallbackIdentifier.values()) {
                terms.registerForTermsNotification(id.ordinal(), "TermsManager", "On" + id.name());
            }
            // An atomic flag makes the observer's write visible to the waiting loop below,
            // whichever thread the observer runs on.
            final AtomicBoolean downloaded = new AtomicBoolean();
            TermsObservable.getInstance().addObserver(new Observer() {
                @Override
                public void update(Observable observable, Object event) {
                    if (event == TermsObservable.Events.TERMS_DOWNLOAD_FINISHED) {
                        downloaded.set(true);
                    }
                }
            });
            // The compliance level goes over as an index, so AGE_SENSITIVE travels as 1 by the
            // enum's order.
            terms.initialiseTermsSessionOnUIThread(false, false,
                    Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE.ordinal(), false, null);
            // This waits at most 1000 rounds of 10 ms, about ten seconds. Each idle runs tasks
            // posted to the main looper, which is where the download result is delivered. If the
            // flag never flips, the test goes on regardless.
            for (int wait = 0; wait < 1000 && !downloaded.get(); wait++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            System.out.println("== " + terms.textForPrivacyPolicyButton() + ": " + terms.urlForPrivacyPolicy()
                    + ", GAPP advisory required: " + terms.isGAPPAdvisoryRequired());

            terms.showTermsUIOnUIThread();
            // Robolectric records the started intent but does not launch it, so the terms activity
            // is built from that intent on the next line.
            Intent shown = shadowOf(game).getNextStartedActivity();
            TermsActivity screen = Robolectric.buildActivity(TermsActivity.class, shown).setup().get();
            // The label is found by resource name at run time rather than through a generated id
            // constant.
            TextView label = screen.findViewById(screen.getResources().getIdentifier("velteno_iAcceptLabel", "id", screen.getPackageName()));
            System.out.println("== Terms screen: " + label.getText());

            PackageInfo playServices = new PackageInfo();
            playServices.packageName = "com.google.android.gms";
            // Registering the package makes the shadow package manager report it as installed.
            shadowOf(game.getPackageManager()).installPackage(playServices);
            // The lookup runs on its own thread; get() blocks until it returns and rethrows any
            // failure wrapped in an ExecutionException.
            String advertisingId = Executors.newSingleThreadExecutor().submit(new Callable<String>() {
                @Override
                public String call() {
                    return new AdsId().getIdThread(game);
                }
            }).get();
            System.out.println("== Advertising id: " + advertisingId);

            System.out.println("== Unity received:");
            // ShadowLog keeps what was logged through android.util.Log, in order, so these are the
            // callbacks that were sent.
            for (ShadowLog.LogItem message : ShadowLog.getLogsForTag("Unity")) {
                System.out.println("   " + message.msg);
            }
        } finally {
            lookup.stop();
        }
    }
}
