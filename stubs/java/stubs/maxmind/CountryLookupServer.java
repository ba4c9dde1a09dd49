package stubs.maxmind;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the Maxmind GeoIP2 country web service, on 127.0.0.1. It answers every GET with the
 * country of the caller's own address, found in a table file of "address/prefix-length ISO-code"
 * lines (# starts a comment; stubs/maxmind/countries.txt is the default). The file is read at each
 * request. An address not in the table gets a 404 with an error JSON.
 */
public final class CountryLookupServer {

    private final File table;
    private HttpServer server;

    public CountryLookupServer(File table) {
        this.table = table;
    }

    /**
     * Starts on the given port (0 picks a free one).
     *
     * @return the lookup URL, for the property MaxmindRestletServiceController reads.
     */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/geoip/v2.1/country/me";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String address = exchange.getRemoteAddress().getAddress().getHostAddress();
        String country = countryOf(exchange.getRemoteAddress().getAddress());
        int status = country != null ? 200 : 404;
        String body = country != null
                ? "{\"country\":{\"iso_code\":\"" + country + "\"},\"traits\":{\"ip_address\":\"" + address + "\"}}"
                : "{\"code\":\"IP_ADDRESS_NOT_FOUND\",\"error\":\"The address " + address + " is not in the database.\"}";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String countryOf(InetAddress caller) throws IOException {
        long address = toLong(caller.getAddress());
        for (String line : Files.readAllLines(table.toPath(), StandardCharsets.UTF_8)) {
            String entry = line.replaceAll("#.*", "").trim();
            if (entry.isEmpty()) {
                continue;
            }
            String[] parts = entry.split("\\s+");
            String[] range = parts[0].split("/");
            byte[] network = InetAddress.getByName(range[0]).getAddress();
            int prefix = range.length > 1 ? Integer.parseInt(range[1]) : network.length * 8;
            if (network.length == caller.getAddress().length
                    && (toLong(network) >>> (network.length * 8 - prefix)) == (address >>> (network.length * 8 - prefix))) {
                return parts[1];
            }
        }
        return null;
    }

    private static long toLong(byte[] bytes) {
        long value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }
}
