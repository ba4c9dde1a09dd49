/*
 * Asks the lookup service for this device's country as JSON and reads country.iso_code.
 * MaxmindResult turns that code into a terms configuration, returned in a
 * TermsConfigurationDownloadResult. The second argument of each result says whether a retry may
 * help: true for a 5xx status, an empty body or an I/O error, and false for any other non-200
 * status, an unreadable answer or a success.
 */
package com.velteno.libterms.http.REST.Restlet;

import com.velteno.libterms.http.REST.TermsConfigurationRESTService;
import com.velteno.libterms.http.TermsConfigurationDownloadResult;
import com.velteno.libterms.model.MaxmindResult;
import com.velteno.libterms.utils.TermsLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Looks up the country of this device's address with a Maxmind GeoIP2-style country service and
 * turns it into a terms configuration.
 */
public final class MaxmindRestletServiceController implements TermsConfigurationRESTService {

    /**
     * System property holding the lookup URL, read at each call.
     */
    public static final String URL_PROPERTY = "terms.countryLookupUrl";
    private static final String DEFAULT_URL = "https://geoip.maxmind.com/geoip/v2.1/country/me";
    private static final int TIMEOUT_MILLIS = 10000;
    private static final String logTag = "MaxmindRestletServiceController";

    /**
     * No answer, a server error or an I/O error may pass, so they are recoverable; any other
     * failure is not.
     */
    @Override
    public TermsConfigurationDownloadResult downloadConfiguration() {
        HttpURLConnection connection = null;
        try {
            // The property is read at each call, so a change takes effect on the next download.
            // The default URL is used only when the property is unset.
            connection = (HttpURLConnection) new URL(System.getProperty(URL_PROPERTY, DEFAULT_URL)).openConnection();
            // A connect or read that takes over 10 s throws SocketTimeoutException, an
            // IOException, which counts as recoverable.
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestProperty("Accept", "application/json");
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                TermsLog.w(logTag, "Country lookup answered " + status);
                // For example, 503 gives a recoverable result and 404 does not.
                return new TermsConfigurationDownloadResult(null, status >= 500);
            }
            String body = read(connection.getInputStream());
            // A body of only whitespace counts as empty.
            if (body.trim().isEmpty()) {
                TermsLog.w(logTag, "Country lookup gave no answer");
                return new TermsConfigurationDownloadResult(null, true);
            }
            // A missing "country" object or "iso_code" field throws JSONException, which counts as
            // not recoverable.
            String country = new JSONObject(body).getJSONObject("country").getString("iso_code");
            return new TermsConfigurationDownloadResult(new MaxmindResult().asTermsConfigFromCountry(country), false);
        } catch (IOException e) {
            TermsLog.w(logTag, "Country lookup failed: " + e);
            return new TermsConfigurationDownloadResult(null, true);
        } catch (JSONException e) {
            TermsLog.w(logTag, "Country lookup answer unreadable: " + e);
            return new TermsConfigurationDownloadResult(null, false);
        } finally {
            // The connection is released on every path, whether the call returned or threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Reads until read() returns -1 at the end of the stream, then decodes the whole body as
        // UTF-8.
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
