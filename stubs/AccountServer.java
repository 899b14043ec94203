/*
 * A plain stand-in for the accounts server (a sign-in service), so the SDK can run here.
 * Run: java stubs/AccountServer.java PORT [MOBILE]; the app reaches it through the JVM's
 * http(s).proxyHost/http(s).proxyPort: PORT takes plain proxy requests and CONNECT tunnels.
 * The account hosts answer over TLS only, with the key in target/stub-tls.p12 (made by the
 * build); plain HTTP reaches only /stub/. Accounts come from stubs/accounts.txt (name:password lines).
 * It answers /loging and /verifyCode (plain JSON), and /OneKeyRegControl and /OneKeyCheck as a
 * stand-in that cannot read their RSA-encrypted requests. Every other path gets 404: its replies
 * would need the real server's RSA signature. For tests, GET /stub/verifyCode?loginName=NAME
 * gives the code that the last image of that name shows.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the account requests for local runs. A front socket on the given port acts as an HTTP
 * proxy: CONNECT tunnels go to an in-process HTTPS server, and plain requests go to an HTTP server
 * that maps only /stub/. Both servers pass each exchange to one synchronized handler, which picks
 * the reply by path and writes it as flat JSON. Login and verification-code replies share per-name
 * state. From the second wrong password on, each failure issues a new code image, and a pending
 * code must match before the password is checked; a correct login clears both. Accounts are loaded
 * once from the file before the servers start.
 */
public class AccountServer {

    static final String SMS_GATEWAY = "1069012345";
    static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    static final SecureRandom RANDOM = new SecureRandom();

    /** name -> MD5 hex of the password */
    static final Map<String, String> accounts = new HashMap<>();
    static final Map<String, Integer> failures = new HashMap<>();
    static final Map<String, String> pendingCodes = new HashMap<>();
    static String mobile;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int port = Integer.parseInt(args[0]);
        mobile = args.length > 1 ? args[1] : "13800138000";
        for (String line : Files.readAllLines(Paths.get("stubs", "accounts.txt"))) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                accounts.put(line.substring(0, colon), md5(line.substring(colon + 1)));
            }
        }
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plain.createContext("/stub/", AccountServer::handle);
        plain.start();
        HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(tlsContext("target/stub-tls.p12", "stubpass")));
        tls.createContext("/", AccountServer::handle);
        tls.start();
        ServerSocket front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("AccountServer listening on 127.0.0.1:" + port);
        while (true) {
            Socket client = front.accept();
            new Thread(() -> forward(client, plain.getAddress().getPort(), tls.getAddress().getPort())).start();
        }
    }

    static SSLContext tlsContext(String keystore, String password) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(keystore))) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(managers.getKeyManagers(), null, null);
        return context;
    }

    /** The proxy side: a CONNECT tunnel goes to the TLS server, a plain request to the plain one. */
    static void forward(Socket client, int plainPort, int tlsPort) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) return;
                head.write(b);
            }
            boolean tunnel = head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ");
            try (Socket server = new Socket("127.0.0.1", tunnel ? tlsPort : plainPort)) {
                if (tunnel) {
                    c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    server.getOutputStream().write(head.toByteArray());
                }
                new Thread(() -> {
                    try {
                        in.transferTo(server.getOutputStream());
                        server.shutdownOutput();
                    } catch (IOException e) {
                        // the other side closed
                    }
                }).start();
                server.getInputStream().transferTo(c.getOutputStream());
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> body = parse(readBody(exchange.getRequestBody()));
        String query = exchange.getRequestURI().getQuery();
        System.out.println("AccountServer " + exchange.getRequestMethod() + " " + path);
        Map<String, Object> reply;
        switch (path) {
            case "/loging": reply = login(body); break;
            case "/verifyCode": reply = verifyCode(body); break;
            case "/OneKeyRegControl": reply = oneKeyRegControl(); break;
            case "/OneKeyCheck": reply = oneKeyCheck(); break;
            case "/stub/verifyCode":
                reply = new LinkedHashMap<>();
                reply.put("code", String.valueOf(pendingCodes.get(query.substring(query.indexOf('=') + 1))));
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] out = toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    static Map<String, Object> login(Map<String, String> body) throws IOException {
        String name = body.get("loginName");
        String password = accounts.get(name);
        if (password == null) {
            return result("resultCode", 3005, "account does not exist");
        }
        String pending = pendingCodes.get(name);
        if (pending != null && !pending.equals(body.get("verifyCode"))) {
            return result("resultCode", 3043, "wrong verification code");
        }
        if (!password.equalsIgnoreCase(body.get("passWord"))) {
            int count = failures.merge(name, 1, Integer::sum);
            Map<String, Object> reply = result("resultCode", 3008, "wrong password");
            if (count >= 2) {
                reply.put("isVerifyCode", 1);
                reply.put("verifyCode", newCodeImage(name));
                reply.put("verifyCodeLen", 4);
            }
            return reply;
        }
        failures.remove(name);
        pendingCodes.remove(name);
        Map<String, Object> reply = result("resultCode", 1001, "login success");
        reply.put("userName", name);
        reply.put("token", new BigInteger(128, RANDOM).toString(16));
        return reply;
    }

    static Map<String, Object> verifyCode(Map<String, String> body) throws IOException {
        String name = body.get("loginName");
        if (!accounts.containsKey(name)) {
            return result("resultCode", 3005, "account does not exist");
        }
        Map<String, Object> reply = result("resultCode", 1001, "new verification code");
        reply.put("verifyCodeImage", newCodeImage(name));
        reply.put("verifyCodeLen", 4);
        return reply;
    }

    static Map<String, Object> oneKeyRegControl() {
        Map<String, Object> reply = result("result", 1001, "one-key registration open");
        reply.put("imsi1", SMS_GATEWAY);
        reply.put("imsi2", "close");
        reply.put("randCode", String.format("%08d", RANDOM.nextInt(100000000)));
        return reply;
    }

    static Map<String, Object> oneKeyCheck() {
        Map<String, Object> reply = result("result", 1001, "sms received");
        reply.put("mobile", mobile);
        return reply;
    }

    /** A new 4-digit code for the name, drawn as a Base64 PNG. */
    static String newCodeImage(String name) throws IOException {
        String code = String.format("%04d", RANDOM.nextInt(10000));
        pendingCodes.put(name, code);
        System.out.println("AccountServer verification code of " + name + ": " + code);
        BufferedImage image = new BufferedImage(80, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 80, 32);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 22));
        g.drawString(code, 10, 25);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    static Map<String, Object> result(String codeKey, int code, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put(codeKey, code);
        reply.put("resultMsg", message);
        return reply;
    }

    static String readBody(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The string fields of a flat JSON object. */
    static Map<String, String> parse(String json) {
        Map<String, String> fields = new HashMap<>();
        Matcher m = FIELD.matcher(json);
        while (m.find()) {
            fields.put(m.group(1), m.group(2).replaceAll("\\\\(.)", "$1"));
        }
        return fields;
    }

    static String toJson(Map<String, Object> map) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : map.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            sb.append('"').append(e.getKey()).append("\":");
            Object v = e.getValue();
            if (v instanceof Number) sb.append(v);
            else sb.append('"').append(v.toString().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return sb.append('}').toString();
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
