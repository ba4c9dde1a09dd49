/*
 * Stands in for both the session listener and the download controller. Each listener callback
 * appends a short tag to calls, in the order the session makes the calls.
 * downloadTermsConfiguration only counts requests and never answers its listener.
 */
package testsupport;

import com.velteno.libterms.TermsListener;
import com.velteno.libterms.http.TermsConfigurationDownloadController;
import com.velteno.libterms.http.TermsConfigurationRequestParameters;
import com.velteno.libterms.model.TermsConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Records what a Terms session tells its listener, and the downloads it asks a controller for.
 */
public final class Recorder implements TermsListener, TermsConfigurationDownloadController {

    public final List<String> calls = new ArrayList<String>();
    /**
     * Counts downloadTermsConfiguration calls, so a test can compare it before and after to see
     * whether a session asked for a download.
     */
    public int downloads;

    @Override
    public void ageVerificationCriteriaMet() {
        calls.add("met");
    }

    @Override
    public void ageVerificationCriteriaNotMet() {
        calls.add("notMet");
    }

    @Override
    public void ageVerificationPendingDialogDisplay() {
        calls.add("pending");
    }

    @Override
    public void countryIsRealNameSensitive() {
        calls.add("realName");
    }

    @Override
    public void countryRequiresImpressum() {
        calls.add("impressum");
    }

    @Override
    public void gappAdvisoryPendingDialogDisplay() {
        calls.add("gapp");
    }

    @Override
    public void downloadTermsConfiguration(TermsConfigurationRequestParameters parameters, TermsConfigControllerListener listener) {
        downloads++;
    }

    /**
     * There is never a current config, so a session asking this controller always gets null.
     */
    @Override
    public TermsConfig getCurrentTermsConfig() {
        return null;
    }
}
