// Stand-in for the game's gate server, https://gate.game.example/h5json.php (it can't be had here).
// It serves, on 127.0.0.1:443, the config of each resid and type that gate/h5json.properties holds,
// with the default SSLContext: the JVM's javax.net.ssl.keyStore settings name the key store.
package gate;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.SSLContext;

public class GateServer {

    private final Properties configs = new Properties();

    private final HttpsServer server;

    public GateServer() throws Exception {
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/gate/h5json.properties"))) {
            configs.load(reader);
        }
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/h5json.php", this::answer);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String config = configs.getProperty(query.get("resid") + "." + query.get("type"));
        int status = config == null ? 404 : 200;
        byte[] body = (config == null ? "{\"error\":\"unknown resid or type\"}" : config)
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
