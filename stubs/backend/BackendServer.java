package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend server, on this machine. It answers the client config request
 * (/app_auth/get_client_config.do) with the config.json of the folder it is given, encrypting "configInfo" when
 * "configEncrypt" is true and configInfo is an object (AES/CBC, IV first, key = SHA-256("CONFIG_DECRYPT_KEY")[0..16],
 * Base64); prints each crash report (a request with appExceptionTrace); and serves every other path as a file
 * from that folder, a folder X being served zipped as X.zip. Each request is kept in requests as
 * "METHOD path parameters", with "HTTPS " before it when it came over TLS. It answers plain HTTP on the port
 * given and HTTPS on 443, with the key of the JVM's key store (javax.net.ssl.keyStore, made by the build for
 * www.appvendor.example).
 */
public class BackendServer {

    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final File folder;
    private final List<HttpServer> servers = new ArrayList<>();

    public BackendServer(File folder) {
        this.folder = folder;
    }

    public BackendServer start(int port) throws IOException {
        HttpsServer tls = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        try {
            tls.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        for (HttpServer server : List.of(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0), tls)) {
            server.setExecutor(Executors.newCachedThreadPool());
            server.createContext("/", this::handle);
            server.start();
            servers.add(server);
        }
        return this;
    }

    public void stop() {
        for (HttpServer server : servers) server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String params = body.isEmpty() && query != null ? query : body;
        String method = (exchange instanceof HttpsExchange ? "HTTPS " : "") + exchange.getRequestMethod();
        requests.add(method + " " + path + " " + params);
        System.out.println("[backend] " + method + " " + path);

        int status = 200;
        byte[] answer;
        File file = new File(folder, path);
        exchange.getResponseHeaders().set("Content-Type", path.endsWith(".zip") || path.endsWith(".apk")
                ? "application/octet-stream" : "application/json; charset=UTF-8");
        if (path.equals("/app_auth/get_client_config.do")) {
            answer = config().getBytes(StandardCharsets.UTF_8);
        } else if (params.contains("appExceptionTrace=")) {
            System.out.println("[backend] crash report:\n" + formValue(params, "appExceptionTrace"));
            answer = "{\"res_code\":1,\"res_msg\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
        } else if (file.isFile()) {
            answer = Files.readAllBytes(file.toPath());
        } else if (path.endsWith(".zip") && new File(folder, path.substring(0, path.length() - 4)).isDirectory()) {
            answer = zip(new File(folder, path.substring(0, path.length() - 4)).toPath());
        } else {
            status = 404;
            answer = "not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    private String config() throws IOException {
        JSONObject config = JSON.parseObject(new String(Files.readAllBytes(new File(folder, "config.json").toPath()), StandardCharsets.UTF_8));
        Object info = config.get("configInfo");
        if (Boolean.TRUE.equals(config.getBoolean("configEncrypt")) && info instanceof JSONObject) {
            try {
                byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest("CONFIG_DECRYPT_KEY".getBytes(StandardCharsets.UTF_8)), 16);
                byte[] iv = new byte[16];
                new SecureRandom().nextBytes(iv);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(iv);
                out.write(cipher.doFinal(JSON.toJSONString(info).getBytes(StandardCharsets.UTF_8)));
                config.put("configInfo", Base64.getEncoder().encodeToString(out.toByteArray()));
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        return config.toJSONString();
    }

    private static String formValue(String form, String name) throws IOException {
        for (String pair : form.split("&")) {
            if (pair.startsWith(name + "=")) return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
        }
        return "";
    }

    private static byte[] zip(Path dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(dir)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                zip.putNextEntry(new ZipEntry(dir.relativize(f).toString().replace(File.separatorChar, '/')));
                zip.write(Files.readAllBytes(f));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        new BackendServer(new File(args[0])).start(args.length > 1 ? Integer.parseInt(args[1]) : 80);
        System.out.println("[backend] serving " + args[0]);
    }
}
