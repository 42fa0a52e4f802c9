// Stand-in for the app's own backend (not rebuilt): answers the endpoints the app calls from data files
// (stubs/server/data under the working directory; URLs in them say {base} for this server's address).
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A plain HTTP server on 127.0.0.1 that stands in for the app's server: config parameters,
 * sign-in for the one account in data/account.json (never a member), lists of wallpapers,
 * avatars, stickers and camera logos, uploads, files and web pages. Payments answer an order that
 * stays unpaid; the AI endpoints (OCR, effects, segmentation, image search) answer
 * "not_available"; text generation answers canned text and the sign picture is drawn.
 * Account changes live in memory only.
 * <p>
 * WeChat sign-in: api/wechat/code trades an authorization code for an openid (the stand-in's
 * openid of code C is "wx-C", answered as a JSON string in data); api/wechat/login with the
 * app's hash of it signs in the account bound to it (user/bind binds one), else answers 300
 * "not_bound".
 * <p>
 * Also: a Qiniu form-upload endpoint (qiniu, for the avatar upload; tokens come from
 * api/upload/token) and a small WebDAV server under dav/ (PROPFIND, MKCOL, PUT, GET, DELETE, with
 * HTTP Basic sign-in as the account) for the WebDAV backup.
 * <p>
 * The test account: tester@example.com (the app only sends e-mail addresses), password tester123,
 * stored as the app sends it: md5(md5(password)).
 */
public class StandInServer {

    private static final int DEFAULT_PORT = 8088;
    /** Items per page of a list; the search screen also counts its offset in pages of 20. */
    private static final int PAGE_SIZE = 20;
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static StandInServer running;

    private final HttpServer http;
    private final String baseUrl;
    private final Path dataDir;
    private final Path uploadDir;
    /** Root folder of the WebDAV files (dav/...). */
    private final Path davDir;
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong orderIds = new AtomicLong(1);

    /** The one account, as in account.json with {base} filled in; changed in memory. */
    private JsonObject account;
    private boolean accountDeleted;
    /** The device the account is signed in on, or null. */
    private String signedInDevice;
    /** Password reset codes "mailed" (printed) per account name. */
    private final Map<String, String> resetCodes = new HashMap<>();

    private StandInServer(HttpServer http, Path dataDir) throws IOException {
        this.http = http;
        this.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        this.dataDir = dataDir;
        this.uploadDir = Files.createTempDirectory("standin-uploads");
        this.davDir = Files.createTempDirectory("standin-dav");
        this.account = readJson("account.json").getAsJsonObject();
    }

    /**
     * Starts the server once (the port daodaopic.server names, else 8088; a free port when that
     * one is taken), points the app at it through the system property daodaopic.server, and
     * returns its base URL ("http://127.0.0.1:port/").
     */
    public static synchronized String start() {
        if (running != null) {
            return running.baseUrl;
        }
        Path dataDir = Paths.get(System.getProperty("user.dir"), "stubs", "server", "data");
        if (!Files.isDirectory(dataDir)) {
            throw new IllegalStateException("no data folder " + dataDir);
        }
        try {
            HttpServer http;
            // A JVM keeps one address: the app's classes read it once, so a restart (or a second
            // test sandbox) binds the port named already when it is free.
            String named = System.getProperty("daodaopic.server");
            try {
                http = HttpServer.create(new InetSocketAddress("127.0.0.1", configuredPort()), 0);
            } catch (BindException e) {
                if (named != null) {
                    // Another sandbox's server answers there already, from the same data.
                    return named;
                }
                http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            }
            final StandInServer server = new StandInServer(http, dataDir);
            http.createContext("/", server::handle);
            http.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "stand-in-server");
                thread.setDaemon(true);
                return thread;
            }));
            // Started from a daemon thread, so the server's own dispatcher thread is a daemon too
            // and never keeps a test JVM alive.
            final HttpServer toStart = http;
            Thread starter = new Thread(toStart::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            running = server;
            System.setProperty("daodaopic.server", server.baseUrl);
            System.setProperty("daodaopic.outside", server.baseUrl);
            return server.baseUrl;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /**
     * The port of the address daodaopic.server already names (the app reads it when it first
     * loads ApiUrls, which may be before this server starts), else 8088.
     */
    private static int configuredPort() {
        String configured = System.getProperty("daodaopic.server");
        try {
            int port = configured == null ? -1 : new java.net.URL(configured.trim()).getPort();
            return port > 0 ? port : DEFAULT_PORT;
        } catch (java.net.MalformedURLException e) {
            return DEFAULT_PORT;
        }
    }

    /** Stops the server, if it runs. */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    /**
     * Puts the account back as account.json has it (password, profile, not deleted, signed in
     * nowhere) and forgets reset codes: a fresh server for the next run.
     */
    public static synchronized void resetAccount() {
        if (running != null) {
            synchronized (running) {
                try {
                    running.account = running.readJson("account.json").getAsJsonObject();
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                running.accountDeleted = false;
                running.signedInDevice = null;
                running.resetCodes.clear();
            }
        }
    }

    /** The "mailbox": the last password reset code mailed to the account, or null. */
    public static synchronized String mailedResetCode(String username) {
        if (running == null) {
            return null;
        }
        synchronized (running) {
            return running.resetCodes.get(username);
        }
    }

    /** The folder holding the WebDAV stand-in's files (what a WebDAV backup stored). */
    public static synchronized Path davFolder() {
        return running == null ? null : running.davDir;
    }

    /** Starts the server and serves until the process is ended. */
    public static void main(String[] args) throws InterruptedException {
        System.out.println("stand-in server at " + start());
        Thread.currentThread().join();
    }

    // ---- dispatch ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith("files/")) {
                String name = path.substring("files/".length());
                Path file = safeName(name) ? uploadDir.resolve(name) : null;
                if (file == null || !Files.isRegularFile(file)) {
                    file = safeName(name) ? dataDir.resolve("files").resolve(name) : null;
                }
                sendFile(exchange, file);
            } else if (path.startsWith("web/")) {
                String name = path.substring("web/".length());
                sendFile(exchange, safeName(name) ? dataDir.resolve("web").resolve(name) : null);
            } else if (path.equals("api/image/word")) {
                JsonArray words = readJson("answers.json").getAsJsonObject().getAsJsonArray("image_words");
                send(exchange, 200, "text/plain; charset=utf-8",
                        words.get(random.nextInt(words.size())).getAsString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("outside/")) {
                // An outside site's address (ApiUrls.outside): a file in data/outside/<host>/, else
                // an answer from answerOutside.
                String name = path.substring("outside/".length());
                Path file = java.util.Arrays.stream(name.split("/")).allMatch(StandInServer::safeName)
                        ? dataDir.resolve("outside").resolve(name) : null;
                if (file != null && Files.isRegularFile(file)) {
                    sendFile(exchange, file);
                } else {
                    String answer = answerOutside(name, params(exchange));
                    if (answer == null) {
                        sendJson(exchange, 404, answer(404, "not_found"));
                    } else {
                        send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
                    }
                }
            } else if (path.equals("dav") || path.startsWith("dav/")) {
                dav(exchange, path.substring("dav".length()));
            } else if (path.equals("qiniu")) {
                qiniuUpload(exchange);
            } else if (path.equals("api/upload")) {
                sendJson(exchange, upload(exchange));
            } else if (path.startsWith("api/")) {
                Map<String, String> params = params(exchange);
                JsonObject answer;
                synchronized (this) {
                    answer = answerApi(path.substring("api/".length()), params);
                }
                if (answer == null) {
                    sendJson(exchange, 404, answer(404, "not_found"));
                } else {
                    sendJson(exchange, answer);
                }
            } else {
                sendJson(exchange, 404, answer(404, "not_found"));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(exchange, 500, answer(500, "server_error"));
        } finally {
            exchange.close();
        }
    }

    /** @return the answer to api/<path>, or null for an unknown path */
    private JsonObject answerApi(String path, Map<String, String> params) throws IOException {
        switch (path) {
            case "config": {
                JsonObject answer = answer(200, "ok");
                answer.add("data", readJson("config.json"));
                return answer;
            }
            case "user/login":
                return login(params, false);
            case "user/login/confirm":
                return login(params, true);
            case "user/bind":
                return bind(params);
            case "user/password/forget":
                return forgetPassword(params);
            case "user/password/reset":
                return resetPassword(params);
            case "user/password/change":
                return changePassword(params);
            case "user/update":
                return updateUser(params);
            case "user/delete":
                return deleteUser(params);
            case "upload/token":
                return signedIn(params) ? answer(200, "ok", uploadToken()) : answer(401, "not_signed_in");
            case "pay/device/alipay":
            case "pay/support/alipay":
                return alipayOrder(params);
            case "pay/device/wechat":
            case "pay/support/wechat":
                return wechatOrder(params);
            case "action":
                return action(params);
            case "template/list":
                return answer(200, "ok", answers().get("template_ids").toString());
            case "pdf/type":
                return answer(200, "ok", answers().get("pdf_type").getAsString());
            case "gif/watermark":
                return answer(200, "ok", answers().get("gif_watermark_command").getAsString());
            case "camera/logos":
                return answer(200, "ok", readJson("lists/camera-logo.json").getAsJsonObject().get("items").toString());
            case "wallpaper/original":
            case "wallpaper/pc/original":
            case "wallpaper/video/original":
                return original(params);
            case "wallpaper/search":
                return search(params);
            case "sticker/category":
                return stickerCategories();
            case "sticker/list":
                return stickers(params.get("category"));
            case "feedback":
                System.out.println("[stand-in server] feedback: " + params);
                return answer(200, "ok");
            case "wechat/code":
                return wechatCode(params);
            case "wechat/login":
                return wechatLogin(params);
            case "ai/effect":
            case "ai/ocr":
            case "image/ocr":
            case "ai/seg":
            case "image/search":
                return answer(500, "not_available");
            case "ai/text":
                return gptText(params);
            case "jupai":
                return juPai(params);
            default:
                return listAnswer(path, params);
        }
    }

    /** @return the JSON text an outside site answers at <host>/<path>, or null when none */
    private String answerOutside(String hostAndPath, Map<String, String> params) throws IOException {
        switch (hostAndPath) {
            case "www.dbbqb.com/api/search/json":
                return gifSearch(params);
            case "pic.sogou.com/risapi/wap/sim": {
                // Sogou's similar-image search: the pictures like the one at "query" (any picture
                // finds the same few; none without a query).
                JsonObject answer = readJson("outside/pic.sogou.com/sim.json").getAsJsonObject();
                if (isEmpty(params.get("query"))) {
                    answer.getAsJsonObject("data").add("items", new JsonArray());
                }
                return answer.toString();
            }
            default:
                return null;
        }
    }

    /**
     * The GIF search (GifDownloadActivity): two hits named after the word w on the first page
     * (start=0), none after; each hit's path is the tiny GIF in data/outside/image.dbbqb.com/.
     */
    private static String gifSearch(Map<String, String> params) {
        if (!"0".equals(params.get("start"))) {
            return "[]";
        }
        JsonArray hits = new JsonArray();
        for (int i = 1; i <= 2; i++) {
            JsonObject hit = new JsonObject();
            hit.addProperty("id", params.getOrDefault("w", "") + i);
            hit.addProperty("path", "gif/dance.gif");
            hits.add(hit);
        }
        return hits.toString();
    }

    // ---- account ----

    private JsonObject login(Map<String, String> params, boolean takeOver) {
        JsonObject refused = checkPassword(params.get("username"), params.get("password"));
        if (refused != null) {
            return refused;
        }
        String device = params.get("deviceId");
        if (!takeOver && device != null && signedInDevice != null && !device.equals(signedInDevice)) {
            return answer(300, "signed_in_elsewhere");
        }
        if (device != null) {
            signedInDevice = device;
        }
        return accountAnswer();
    }

    private JsonObject bind(Map<String, String> params) {
        JsonObject refused = checkPassword(params.get("username"), params.get("password"));
        if (refused != null) {
            return refused;
        }
        if (isEmpty(params.get("openId"))) {
            return answer(500, "missing_open_id");
        }
        account.addProperty("wechatOpenId", params.get("openId"));
        return accountAnswer();
    }

    private JsonObject wechatCode(Map<String, String> params) {
        if (isEmpty(params.get("code"))) {
            return answer(500, "missing_code");
        }
        JsonObject authorization = new JsonObject();
        authorization.addProperty("openid", "wx-" + params.get("code"));
        return answer(200, "ok", authorization.toString());
    }

    private JsonObject wechatLogin(Map<String, String> params) {
        String openId = params.get("openId");
        if (isEmpty(openId)) {
            return answer(500, "missing_open_id");
        }
        JsonElement bound = account.get("wechatOpenId");
        if (accountDeleted || bound == null || bound.isJsonNull() || !openId.equals(bound.getAsString())) {
            return answer(300, "not_bound");
        }
        if (params.get("deviceId") != null) {
            signedInDevice = params.get("deviceId");
        }
        return accountAnswer();
    }

    private JsonObject forgetPassword(Map<String, String> params) {
        if (!isAccount(params.get("username"))) {
            return answer(500, "no_account");
        }
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        resetCodes.put(params.get("username"), code);
        // Stands in for the mail: the code is printed.
        System.out.println("[stand-in server] password reset code for " + params.get("username") + ": " + code);
        return answer(200, "code_sent");
    }

    private JsonObject resetPassword(Map<String, String> params) {
        String username = params.get("username");
        if (!isAccount(username)) {
            return answer(500, "no_account");
        }
        String code = resetCodes.get(username);
        if (code == null || !code.equals(params.get("code")) || isEmpty(params.get("newPassword"))) {
            return answer(500, "wrong_code");
        }
        resetCodes.remove(username);
        account.addProperty("password", params.get("newPassword"));
        return answer(200, "ok");
    }

    private JsonObject changePassword(Map<String, String> params) {
        JsonObject refused = checkPassword(params.get("username"), params.get("oldPassword"));
        if (refused != null) {
            return refused;
        }
        if (isEmpty(params.get("newPassword"))) {
            return answer(500, "missing_password");
        }
        account.addProperty("password", params.get("newPassword"));
        return answer(200, "ok");
    }

    private JsonObject updateUser(Map<String, String> params) {
        if (!signedIn(params)) {
            return answer(401, "not_signed_in");
        }
        if (params.containsKey("nickname")) {
            account.addProperty("nickname", params.get("nickname"));
        }
        if (params.containsKey("userHeader")) {
            account.addProperty("userHeader", params.get("userHeader"));
        }
        return accountAnswer();
    }

    private JsonObject deleteUser(Map<String, String> params) {
        if (!signedIn(params)) {
            return answer(401, "not_signed_in");
        }
        if (!account.get("password").getAsString().equals(params.get("password"))) {
            return answer(500, "wrong_password");
        }
        accountDeleted = true;
        signedInDevice = null;
        return answer(200, "ok");
    }

    /** @return null when the name and hashed password are the account's, else the refusal */
    private JsonObject checkPassword(String username, String password) {
        if (!isAccount(username)) {
            return answer(500, "no_account");
        }
        if (!account.get("password").getAsString().equals(password)) {
            return answer(500, "wrong_password");
        }
        return null;
    }

    private boolean isAccount(String username) {
        return !accountDeleted && username != null
                && username.equalsIgnoreCase(account.get("username").getAsString());
    }

    /** Whether the request carries the loginId of the (not deleted) account. */
    private boolean signedIn(Map<String, String> params) {
        return !accountDeleted && account.get("loginId").getAsString().equals(params.get("loginId"));
    }

    /** The sign-in answer: code 200 and the account without its password. */
    private JsonObject accountAnswer() {
        JsonObject data = account.deepCopy();
        data.remove("password");
        JsonObject answer = answer(200, "ok");
        answer.add("data", data);
        return answer;
    }

    // ---- payments: orders that stay unpaid ----

    private JsonObject alipayOrder(Map<String, String> params) {
        if (!signedIn(params)) {
            return answer(401, "not_signed_in");
        }
        // The Alipay SDK expects a signed order string carrying app_id, biz_content and sign; this
        // one has none of those, so no payment can start from it.
        String order = "out_trade_no=" + orderIds.getAndIncrement()
                + "&goods_id=" + params.get("goodsId") + "&total_amount=" + params.get("price") + "&status=unpaid";
        return answer(200, "ok", order);
    }

    private JsonObject wechatOrder(Map<String, String> params) {
        if (!signedIn(params)) {
            return answer(401, "not_signed_in");
        }
        JsonObject order = new JsonObject();
        order.addProperty("appid", "stand-in");
        order.addProperty("mch_id", "stand-in");
        order.addProperty("prepay_id", String.valueOf(orderIds.getAndIncrement()));
        order.addProperty("packageValue", "Sign=WXPay");
        order.addProperty("nonce_str", randomHex(8));
        order.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // No signature: the order cannot be paid.
        order.addProperty("sign", "");
        JsonObject answer = answer(200, "ok");
        answer.add("data", order);
        return answer;
    }

    // ---- members' actions and originals ----

    /** The app sends its data through the server for these actions; the server hands it back. */
    private JsonObject action(Map<String, String> params) throws IOException {
        String method = params.get("method");
        for (JsonElement known : answers().getAsJsonArray("action_methods")) {
            if (known.getAsString().equals(method)) {
                return answer(200, "ok", params.get("data"));
            }
        }
        return answer(500, "unknown_method");
    }

    /** The full-size address of a listed wallpaper or video, given its thumbnail or address. */
    private JsonObject original(Map<String, String> params) throws IOException {
        if (!signedIn(params)) {
            return answer(401, "not_signed_in");
        }
        String url = params.get("picUrl");
        for (String list : new String[]{"wallpaper-vertical", "wallpaper-pc", "wallpaper-video"}) {
            for (JsonElement element : readList(list).getAsJsonArray("items")) {
                JsonObject item = element.getAsJsonObject();
                for (String field : new String[]{"thumb", "wp", "img", "video"}) {
                    if (item.has(field) && item.get(field).getAsString().equals(url)) {
                        return answer(200, "ok", item.has("video") ? item.get("video").getAsString() : item.get("wp").getAsString());
                    }
                }
            }
        }
        return answer(500, "not_found");
    }

    // ---- text tools ----

    /**
     * Stands in for text generation (nothing is generated): for the signed-in account, the canned
     * text of answers.json's gpt_texts for the style, "count" times.
     */
    private JsonObject gptText(Map<String, String> params) throws IOException {
        if (!signedIn(params)) {
            return answer(401, "not_signed_in");
        }
        if (isEmpty(params.get("content"))) {
            return answer(500, "no_content");
        }
        JsonObject texts = answers().getAsJsonObject("gpt_texts");
        String style = texts.has(params.get("style")) ? params.get("style") : "wechat";
        int count = Math.max(1, Math.min(5, (int) offsetOf(params.get("count"))));
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            text.append(i > 1 ? "\n\n" : "").append(texts.get(style).getAsString()).append('-').append(i);
        }
        return answer(200, "ok", text.toString());
    }

    /**
     * The sign picture: the text in black on a white board over the colour asked for
     * ("#RRGGBB"), saved with the uploads and answered with its address.
     */
    private JsonObject juPai(Map<String, String> params) throws IOException {
        String text = params.get("text");
        if (isEmpty(text)) {
            return answer(500, "no_text");
        }
        java.awt.Color background;
        try {
            background = java.awt.Color.decode(params.getOrDefault("color", "#FFFFFF"));
        } catch (NumberFormatException e) {
            return answer(500, "bad_color");
        }
        java.awt.image.BufferedImage sign = new java.awt.image.BufferedImage(400, 400, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = sign.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, 400, 400);
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(60, 60, 280, 180);
        g.setColor(java.awt.Color.BLACK);
        g.setStroke(new java.awt.BasicStroke(6));
        g.drawRect(60, 60, 280, 180);
        g.fillRect(190, 240, 20, 140);
        try {
            g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, 32));
            int width = g.getFontMetrics().stringWidth(text);
            g.drawString(text, Math.max(70, 200 - width / 2), 160);
        } catch (RuntimeException | Error e) {
            // No fonts on this machine: the board stays blank.
        }
        g.dispose();
        String key = "jupai-" + randomHex(8) + ".png";
        javax.imageio.ImageIO.write(sign, "png", uploadDir.resolve(key).toFile());
        return answer(200, "ok", baseUrl + "files/" + key);
    }

    private static long offsetOf(String number) {
        try {
            return Long.parseLong(number == null ? "1" : number.trim());
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    // ---- lists ----

    /** Category and list pages of wallpapers and avatars: {"res":{"category":[...]}} / {"res":{key:[...]}}. */
    private JsonObject listAnswer(String path, Map<String, String> params) throws IOException {
        String[][] kinds = {
                {"wallpaper/vertical/", "wallpaper-vertical", "vertical"},
                {"wallpaper/pc/", "wallpaper-pc", "wallpaper"},
                {"wallpaper/video/", "wallpaper-video", "videowp"},
                {"avatar/", "avatar", "avatar"},
        };
        for (String[] kind : kinds) {
            if (!path.startsWith(kind[0])) {
                continue;
            }
            JsonObject list = readList(kind[1]);
            JsonObject res = new JsonObject();
            String rest = path.substring(kind[0].length());
            if (rest.equals("category")) {
                res.add("category", list.get("categories"));
            } else if (rest.equals("list")) {
                res.add(kind[2], page(list, params.get("category"), null, offset(params)));
            } else {
                return null;
            }
            JsonObject answer = new JsonObject();
            answer.add("res", res);
            return answer;
        }
        return null;
    }

    /** Wallpaper search: category "vertical" (phone) or "wallpaper" (desktop), keyword, offset. */
    private JsonObject search(Map<String, String> params) throws IOException {
        boolean phone = !"wallpaper".equals(params.get("category"));
        JsonObject list = readList(phone ? "wallpaper-vertical" : "wallpaper-pc");
        JsonObject res = new JsonObject();
        res.add(phone ? "vertical" : "wallpaper", page(list, null, params.get("keyword"), offset(params)));
        JsonObject answer = new JsonObject();
        answer.add("res", res);
        return answer;
    }

    /**
     * One page of the list's items: those in the category (any when null) that match the keyword
     * (in a tag, the id or a category name; any when empty), from offset on.
     */
    private JsonArray page(JsonObject list, String category, String keyword, int offset) {
        Map<String, String> categoryNames = new HashMap<>();
        for (JsonElement element : list.getAsJsonArray("categories")) {
            JsonObject c = element.getAsJsonObject();
            categoryNames.put(c.get("id").getAsString(), c.get("name").getAsString());
        }
        String word = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        JsonArray page = new JsonArray();
        int index = 0;
        for (JsonElement element : list.getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            JsonArray cids = item.has("cid") ? item.getAsJsonArray("cid") : new JsonArray();
            if (category != null && !cids.contains(new JsonPrimitive(category))) {
                continue;
            }
            if (!word.isEmpty()) {
                StringBuilder text = new StringBuilder(item.get("id").getAsString());
                if (item.has("tag")) {
                    for (JsonElement tag : item.getAsJsonArray("tag")) {
                        text.append(' ').append(tag.getAsString());
                    }
                }
                for (JsonElement cid : cids) {
                    text.append(' ').append(categoryNames.getOrDefault(cid.getAsString(), ""));
                }
                if (!text.toString().toLowerCase(Locale.ROOT).contains(word)) {
                    continue;
                }
            }
            if (index++ >= offset && page.size() < PAGE_SIZE) {
                page.add(item);
            }
        }
        return page;
    }

    private JsonObject stickerCategories() throws IOException {
        JsonArray names = new JsonArray();
        for (JsonElement element : readList("sticker").getAsJsonArray("categories")) {
            names.add(element.getAsJsonObject().get("id"));
        }
        JsonObject answer = answer(200, "ok");
        answer.add("data", names);
        return answer;
    }

    /** {"data":{"content":[{"url":...}]}}: every sticker of the category. */
    private JsonObject stickers(String category) throws IOException {
        JsonObject data = new JsonObject();
        data.add("content", page(readList("sticker"), category == null ? "" : category, null, 0));
        JsonObject answer = answer(200, "ok");
        answer.add("data", data);
        return answer;
    }

    private static int offset(Map<String, String> params) {
        try {
            return Math.max(0, Integer.parseInt(params.getOrDefault("offset", "0").trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- uploads and files ----

    /** Multipart field "file": kept in the temp folder, answered with its address under files/. */
    private JsonObject upload(HttpExchange exchange) throws IOException {
        Map<String, Part> parts = multipart(exchange);
        if (parts == null) {
            return answer(400, "not_multipart");
        }
        Part file = parts.get("file");
        if (file == null) {
            return answer(400, "no_file");
        }
        String ext = file.fileName == null ? "" : file.fileName.replaceAll("^.*?(\\.[A-Za-z0-9]{1,5})?$", "$1");
        String key = randomHex(16) + ext.toLowerCase(Locale.ROOT);
        Files.write(uploadDir.resolve(key), file.data);
        return answer(200, "ok", baseUrl + "files/" + key);
    }

    /**
     * A Qiniu upload token as the Qiniu SDK reads it: access key, signature and the URL-safe
     * base64 of the put policy (scope and deadline). Uploads are taken by {@link #qiniuUpload}.
     */
    private String uploadToken() {
        String policy = "{\"scope\":\"avatars\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
        // The middle part is random hex, so nothing can check it; in a real Qiniu token it is the
        // HMAC-SHA1 of the encoded policy, keyed with the secret key.
        return "standin:" + randomHex(10) + ":" + java.util.Base64.getUrlEncoder()
                .encodeToString(policy.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Qiniu's form upload: multipart fields token, key and file. The file is kept under files/ by
     * its key (when the key is a plain name) and answered {"key":..,"hash":..} as Qiniu does.
     */
    private void qiniuUpload(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("X-Reqid", randomHex(8));
        Map<String, Part> parts = multipart(exchange);
        Part file = parts == null ? null : parts.get("file");
        Part token = parts == null ? null : parts.get("token");
        Part keyPart = parts == null ? null : parts.get("key");
        String key = keyPart == null ? randomHex(16) : new String(keyPart.data, StandardCharsets.UTF_8);
        // Only the "standin:" prefix of the token is checked, while Qiniu verifies the token's
        // signature and its deadline. The scope and deadline in the policy are never read.
        if (file == null || token == null || !new String(token.data, StandardCharsets.UTF_8).startsWith("standin:")) {
            JsonObject error = new JsonObject();
            error.addProperty("error", file == null ? "no file" : "bad token");
            sendJson(exchange, file == null ? 400 : 401, error);
            return;
        }
        if (!safeName(key)) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "bad key");
            sendJson(exchange, 400, error);
            return;
        }
        Files.write(uploadDir.resolve(key), file.data);
        JsonObject answer = new JsonObject();
        answer.addProperty("key", key);
        // This hash is random, not derived from the file; Qiniu answers the content hash of the
        // stored file.
        answer.addProperty("hash", randomHex(14));
        sendJson(exchange, answer);
    }

    /** One multipart field: its file name (null for a plain field) and content. */
    private static final class Part {
        final String fileName;
        final byte[] data;

        Part(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    /** The fields of a multipart/form-data body by name, or null when the body is not one. */
    private static Map<String, Part> multipart(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = type == null ? null : headerParam(type, "boundary");
        if (boundary == null) {
            return null;
        }
        // A field name sent twice keeps only its last part, though multipart/form-data allows
        // repeated names. Each part's own Content-Type header is not read.
        Map<String, Part> parts = new HashMap<>();
        byte[] body = readAll(exchange.getRequestBody());
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headerEnd > 0 && headerEnd < next) {
                String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
                String disposition = headers.replaceAll("(?is).*content-disposition:([^\r\n]*).*", "$1");
                String name = headerParam(disposition, "name");
                if (name != null) {
                    // The part's content ends before the CRLF that precedes the next delimiter.
                    parts.put(name, new Part(headerParam(disposition, "filename"),
                            Arrays.copyOfRange(body, headerEnd + 4, next - 2)));
                }
            }
            start = next;
        }
        return parts;
    }

    // ---- WebDAV ----

    /** A WebDAV server over davDir; path is what follows "dav" ("" or "/..."). */
    private void dav(HttpExchange exchange, String path) throws IOException {
        if (!davSignedIn(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"stand-in\"");
            send(exchange, 401, "text/plain", new byte[0]);
            return;
        }
        String relative = URLDecoder.decode(path, StandardCharsets.UTF_8).replaceAll("^/+|/+$", "");
        for (String segment : relative.split("/")) {
            if (segment.equals("..") || segment.equals(".")) {
                send(exchange, 403, "text/plain", new byte[0]);
                return;
            }
        }
        Path target = relative.isEmpty() ? davDir : davDir.resolve(relative);
        String method = exchange.getRequestMethod();
        switch (method) {
            case "PROPFIND": {
                // The request body is read but never parsed, so every entry reports the same
                // properties whatever the client asked for; a WebDAV server answers only the
                // properties named in the request.
                readAll(exchange.getRequestBody());
                if (!Files.exists(target)) {
                    send(exchange, 404, "text/plain", new byte[0]);
                    return;
                }
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><d:multistatus xmlns:d=\"DAV:\">");
                davEntry(xml, target);
                // A missing Depth header lists the folder and its direct children here, as if
                // Depth were 1; WebDAV treats a missing Depth as infinity.
                if (Files.isDirectory(target) && !"0".equals(exchange.getRequestHeaders().getFirst("Depth"))) {
                    try (java.util.stream.Stream<Path> children = Files.list(target)) {
                        children.sorted().forEach(child -> davEntry(xml, child));
                    }
                }
                xml.append("</d:multistatus>");
                send(exchange, 207, "application/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            case "MKCOL":
                if (Files.exists(target)) {
                    send(exchange, 405, "text/plain", new byte[0]);
                } else if (!Files.isDirectory(target.getParent())) {
                    send(exchange, 409, "text/plain", new byte[0]);
                } else {
                    Files.createDirectory(target);
                    send(exchange, 201, "text/plain", new byte[0]);
                }
                return;
            case "PUT": {
                byte[] data = readAll(exchange.getRequestBody());
                if (Files.isDirectory(target) || !Files.isDirectory(target.getParent())) {
                    send(exchange, 409, "text/plain", new byte[0]);
                    return;
                }
                boolean existed = Files.exists(target);
                Files.write(target, data);
                send(exchange, existed ? 204 : 201, "text/plain", new byte[0]);
                return;
            }
            case "GET":
            case "HEAD":
                if (Files.isRegularFile(target)) {
                    send(exchange, 200, "application/octet-stream", Files.readAllBytes(target));
                } else {
                    send(exchange, 404, "text/plain", new byte[0]);
                }
                return;
            // Only plain files are deleted, and a folder answers 404; WebDAV deletes a collection
            // together with everything in it.
            case "DELETE":
                if (Files.isRegularFile(target)) {
                    Files.delete(target);
                    send(exchange, 204, "text/plain", new byte[0]);
                } else {
                    send(exchange, 404, "text/plain", new byte[0]);
                }
                return;
            default:
                // COPY, MOVE, PROPPATCH, OPTIONS, LOCK and UNLOCK all answer 405 here, though a
                // WebDAV server handles COPY, MOVE, PROPPATCH and OPTIONS.
                send(exchange, 405, "text/plain", new byte[0]);
        }
    }

    /** One d:response of a PROPFIND answer: href, folder or file, and a file's length. */
    private void davEntry(StringBuilder xml, Path file) {
        String href = "/dav/" + davDir.relativize(file).toString().replace('\\', '/');
        boolean folder = Files.isDirectory(file);
        xml.append("<d:response><d:href>").append(folder && !href.endsWith("/") ? href + "/" : href)
                .append("</d:href><d:propstat><d:prop><d:resourcetype>")
                .append(folder ? "<d:collection/>" : "").append("</d:resourcetype>");
        if (!folder) {
            try {
                xml.append("<d:getcontentlength>").append(Files.size(file)).append("</d:getcontentlength>");
            } catch (IOException ignored) {
                // listed without a length
            }
        }
        xml.append("</d:prop><d:status>HTTP/1.1 200 OK</d:status></d:propstat></d:response>");
    }

    /** HTTP Basic as the account: its name and password (the server keeps md5(md5(password))). */
    private synchronized boolean davSignedIn(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return false;
        }
        String pair;
        try {
            pair = new String(java.util.Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return false;
        }
        int colon = pair.indexOf(':');
        return colon > 0 && isAccount(pair.substring(0, colon))
                && account.get("password").getAsString().equals(md5(md5(pair.substring(colon + 1))));
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void sendFile(HttpExchange exchange, Path file) throws IOException {
        if (file == null || !Files.isRegularFile(file)) {
            sendJson(exchange, 404, answer(404, "not_found"));
            return;
        }
        String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".gif") ? "image/gif"
                : name.endsWith(".webp") ? "image/webp"
                : name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".html") ? "text/html; charset=utf-8"
                : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file));
    }

    /** A plain file name: no folders, not hidden. */
    private static boolean safeName(String name) {
        return name.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*");
    }

    // ---- data files ----

    /** The data file as JSON, with {base} replaced by this server's address. */
    private JsonElement readJson(String relative) throws IOException {
        String text = new String(Files.readAllBytes(dataDir.resolve(relative)), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("{base}", baseUrl));
    }

    private JsonObject readList(String name) throws IOException {
        return readJson("lists/" + name + ".json").getAsJsonObject();
    }

    private JsonObject answers() throws IOException {
        return readJson("answers.json").getAsJsonObject();
    }

    // ---- requests and answers ----

    /** The query parameters and, for a form POST, the form fields. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** A parameter of a header value, e.g. boundary=... or name="...". */
    private static String headerParam(String header, String name) {
        Matcher m = Pattern.compile("(?i)(?:^|;)\\s*" + name + "=(\"([^\"]*)\"|[^;\\s]*)").matcher(header);
        if (!m.find()) {
            return null;
        }
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    private static JsonObject answer(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        return answer;
    }

    private static JsonObject answer(int code, String message, String data) {
        JsonObject answer = answer(code, message);
        answer.addProperty("data", data);
        return answer;
    }

    private static void sendJson(HttpExchange exchange, JsonObject answer) throws IOException {
        sendJson(exchange, 200, answer);
    }

    private static void sendJson(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder hex = new StringBuilder();
        for (byte x : b) {
            hex.append(String.format("%02x", x));
        }
        return hex.toString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
