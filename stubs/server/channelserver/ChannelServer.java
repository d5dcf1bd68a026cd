/*
 * Stand-in for the channel-list server behind Player's fixed https URL, which can't be reached
 * here (see README.md). It serves stubs/channels.json (or a given file) over plain HTTP on
 * 127.0.0.1 and a free port, and points that URL's host at itself through the system property
 * "stub.host." + host, which the https handler installed here reads for every connection; any
 * other https host fails.
 */
package channelserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ChannelServer {

    public static final String HOST = "misc.org.example";
    public static final String CHANNELS = "stubs/channels.json";

    private final HttpServer server;

    public ChannelServer() throws IOException {
        this(CHANNELS);
    }

    public ChannelServer(String channels) throws IOException {
        final byte[] body = Files.readAllBytes(Paths.get(channels));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/channels.json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        System.setProperty("stub.host." + HOST, "127.0.0.1:" + server.getAddress().getPort());
        installHttpsHandler();
    }

    public void stop() {
        server.stop(0);
    }

    private static void installHttpsHandler() {
        try {
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    if (!protocol.equals("https")) {
                        return null;
                    }
                    return new URLStreamHandler() {
                        @Override
                        protected URLConnection openConnection(URL url) throws IOException {
                            String address = System.getProperty("stub.host." + url.getHost());
                            if (address == null) {
                                throw new UnknownHostException(url.getHost());
                            }
                            return new URL("http://" + address + url.getFile()).openConnection();
                        }
                    };
                }
            });
        } catch (Error alreadySet) {
            // The factory can be set once per JVM; the one already set reads the same property.
        }
    }
}
