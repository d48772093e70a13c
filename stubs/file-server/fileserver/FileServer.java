// Stand-in for the app's file server, https://files.example/physics-12/<name>?dl=1, which can't be
// had here. It is compiled for the tests only: an HTTPS server on this machine (port 443) that
// serves the files of the folder it is given under /physics-12/<name>, ignoring the query, and
// answers 404 for a file it doesn't have. A test can make it drop the connection partway through
// one file's body, as a network that drops would. Its key is the keytool key that
// build-android.sh makes, named by the system property file.server.keystore; the host name
// reaches it through the JVM's hosts file (see pom.xml and README.md).
package fileserver;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class FileServer {
    private static final String PATH = "/physics-12/";
    private static final char[] PASSWORD = "changeit".toCharArray();
    private final SSLContext sslContext;
    private final HttpsServer server;
    private final Map<String, Integer> drops = new ConcurrentHashMap<>();

    public FileServer(File folder) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("file.server.keystore"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keys.getKeyManagers(), trust.getTrustManagers(), null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        // A client may hold one connection open while it opens a second one.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext(PATH, exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath().substring(PATH.length()));
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                Integer drop = drops.remove(file.getName());
                if (drop != null) {
                    // Without a length the body goes out in chunks; failing the exchange closes
                    // the connection before the last chunk.
                    exchange.sendResponseHeaders(200, 0);
                    exchange.getResponseBody().write(body, 0, drop);
                    exchange.getResponseBody().flush();
                    throw new IOException("Connection dropped");
                }
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    /** The next request for the named file gets only its first bytes before the connection drops. */
    public void dropOnceAfter(String name, int bytes) {
        drops.put(name, bytes);
    }

    /** A socket factory for clients that trusts this server's certificate. */
    public SSLSocketFactory trustingSocketFactory() {
        return sslContext.getSocketFactory();
    }

    public void stop() {
        server.stop(0);
    }
}
