// Stand-in for the shop's server, which can't be had: a small HTTP server (the JDK's HttpServer)
// that answers the app's API under /perfume/api/Customer/ the way the app reads the replies,
// keeping its data in memory, seeded at start from shop-seed.json. It also serves the images
// whose addresses it returns under /perfume/uploads/. Run alone: java shopserver.ShopServer PORT.
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShopServer {

    static final String API = "/perfume/api/Customer/";
    static final String UPLOADS = "/perfume/uploads/";
    /** The code the SMS gateway stand-in sends: the app tells the user it is 1234. */
    static final String OTP_CODE = "1234";

    private final HttpServer http;
    private final Map<String, byte[]> uploads = new HashMap<>();
    private byte[] placeholder;
    private JSONObject seed;
    private String apiKey;

    final List<JSONObject> users = new ArrayList<>();
    final Map<String, String> sentCodes = new HashMap<>();
    final List<String> subscribers = new ArrayList<>();
    private int nextId;

    public ShopServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        reset();
    }

    public static void main(String[] args) throws Exception {
        ShopServer server = new ShopServer(Integer.parseInt(args[0]));
        server.start();
        System.out.println("Shop stand-in on http://127.0.0.1:" + args[0] + API);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Forgets everything stored since the start and reads the seed again. */
    public synchronized void reset() throws Exception {
        seed = new JSONObject(new String(read(getClass().getResourceAsStream("/shop-seed.json")), StandardCharsets.UTF_8));
        placeholder = read(getClass().getResourceAsStream("/shop-placeholder.png"));
        apiKey = seed.getString("api_key");
        users.clear();
        sentCodes.clear();
        subscribers.clear();
        uploads.clear();
        nextId = 100;
    }

    String newId() {
        return String.valueOf(++nextId);
    }

    // ---- HTTP ----

    /** One request: its fields, the files sent with it, and the address it came to. */
    static class Request {
        final Map<String, String> fields = new LinkedHashMap<>();
        final List<String[]> fileNames = new ArrayList<>();
        final List<byte[]> fileData = new ArrayList<>();
        String root;

        String get(String name) {
            String value = fields.get(name);
            return value == null ? "" : value.trim();
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(UPLOADS)) {
                byte[] image = uploads.get(path);
                if (image == null && path.endsWith(".png")) {
                    image = placeholder;
                }
                send(exchange, image == null ? 404 : 200, image == null ? new byte[0] : image,
                        path.endsWith(".png") ? "image/png" : "image/jpeg");
                return;
            }
            if (!path.startsWith(API)) {
                send(exchange, 404, new byte[0], "text/plain");
                return;
            }
            Request request = parse(exchange);
            JSONObject reply;
            if (exchange.getRequestMethod().equals("POST") && !apiKey.equals(request.get("API-KEY"))) {
                reply = fail("Invalid API key", "مفتاح الواجهة غير صالح");
            } else {
                reply = answer(path.substring(API.length()), request);
            }
            send(exchange, reply == null ? 404 : 200,
                    (reply == null ? fail("Unknown request", "طلب غير معروف") : reply).toString().getBytes(StandardCharsets.UTF_8),
                    "application/json; charset=utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "{\"status\":\"false\",\"message\":\"Server error\"}".getBytes(StandardCharsets.UTF_8), "application/json");
        }
    }

    private JSONObject answer(String endpoint, Request r) throws Exception {
        switch (endpoint) {
            case "customer_registration": return register(r);
            case "send_otp": return sendOtp(r);
            case "otp_verification": return verifyOtp(r);
            case "login": return login(r);
            case "forgetPassword": return forgetPassword(r);
            case "editUser": return editUser(r);
            case "subscribe": return subscribe(r);
            default: return null;
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.root = "http://" + exchange.getRequestHeaders().getFirst("Host");
        byte[] body = read(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(request, body, "--" + type.substring(type.indexOf("boundary=") + 9));
        } else {
            String query = exchange.getRequestURI().getRawQuery();
            String form = new String(body, StandardCharsets.UTF_8) + (query == null ? "" : "&" + query);
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    request.fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return request;
    }

    private static void parseMultipart(Request request, byte[] body, String boundary) {
        byte[] mark = boundary.getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, mark, 0);
        while (start >= 0) {
            int headersStart = start + mark.length + 2;
            int next = indexOf(body, mark, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName == null) {
                request.fields.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                request.fileNames.add(new String[]{name, fileName});
                request.fileData.add(content);
            }
            start = next;
        }
    }

    private static String attribute(String headers, String name) {
        String key = " " + name + "=\"";
        int at = headers.indexOf(key);
        return at < 0 ? null : headers.substring(at + key.length(), headers.indexOf('"', at + key.length()));
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toByteArray();
    }

    /** Keeps an uploaded file and gives the name it is served under in the folder. */
    String store(String folder, String fileName, byte[] data) {
        String name = newId() + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(UPLOADS + folder + "/" + name, data);
        return name;
    }

    static String path(Request r, String folder) {
        return r.root + UPLOADS + folder;
    }

    // ---- replies ----

    static JSONObject ok(String message, String messageAr) throws Exception {
        return new JSONObject().put("status", "true").put("message", message).put("message_ar", messageAr);
    }

    static JSONObject fail(String message, String messageAr) throws Exception {
        return new JSONObject().put("status", "false").put("message", message).put("message_ar", messageAr);
    }

    JSONObject seed() {
        return seed;
    }

    // ---- accounts ----

    JSONObject user(String uid) throws Exception {
        for (JSONObject user : users) {
            if (user.getString("uid").equals(uid)) {
                return user;
            }
        }
        return null;
    }

    private JSONObject userByEmail(String email) throws Exception {
        for (JSONObject user : users) {
            if (user.getString("email_id").equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    private JSONObject register(Request r) throws Exception {
        if (r.get("name").isEmpty() || r.get("email").isEmpty() || r.get("mobile").isEmpty() || r.get("password").isEmpty()) {
            return fail("Name, email, mobile and password are required", "الاسم والبريد الإلكتروني والجوال وكلمة المرور مطلوبة");
        }
        if (userByEmail(r.get("email")) != null) {
            return fail("This email is already registered", "هذا البريد الإلكتروني مسجل من قبل");
        }
        JSONObject user = new JSONObject().put("uid", newId()).put("first_name", r.get("name")).put("email_id", r.get("email"))
                .put("password", r.get("password")).put("phone_number", r.get("mobile")).put("user_image", "");
        users.add(user);
        return ok("Registered successfully", "تم التسجيل بنجاح").put("user_data", user);
    }

    private JSONObject sendOtp(Request r) throws Exception {
        if (r.get("mobile").isEmpty()) {
            return fail("Mobile number is required", "رقم الجوال مطلوب");
        }
        sentCodes.put(r.get("mobile"), OTP_CODE);
        return ok("A code has been sent to " + r.get("mobile"), "تم إرسال الرمز إلى " + r.get("mobile"));
    }

    private JSONObject verifyOtp(Request r) throws Exception {
        String code = sentCodes.get(r.get("mobile"));
        if (code == null || !code.equals(r.get("otp"))) {
            return fail("The code is wrong", "الرمز غير صحيح");
        }
        sentCodes.remove(r.get("mobile"));
        return ok("Your mobile number is verified", "تم التحقق من رقم جوالك");
    }

    private JSONObject userReply(JSONObject reply, Request r, JSONObject user) throws Exception {
        return reply.put("user_image_path", path(r, "users")).put("user_details", user);
    }

    private JSONObject login(Request r) throws Exception {
        JSONObject user = userByEmail(r.get("email"));
        if (user == null || !user.getString("password").equals(r.get("password"))) {
            return fail("Wrong email or password", "البريد الإلكتروني أو كلمة المرور غير صحيحة");
        }
        return userReply(ok("Logged in successfully", "تم تسجيل الدخول بنجاح"), r, user)
                .put("total_cart_items", "0").put("cart_total_amount", "0");
    }

    private JSONObject forgetPassword(Request r) throws Exception {
        if (userByEmail(r.get("email")) == null) {
            return fail("This email is not registered", "هذا البريد الإلكتروني غير مسجل");
        }
        return ok("A link to reset your password has been sent to your email", "تم إرسال رابط إعادة تعيين كلمة المرور إلى بريدك الإلكتروني");
    }

    private JSONObject editUser(Request r) throws Exception {
        JSONObject user = user(r.get("user_id"));
        if (user == null) {
            return fail("Unknown user", "مستخدم غير معروف");
        }
        user.put("first_name", r.get("user_name")).put("email_id", r.get("email")).put("phone_number", r.get("mobile"));
        if (!r.get("password").isEmpty()) {
            user.put("password", r.get("password"));
        }
        for (int i = 0; i < r.fileNames.size(); i++) {
            if (r.fileNames.get(i)[0].equals("user_image")) {
                user.put("user_image", store("users", r.fileNames.get(i)[1], r.fileData.get(i)));
            }
        }
        return userReply(ok("Profile updated", "تم تحديث الملف الشخصي"), r, user);
    }

    private JSONObject subscribe(Request r) throws Exception {
        String email = r.get("email").toLowerCase();
        if (subscribers.contains(email)) {
            return fail("This email is already subscribed", "هذا البريد الإلكتروني مشترك من قبل");
        }
        subscribers.add(email);
        return ok("Subscribed to the newsletter", "تم الاشتراك في النشرة الإخبارية");
    }
}
