package ossserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Aliyun OSS service, which can't be had here: an HTTP server on 127.0.0.1 that
 * keeps each object put into it (PUT /bucket/key, path style, as the SDK sends for an IP
 * endpoint) and answers as OSS does, with the object's MD5 as ETag. Credentials are not checked.
 */
public class OssServer implements HttpHandler {
    private final HttpServer server;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<String, byte[]>();

    public OssServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public byte[] get(String bucket, String key) {
        return objects.get(bucket + "/" + key);
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // Only PUT is served: a GET, HEAD or DELETE gets 405 with no body, where OSS would return
        // or remove the object.
        if (!"PUT".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        // A Content-MD5 header, which OSS checks against the body, is ignored here.
        objects.put(exchange.getRequestURI().getPath().substring(1), body);
        try {
            String md5 = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body)));
            exchange.getResponseHeaders().add("ETag", "\"" + md5 + "\"");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().add("x-oss-request-id", UUID.randomUUID().toString());
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }
}
