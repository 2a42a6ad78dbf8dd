// Stand-in for the game portal's server, which can't be had here: see the README.
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * A small HTTP server on 127.0.0.1 that answers GET /GamePortal?otpApp=&lt;signed JSON&gt; for the six
 * actions the app sends. It holds the users given to it, asks for a captcha after a wrong password,
 * opens a session on login, sends (prints) an OTP for it, links the user to the device once that
 * OTP is validated, lists a device's linked users with a time-based code each, and unlinks them.
 */
public class PortalStandIn {
    public static final long CODE_PERIOD_MS = 30_000;
    static final long SESSION_LIFETIME_MS = 5 * 60_000;
    private static final String CAPTCHA_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    /** The reply codes of the portal's protocol. */
    enum Code {
        SUCCESS(1), DECRYPT_ERROR(2), ACTION_NOT_FOUND(3), USER_NOT_EXIST(4), PASSWORD_NOT_CORRECT(5),
        CAPTCHA_NOT_CORRECT(6), SESSION_EXPIRIED(7), OTP_NOT_CORRECT(8), OTHER_ERROR(9);

        final int id;

        Code(int id) {
            this.id = id;
        }
    }

    /** The request fields that each action signs, after action, deviceId and md5(deviceId). */
    private static final Map<String, String[]> SIGNED_FIELDS = Map.of(
            "GET_DATA", new String[0],
            "REFRESH_OTP", new String[0],
            "REFRESH_CAPTCHA", new String[0],
            "LOGIN", new String[]{"username", "password", "authen"},
            "GET_OTP", new String[]{"sessionId"},
            "VALIDATE_OTP", new String[]{"sessionId", "otp"},
            "REMOVE_USER", new String[]{"userId"});

    public static class User {
        final long id;
        final String username;
        final String password;
        final String facebookId;
        final String displayName;
        final byte[] secret = new byte[20];

        /** facebookId may be null for a user who can't sign in with Facebook. */
        public User(long id, String username, String password, String facebookId, String displayName) {
            this.id = id;
            this.username = username;
            this.password = password;
            this.facebookId = facebookId;
            this.displayName = displayName;
            RANDOM.nextBytes(secret);
        }
    }

    private static class Session {
        final User user;
        final String deviceId;
        final long openedAt = System.currentTimeMillis();
        String otp;

        Session(User user, String deviceId) {
            this.user = user;
            this.deviceId = deviceId;
        }
    }

    private static class Captcha {
        final String deviceId;
        final String text;

        Captcha(String deviceId, String text) {
            this.deviceId = deviceId;
            this.text = text;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Set<Long>> links = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Captcha> captchas = new HashMap<>();
    private final Set<String> devicesNeedingCaptcha = new HashSet<>();
    private final HttpServer server;
    private String lastOtp;
    private String lastCaptcha;

    public PortalStandIn(List<User> users) throws IOException {
        for (User user : users) {
            this.users.put(user.id, user);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/GamePortal", this::handle);
        server.start();
    }

    /**
     * Users from a file, one a line: id|username|password|facebook id or -|display name|linked,
     * where "linked" links the user to deviceId; blank lines and lines starting with # are skipped.
     */
    public static PortalStandIn fromFile(Path file, String deviceId) throws IOException {
        List<User> users = new ArrayList<>();
        List<Long> linked = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            long id = Long.parseLong(f[0].trim());
            users.add(new User(id, f[1], f[2], f[3].equals("-") ? null : f[3], f[4]));
            if (f.length > 5 && f[5].trim().equals("linked")) {
                linked.add(id);
            }
        }
        PortalStandIn portal = new PortalStandIn(users);
        for (long id : linked) {
            portal.link(deviceId, id);
        }
        return portal;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void link(String deviceId, long userId) {
        links.computeIfAbsent(deviceId, d -> new LinkedHashSet<>()).add(userId);
    }

    /** The last OTP sent, as its user would read it in the message. */
    public synchronized String lastOtp() {
        return lastOtp;
    }

    /** The text of the last captcha drawn, as a user would read it in the picture. */
    public synchronized String lastCaptcha() {
        return lastCaptcha;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject reply;
        try {
            String query = exchange.getRequestURI().getRawQuery();
            String otpApp = null;
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("otpApp=")) {
                    otpApp = URLDecoder.decode(pair.substring(7), StandardCharsets.UTF_8);
                }
            }
            reply = answer(JsonParser.parseString(otpApp).getAsJsonObject());
        } catch (RuntimeException e) {
            reply = reply(Code.OTHER_ERROR, message("Yêu cầu không hợp lệ"));
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JsonObject answer(JsonObject request) {
        String action = field(request, "action");
        String[] signed = SIGNED_FIELDS.get(action);
        if (signed == null) {
            return reply(Code.ACTION_NOT_FOUND, message("Không có thao tác " + action));
        }
        String deviceId = field(request, "deviceId");
        StringBuilder text = new StringBuilder(action).append(deviceId).append(md5(deviceId));
        for (String name : signed) {
            text.append(field(request, name));
        }
        if (!md5(text.toString()).equals(field(request, "sign"))) {
            return reply(Code.DECRYPT_ERROR, message("Chữ ký không hợp lệ"));
        }
        switch (action) {
            case "REFRESH_CAPTCHA":
                return newCaptcha(deviceId);
            case "LOGIN":
                return login(request, deviceId);
            case "GET_OTP":
                return sendOtp(field(request, "sessionId"), deviceId);
            case "VALIDATE_OTP":
                return validateOtp(field(request, "sessionId"), field(request, "otp"), deviceId);
            case "REMOVE_USER":
                return removeUser(Long.parseLong(field(request, "userId")), deviceId);
            default:
                return accountList(deviceId);
        }
    }

    private JsonObject login(JsonObject request, String deviceId) {
        boolean needsCaptcha = devicesNeedingCaptcha.contains(deviceId);
        if (needsCaptcha) {
            Captcha captcha = captchas.remove(field(request, "captchaId"));
            if (captcha == null || !captcha.deviceId.equals(deviceId)
                    || !captcha.text.equalsIgnoreCase(field(request, "captchaValue").trim())) {
                return loginReply(Code.CAPTCHA_NOT_CORRECT, "Mã captcha không đúng", true);
            }
        }
        String username = field(request, "username");
        boolean facebook = field(request, "authen").equals("2");
        User user = null;
        for (User candidate : users.values()) {
            if (username.equals(facebook ? candidate.facebookId : candidate.username)) {
                user = candidate;
            }
        }
        if (user == null) {
            return loginReply(Code.USER_NOT_EXIST, "Tài khoản không tồn tại", needsCaptcha);
        }
        if (!facebook && !user.password.equals(field(request, "password"))) {
            devicesNeedingCaptcha.add(deviceId);
            return loginReply(Code.PASSWORD_NOT_CORRECT, "Mật khẩu không đúng", true);
        }
        devicesNeedingCaptcha.remove(deviceId);
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, new Session(user, deviceId));
        JsonObject reply = loginReply(Code.SUCCESS, "Đăng nhập thành công", false);
        reply.getAsJsonObject("data").addProperty("sessionId", sessionId);
        return reply;
    }

    private JsonObject sendOtp(String sessionId, String deviceId) {
        Session session = openSession(sessionId, deviceId);
        if (session == null) {
            return reply(Code.SESSION_EXPIRIED, message("Phiên đăng nhập đã hết hạn"));
        }
        session.otp = String.format("%06d", RANDOM.nextInt(1_000_000));
        lastOtp = session.otp;
        System.out.println("[portal] OTP sent to " + session.user.username + ": " + session.otp);
        return reply(Code.SUCCESS, message("Mã OTP đã được gửi tới tài khoản " + session.user.username));
    }

    private JsonObject validateOtp(String sessionId, String otp, String deviceId) {
        Session session = openSession(sessionId, deviceId);
        if (session == null) {
            return reply(Code.SESSION_EXPIRIED, message("Phiên đăng nhập đã hết hạn"));
        }
        if (session.otp == null || !session.otp.equals(otp)) {
            return reply(Code.OTP_NOT_CORRECT, message("Mã OTP không đúng"));
        }
        sessions.remove(sessionId);
        link(deviceId, session.user.id);
        return reply(Code.SUCCESS, message("Liên kết tài khoản thành công"));
    }

    /** The session, if it was opened on this device and is not older than SESSION_LIFETIME_MS. */
    private Session openSession(String sessionId, String deviceId) {
        Session session = sessions.get(sessionId);
        if (session == null || !session.deviceId.equals(deviceId)) {
            return null;
        }
        if (System.currentTimeMillis() - session.openedAt > SESSION_LIFETIME_MS) {
            sessions.remove(sessionId);
            return null;
        }
        return session;
    }

    private JsonObject removeUser(long userId, String deviceId) {
        Set<Long> linked = links.get(deviceId);
        if (linked == null || !linked.remove(userId)) {
            return reply(Code.USER_NOT_EXIST, message("Tài khoản chưa được liên kết với thiết bị này"));
        }
        return reply(Code.SUCCESS, message("Đã hủy kết nối tài khoản " + users.get(userId).displayName));
    }

    private JsonObject accountList(String deviceId) {
        long now = System.currentTimeMillis();
        JsonArray accounts = new JsonArray();
        for (long userId : links.getOrDefault(deviceId, Set.of())) {
            User user = users.get(userId);
            JsonObject account = new JsonObject();
            account.addProperty("userId", user.id);
            account.addProperty("displayName", user.displayName);
            account.addProperty("otp", code(user.secret, now / CODE_PERIOD_MS));
            account.addProperty("remainingTime", CODE_PERIOD_MS - now % CODE_PERIOD_MS);
            accounts.add(account);
        }
        JsonObject data = message("Thành công");
        data.add("arrData", accounts);
        return reply(Code.SUCCESS, data);
    }

    private JsonObject newCaptcha(String deviceId) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            text.append(CAPTCHA_LETTERS.charAt(RANDOM.nextInt(CAPTCHA_LETTERS.length())));
        }
        String captchaId = UUID.randomUUID().toString();
        captchas.put(captchaId, new Captcha(deviceId, text.toString()));
        lastCaptcha = text.toString();
        JsonObject data = message("Thành công");
        data.addProperty("captchaId", captchaId);
        data.addProperty("captchaValue", Base64.getEncoder().encodeToString(picture(text.toString())));
        return reply(Code.SUCCESS, data);
    }

    private static byte[] picture(String text) {
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.setColor(Color.DARK_GRAY);
        graphics.setFont(new Font(Font.MONOSPACED, Font.BOLD, 26));
        graphics.drawString(text, 12, 30);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    /** A time-based code (HMAC-SHA1, six digits) for the given period. */
    static String code(byte[] secret, long period) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(period).array());
            int offset = hash[hash.length - 1] & 0xf;
            int binary = ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff;
            return String.format("%06d", binary % 1_000_000);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A field as the app puts it into the sign: a missing one reads "null", as Java prints it. */
    private static String field(JsonObject request, String name) {
        return request.has(name) && !request.get(name).isJsonNull() ? request.get(name).getAsString() : "null";
    }

    private static JsonObject message(String msg) {
        JsonObject data = new JsonObject();
        data.addProperty("msg", msg);
        return data;
    }

    private static JsonObject loginReply(Code code, String msg, boolean needCaptcha) {
        JsonObject data = message(msg);
        data.addProperty("needCaptcha", needCaptcha);
        return reply(code, data);
    }

    private static JsonObject reply(Code code, JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errorCodeId", code.id);
        reply.addProperty("errorCodeName", code.name());
        reply.add("data", data);
        return reply;
    }
}
