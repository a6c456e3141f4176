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
    final List<JSONObject> reviews = new ArrayList<>();
    final Map<String, List<String>> bookmarks = new HashMap<>();
    /** Each user's cart lines: cart_id, vendor_id, product_id, quantity_id and count. */
    final Map<String, List<JSONObject>> carts = new HashMap<>();
    final Map<String, JSONObject> addresses = new HashMap<>();
    /** Each user's gift lines: gcid and bouquet_id. */
    final Map<String, List<JSONObject>> giftCarts = new HashMap<>();
    final List<JSONObject> orders = new ArrayList<>();
    /** Each conversation, by user id and vendor id, oldest entry first. */
    final Map<String, List<JSONObject>> chats = new HashMap<>();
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

    /** Forgets everything stored since the start and reads the seed again. */
    public synchronized void reset() throws Exception {
        seed = new JSONObject(new String(read(getClass().getResourceAsStream("/shop-seed.json")), StandardCharsets.UTF_8));
        placeholder = read(getClass().getResourceAsStream("/shop-placeholder.png"));
        apiKey = seed.getString("api_key");
        users.clear();
        sentCodes.clear();
        subscribers.clear();
        reviews.clear();
        reviews.addAll(list(seed.getJSONArray("reviews")));
        bookmarks.clear();
        carts.clear();
        addresses.clear();
        giftCarts.clear();
        orders.clear();
        chats.clear();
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
            case "vendors": return vendors(r);
            case "vendor_filter": return vendorFilter(r);
            case "vendorservices": return vendorServices(r);
            case "products_filter": return productsFilter(r);
            case "checkvendor": return checkVendor(r);
            case "bookmark": return bookmark(r);
            case "user_bookmarks": return userBookmarks(r);
            case "product_details": return productDetails(r);
            case "ratings": return ratings(r);
            case "uaddress": return savedAddress(r);
            case "add_uaddress": return addAddress(r);
            case "addToCart": return addToCart(r);
            case "removeuserCart": return removeCart(r);
            case "cartList": return cartList(r);
            case "update_quantity": return updateQuantity(r);
            case "deleteCart": return deleteCart(r);
            case "bouquets": return bouquets(r);
            case "giftaddToCart": return addGift(r);
            case "deleteGiftCart": return deleteGift(r);
            case "apply_coupon": return applyCoupon(r);
            case "schedule_delivery": return scheduleDelivery(r);
            case "order_history": return orderHistory(r);
            case "review": return review(r);
            case "user_chat": return chat(r);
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
        // Uploaded files are kept only in this in-memory map, so reset() drops them along with
        // everything else.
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

    // ---- accounts ----

    /** The objects of a JSON array, as a list. */
    static List<JSONObject> list(JSONArray array) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    /** The first of the objects whose field holds the value, or null. */
    static JSONObject find(List<JSONObject> objects, String field, String value) throws Exception {
        for (JSONObject object : objects) {
            if (object.getString(field).equals(value)) {
                return object;
            }
        }
        return null;
    }

    static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    JSONObject user(String uid) throws Exception {
        return find(users, "uid", uid);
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
        return withTotals(userReply(ok("Logged in successfully", "تم تسجيل الدخول بنجاح"), r, user), user.getString("uid"));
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

    // ---- browsing ----

    List<JSONObject> vendors() throws Exception {
        return list(seed.getJSONArray("vendors"));
    }

    JSONObject vendor(String vid) throws Exception {
        return find(vendors(), "vid", vid);
    }

    List<JSONObject> perfumes(JSONObject vendor) throws Exception {
        return list(vendor.getJSONArray("perfumes"));
    }

    /** The vendor a perfume belongs to, found by the perfume's id. */
    JSONObject vendorOf(String productId) throws Exception {
        for (JSONObject vendor : vendors()) {
            if (perfume(vendor, productId) != null) {
                return vendor;
            }
        }
        return null;
    }

    JSONObject perfume(JSONObject vendor, String productId) throws Exception {
        return find(perfumes(vendor), "id", productId);
    }

    JSONObject quantity(JSONObject perfume, String qid) throws Exception {
        return find(list(perfume.getJSONArray("quantities")), "qid", qid);
    }

    private static double distanceKm(double lat1, double long1, double lat2, double long2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLong = Math.toRadians(long2 - long1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLong / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The average of the ratings given, with one decimal, or "0" when there are none. */
    String averageRating(String vendorId, String productId) throws Exception {
        int sum = 0;
        int count = 0;
        for (JSONObject review : reviews) {
            if (review.getString("vendor_id").equals(vendorId) && (productId == null || review.getString("product_id").equals(productId))) {
                sum += review.getInt("rating");
                count++;
            }
        }
        return count == 0 ? "0" : String.valueOf(Math.round(sum * 10.0 / count) / 10.0);
    }

    private String providingTypes(JSONObject vendor) throws Exception {
        List<String> types = new ArrayList<>();
        for (JSONObject perfume : perfumes(vendor)) {
            if (!types.contains(perfume.getString("used_for"))) {
                types.add(perfume.getString("used_for"));
            }
        }
        return String.join(", ", types);
    }

    private int priceStartsFrom(JSONObject vendor) throws Exception {
        int lowest = Integer.MAX_VALUE;
        for (JSONObject perfume : perfumes(vendor)) {
            JSONArray quantities = perfume.getJSONArray("quantities");
            for (int i = 0; i < quantities.length(); i++) {
                lowest = Math.min(lowest, quantities.getJSONObject(i).getInt("price"));
            }
        }
        return lowest == Integer.MAX_VALUE ? 0 : lowest;
    }

    private JSONObject vendorSummary(JSONObject vendor) throws Exception {
        return new JSONObject().put("vid", vendor.getString("vid")).put("vendor_image", vendor.getString("vendor_image"))
                .put("first_name", vendor.getString("first_name")).put("average_rating", averageRating(vendor.getString("vid"), null))
                .put("price_starts_from", String.valueOf(priceStartsFrom(vendor)));
    }

    private JSONObject vendors(Request r) throws Exception {
        final double lat = Double.parseDouble(r.get("lat"));
        final double lng = Double.parseDouble(r.get("long"));
        List<JSONObject> near = new ArrayList<>();
        for (JSONObject vendor : vendors()) {
            if (distanceKm(lat, lng, vendor.getDouble("lat"), vendor.getDouble("long")) <= seed.getDouble("near_km")) {
                near.add(vendor);
            }
        }
        near.sort((a, b) -> Double.compare(distanceKm(lat, lng, a.optDouble("lat"), a.optDouble("long")),
                distanceKm(lat, lng, b.optDouble("lat"), b.optDouble("long"))));
        JSONArray list = new JSONArray();
        for (JSONObject vendor : near) {
            list.put(vendorSummary(vendor).put("phone_number", vendor.getString("phone_number"))
                    .put("providing_types", new JSONObject().put("providing_type", providingTypes(vendor))));
        }
        return ok(near.isEmpty() ? "No vendors near you" : "Vendors near you", near.isEmpty() ? "لا يوجد بائعون بالقرب منك" : "البائعون بالقرب منك")
                .put("images_path", path(r, "vendors")).put("list", list);
    }

    private JSONObject vendorFilter(Request r) throws Exception {
        String type = null;
        JSONObject labels = seed.getJSONObject("types");
        for (java.util.Iterator<String> keys = labels.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.equalsIgnoreCase(r.get("type")) || labels.getString(key).equals(r.get("type"))) {
                type = key;
            }
        }
        if (type == null) {
            return fail("Unknown type", "نوع غير معروف").put("vendors", new JSONArray());
        }
        JSONArray list = new JSONArray();
        for (JSONObject vendor : vendors()) {
            boolean match = type.equals("Offers") ? vendor.getBoolean("offer") : providingTypes(vendor).contains(type);
            if (match) {
                list.put(vendorSummary(vendor).put("providing_type", providingTypes(vendor)));
            }
        }
        return ok("Vendors of this type", "البائعون من هذا النوع").put("images_path", path(r, "vendors")).put("vendors", list);
    }

    private JSONArray quantities(JSONObject perfume) throws Exception {
        JSONArray list = new JSONArray();
        JSONArray quantities = perfume.getJSONArray("quantities");
        for (int i = 0; i < quantities.length(); i++) {
            JSONObject q = quantities.getJSONObject(i);
            list.put(new JSONObject().put("qid", q.getString("qid")).put("quantity", q.getString("quantity"))
                    .put("price", q.getString("price")).put("vendor_services_id", perfume.getString("id")));
        }
        return list;
    }

    private JSONObject perfumeSummary(JSONObject vendor, JSONObject perfume, String quantityKey) throws Exception {
        return new JSONObject().put("vendor_services_id", perfume.getString("id")).put("vendor_services_name", perfume.getString("name"))
                .put("vendor_services_image", perfume.getString("image")).put("vendor_services_used_for", perfume.getString("used_for"))
                .put("vendor_services_vendorid", vendor.getString("vid")).put(quantityKey, quantities(perfume));
    }

    private JSONObject vendorServices(Request r) throws Exception {
        JSONObject vendor = vendor(r.get("vendor_id"));
        if (vendor == null) {
            return fail("Unknown vendor", "بائع غير معروف");
        }
        JSONArray stores = new JSONArray();
        JSONArray storeImages = vendor.getJSONArray("store_images");
        for (int i = 0; i < storeImages.length(); i++) {
            stores.put(new JSONObject().put("store_image", storeImages.getString(i)));
        }
        JSONArray categories = new JSONArray();
        JSONArray seeded = vendor.getJSONArray("categories");
        for (int i = 0; i < seeded.length(); i++) {
            categories.put(new JSONObject(seeded.getJSONObject(i).toString()).put("vendor_services_vendorid", vendor.getString("vid")));
        }
        JSONArray perfumes = new JSONArray();
        for (JSONObject perfume : perfumes(vendor)) {
            perfumes.put(perfumeSummary(vendor, perfume, "quantity"));
        }
        return ok("Vendor details", "تفاصيل البائع").put("store_images_path", path(r, "stores"))
                .put("category_images_path", path(r, "categories")).put("perfume_images_path", path(r, "perfumes"))
                .put("vendor_details", new JSONObject().put("description", vendor.getString("description")).put("phone_number", vendor.getString("phone_number")))
                .put("vendor_store_images", stores).put("vendor_perfume_categories", categories).put("vendor_perfumes", perfumes);
    }

    private JSONObject productsFilter(Request r) throws Exception {
        JSONObject vendor = vendor(r.get("vendor_id"));
        JSONArray perfumes = new JSONArray();
        if (vendor != null) {
            for (JSONObject perfume : perfumes(vendor)) {
                if (perfume.getString("cid").equals(r.get("filter_type"))) {
                    perfumes.put(perfumeSummary(vendor, perfume, "quantities"));
                }
            }
        }
        return ok("Perfumes of this category", "عطور هذه الفئة").put("perfume_images_path", path(r, "perfumes")).put("perfumes", perfumes);
    }

    List<JSONObject> cart(String uid) {
        List<JSONObject> cart = carts.get(uid);
        if (cart == null) {
            cart = new ArrayList<>();
            carts.put(uid, cart);
        }
        return cart;
    }

    private JSONObject checkVendor(Request r) throws Exception {
        List<JSONObject> cart = cart(r.get("user_id"));
        if (cart.isEmpty()) {
            return fail("Your cart is empty", "سلتك فارغة");
        }
        return ok("The vendor of your cart", "بائع سلتك").put("vendor_id", cart.get(0).getString("vendor_id"));
    }

    private JSONObject bookmark(Request r) throws Exception {
        if (user(r.get("user_id")) == null || vendor(r.get("vendor_id")) == null) {
            return fail("Unknown user or vendor", "مستخدم أو بائع غير معروف");
        }
        List<String> list = bookmarks.get(r.get("user_id"));
        if (list == null) {
            list = new ArrayList<>();
            bookmarks.put(r.get("user_id"), list);
        }
        if (list.remove(r.get("vendor_id"))) {
            return ok("Removed from your bookmarks", "تمت الإزالة من المفضلة");
        }
        list.add(r.get("vendor_id"));
        return ok("Added to your bookmarks", "تمت الإضافة إلى المفضلة");
    }

    private JSONObject userBookmarks(Request r) throws Exception {
        JSONArray data = new JSONArray();
        List<String> list = bookmarks.get(r.get("user_id"));
        if (list != null) {
            for (String vid : list) {
                data.put(new JSONObject().put("vendor_id", vid).put("vendor_name", vendor(vid).getString("first_name")));
            }
        }
        return (data.length() == 0 ? fail("No bookmarks yet", "لا توجد مفضلة بعد") : ok("Your bookmarks", "مفضلتك")).put("data", data);
    }

    private JSONObject productDetails(Request r) throws Exception {
        JSONObject vendor = vendorOf(r.get("product_id"));
        if (vendor == null) {
            return fail("Unknown perfume", "عطر غير معروف");
        }
        JSONObject perfume = perfume(vendor, r.get("product_id"));
        String category = "";
        JSONArray categories = vendor.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            if (categories.getJSONObject(i).getString("cid").equals(perfume.getString("cid"))) {
                category = categories.getJSONObject(i).getString("category_name");
            }
        }
        JSONArray more = new JSONArray();
        JSONArray images = perfume.getJSONArray("images");
        for (int i = 0; i < images.length(); i++) {
            more.put(new JSONObject().put("perfume_images", images.getString(i)));
        }
        return ok("Perfume details", "تفاصيل العطر").put("product_images_path", path(r, "perfumes"))
                .put("product_details", new JSONObject().put("vendor_services_name", perfume.getString("name"))
                        .put("vendor_services_used_for", perfume.getString("used_for")).put("category_name", category)
                        .put("vendor_services_description_wt", perfume.getString("description")).put("vendor_services_image", perfume.getString("image")))
                .put("perfume_more_images", more).put("quantities", quantities(perfume));
    }

    private JSONObject ratings(Request r) throws Exception {
        String vid = r.get("vendor_id");
        int[] counts = new int[5];
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject review : reviews) {
            if (review.getString("vendor_id").equals(vid)) {
                counts[review.getInt("rating") - 1]++;
                mine.add(review);
            }
        }
        mine.sort((a, b) -> b.optString("created_date").compareTo(a.optString("created_date")));
        JSONArray details = new JSONArray();
        for (JSONObject review : mine) {
            JSONObject vendor = vendor(vid);
            JSONObject perfume = vendor == null ? null : perfume(vendor, review.getString("product_id"));
            details.put(new JSONObject().put("perfume_name", perfume == null ? "" : perfume.getString("name"))
                    .put("rating", String.valueOf(review.getInt("rating"))).put("user_name", review.getString("user_name"))
                    .put("review", review.getString("review")).put("created_date", review.getString("created_date")));
        }
        JSONArray countList = new JSONArray();
        for (int count : counts) {
            countList.put(String.valueOf(count));
        }
        return ok("Ratings and reviews", "التقييمات والمراجعات").put("Average_rating", averageRating(vid, null))
                .put("Total_Ratings", String.valueOf(mine.size())).put("Reviews_count", countList).put("Rating_details", details);
    }

    // ---- addresses ----

    private JSONObject savedAddress(Request r) throws Exception {
        JSONObject address = addresses.get(r.get("user_id"));
        if (address == null) {
            return fail("No saved address", "لا يوجد عنوان محفوظ");
        }
        return ok("Your saved address", "عنوانك المحفوظ").put("user_address", address);
    }

    private JSONObject addAddress(Request r) throws Exception {
        if (user(r.get("user_id")) == null) {
            return fail("Unknown user", "مستخدم غير معروف");
        }
        if (r.get("address").isEmpty()) {
            return fail("The address is required", "العنوان مطلوب");
        }
        JSONObject address = new JSONObject();
        for (String field : new String[]{"address", "name", "landmark", "flatno", "address_type", "phone_number", "extra_details"}) {
            address.put(field, r.get(field));
        }
        addresses.put(r.get("user_id"), address);
        return ok("Your address is saved", "تم حفظ عنوانك");
    }

    // ---- cart and orders ----

    List<JSONObject> gifts(String uid) {
        List<JSONObject> gifts = giftCarts.get(uid);
        if (gifts == null) {
            gifts = new ArrayList<>();
            giftCarts.put(uid, gifts);
        }
        return gifts;
    }

    JSONObject bouquet(String id) throws Exception {
        return find(list(seed.getJSONArray("bouquets")), "bouquet_id", id);
    }

    private int linePrice(JSONObject line) throws Exception {
        JSONObject perfume = perfume(vendor(line.getString("vendor_id")), line.getString("product_id"));
        return quantity(perfume, line.getString("quantity_id")).getInt("price") * line.getInt("count");
    }

    /** What the given cart lines and gift lines cost together. */
    private int amount(List<JSONObject> lines, List<JSONObject> gifts) throws Exception {
        int amount = 0;
        for (JSONObject line : lines) {
            amount += linePrice(line);
        }
        for (JSONObject gift : gifts) {
            amount += bouquet(gift.getString("bouquet_id")).getInt("price");
        }
        return amount;
    }

    private JSONObject withTotals(JSONObject reply, String uid) throws Exception {
        int items = gifts(uid).size();
        for (JSONObject line : cart(uid)) {
            items += line.getInt("count");
        }
        return reply.put("total_cart_items", String.valueOf(items)).put("cart_total_amount", String.valueOf(amount(cart(uid), gifts(uid))));
    }

    private JSONObject line(String uid, String cartId) throws Exception {
        return find(cart(uid), "cart_id", cartId);
    }

    private JSONObject addToCart(Request r) throws Exception {
        String uid = r.get("user_id");
        JSONObject vendor = vendor(r.get("vendor_id"));
        JSONObject perfume = vendor == null ? null : perfume(vendor, r.get("product_id"));
        if (user(uid) == null || perfume == null || quantity(perfume, r.get("quantity_id")) == null) {
            return fail("Unknown user or perfume", "مستخدم أو عطر غير معروف");
        }
        List<JSONObject> cart = cart(uid);
        if (!cart.isEmpty() && !cart.get(0).getString("vendor_id").equals(r.get("vendor_id"))) {
            return fail("Your cart holds another vendor's perfumes", "سلتك تحتوي على عطور بائع آخر");
        }
        int count = r.get("quantity").isEmpty() ? 1 : Integer.parseInt(r.get("quantity"));
        for (JSONObject line : cart) {
            if (line.getString("quantity_id").equals(r.get("quantity_id"))) {
                line.put("count", line.getInt("count") + count);
                return withTotals(ok("Added to your cart", "تمت الإضافة إلى السلة"), uid);
            }
        }
        cart.add(new JSONObject().put("cart_id", newId()).put("vendor_id", r.get("vendor_id")).put("product_id", r.get("product_id"))
                .put("quantity_id", r.get("quantity_id")).put("count", count));
        return withTotals(ok("Added to your cart", "تمت الإضافة إلى السلة"), uid);
    }

    private JSONObject removeCart(Request r) throws Exception {
        cart(r.get("user_id")).clear();
        gifts(r.get("user_id")).clear();
        return withTotals(ok("Your cart is empty now", "تم إفراغ سلتك"), r.get("user_id"));
    }

    private JSONObject cartList(Request r) throws Exception {
        String uid = r.get("user_id");
        if (user(uid) == null) {
            return fail("Unknown user", "مستخدم غير معروف");
        }
        JSONArray list = new JSONArray();
        for (JSONObject line : cart(uid)) {
            JSONObject vendor = vendor(line.getString("vendor_id"));
            JSONObject perfume = perfume(vendor, line.getString("product_id"));
            JSONObject quantity = quantity(perfume, line.getString("quantity_id"));
            list.put(new JSONObject().put("cart_id", line.getString("cart_id")).put("vendor_id", vendor.getString("vid"))
                    .put("product_id", perfume.getString("id")).put("quantity_id", quantity.getString("qid"))
                    .put("vendor_services_name", perfume.getString("name")).put("vendor_name", vendor.getString("first_name"))
                    .put("providing_types", perfume.getString("used_for")).put("perfume_quantity", quantity.getString("quantity"))
                    .put("cart_quantity", String.valueOf(line.getInt("count"))).put("perfume_price", quantity.getString("price"))
                    .put("vendor_services_image", perfume.getString("image")));
        }
        JSONArray giftList = new JSONArray();
        for (JSONObject gift : gifts(uid)) {
            JSONObject bouquet = bouquet(gift.getString("bouquet_id"));
            giftList.put(new JSONObject(bouquet.toString()).put("gcid", gift.getString("gcid")));
        }
        return withTotals(ok("Your cart", "سلتك"), uid).put("product_image_path", path(r, "perfumes"))
                .put("gift_images_path", path(r, "bouquets")).put("list", list).put("gift_details", giftList);
    }

    private JSONObject updateQuantity(Request r) throws Exception {
        JSONObject line = line(r.get("user_id"), r.get("cart_id"));
        int count = r.get("quantity").matches("\\d+") ? Integer.parseInt(r.get("quantity")) : 0;
        if (line == null || count < 1) {
            return fail("This item can't be changed", "لا يمكن تعديل هذا العنصر");
        }
        line.put("count", count);
        return withTotals(ok("Quantity updated", "تم تحديث الكمية"), r.get("user_id"));
    }

    private JSONObject deleteCart(Request r) throws Exception {
        JSONObject line = line(r.get("user_id"), r.get("cart_id"));
        if (line == null) {
            return fail("This item is not in your cart", "هذا العنصر ليس في سلتك");
        }
        cart(r.get("user_id")).remove(line);
        return withTotals(ok("Removed from your cart", "تمت الإزالة من السلة"), r.get("user_id"));
    }

    private JSONObject bouquets(Request r) throws Exception {
        return ok("Gifts and flowers", "الهدايا والزهور").put("bouquets_image_path", path(r, "bouquets")).put("bouquets", seed.getJSONArray("bouquets"));
    }

    private JSONObject addGift(Request r) throws Exception {
        if (user(r.get("user_id")) == null || bouquet(r.get("bouquet_id")) == null) {
            return fail("Unknown user or gift", "مستخدم أو هدية غير معروفة");
        }
        gifts(r.get("user_id")).add(new JSONObject().put("gcid", newId()).put("bouquet_id", r.get("bouquet_id")));
        return withTotals(ok("The gift is added to your cart", "تمت إضافة الهدية إلى السلة"), r.get("user_id"));
    }

    private JSONObject deleteGift(Request r) throws Exception {
        JSONObject gift = find(gifts(r.get("user_id")), "gcid", r.get("gift_cart_id"));
        if (gift == null) {
            return fail("This gift is not in your cart", "هذه الهدية ليست في سلتك");
        }
        gifts(r.get("user_id")).remove(gift);
        return withTotals(ok("The gift is removed from your cart", "تمت إزالة الهدية من السلة"), r.get("user_id"));
    }

    private int couponAmount(String code) throws Exception {
        JSONArray coupons = seed.getJSONArray("coupons");
        for (int i = 0; i < coupons.length(); i++) {
            if (coupons.getJSONObject(i).getString("coupon_code").equalsIgnoreCase(code)) {
                return coupons.getJSONObject(i).getInt("amount");
            }
        }
        return -1;
    }

    private JSONObject applyCoupon(Request r) throws Exception {
        int discount = couponAmount(r.get("coupon_code"));
        if (discount < 0) {
            return fail("This coupon code is not valid", "رمز القسيمة غير صالح");
        }
        int total = amount(cart(r.get("user_id")), gifts(r.get("user_id")));
        return ok("The coupon is applied", "تم تطبيق القسيمة")
                .put("coupon_details", new JSONObject().put("coupon_code", r.get("coupon_code").toUpperCase()).put("amount", String.valueOf(discount)))
                .put("cart_total_after_discount", String.valueOf(Math.max(0, total - discount)));
    }

    private static List<String> ids(String joined) {
        List<String> ids = new ArrayList<>();
        for (String id : joined.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    private JSONObject scheduleDelivery(Request r) throws Exception {
        String uid = r.get("user_id");
        if (!r.get("date").matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
            return fail("Please choose a delivery day", "الرجاء اختيار يوم التوصيل");
        }
        List<JSONObject> lines = new ArrayList<>();
        for (String id : ids(r.get("cart_id"))) {
            if (line(uid, id) != null) {
                lines.add(line(uid, id));
            }
        }
        List<JSONObject> gifts = new ArrayList<>();
        for (JSONObject gift : gifts(uid)) {
            if (ids(r.get("gift_cart_id")).contains(gift.getString("gcid"))) {
                gifts.add(gift);
            }
        }
        if (lines.isEmpty()) {
            return fail("Your cart is empty", "سلتك فارغة");
        }
        String[] day = r.get("date").split("-");
        int discount = r.get("coupon_code").isEmpty() ? 0 : Math.max(0, couponAmount(r.get("coupon_code")));
        int delivery = r.get("delivery_charges").matches("\\d+") ? Integer.parseInt(r.get("delivery_charges")) : 0;
        int total = Math.max(0, amount(lines, gifts) - discount) + delivery;
        JSONObject vendor = vendor(lines.get(0).getString("vendor_id"));
        JSONArray items = new JSONArray();
        for (JSONObject line : lines) {
            JSONObject perfume = perfume(vendor, line.getString("product_id"));
            items.put(new JSONObject().put("product_id", perfume.getString("id")).put("quantity_id", line.getString("quantity_id"))
                    .put("vendor_services_name", perfume.getString("name")).put("vendor_services_image", perfume.getString("image"))
                    .put("vendor_services_used_for", perfume.getString("used_for"))
                    .put("perfume_quantity", quantity(perfume, line.getString("quantity_id")).getString("quantity")));
        }
        JSONObject address = new JSONObject();
        for (String field : new String[]{"address", "name", "flatno", "landmark", "address_type", "phone_number", "extra_details"}) {
            address.put(field, r.get(field));
        }
        JSONObject order = new JSONObject().put("user_id", uid).put("vendor_id", vendor.getString("vid"))
                .put("vendor_name", vendor.getString("first_name")).put("transaction_id", "AR" + newId())
                .put("date", String.format("%s-%02d-%02d", day[0], Integer.parseInt(day[1]), Integer.parseInt(day[2])))
                .put("time", r.get("time")).put("ordered_date", now())
                .put("payment_type", r.get("payment_type")).put("total_amount", String.valueOf(total)).put("address", address).put("items", items);
        // No payment is taken, whatever the payment type. The order is only added to the in-memory
        // list, which reset() clears.
        orders.add(order);
        cart(uid).removeAll(lines);
        gifts(uid).removeAll(gifts);
        return ok("Your order is placed", "تم تقديم طلبك").put("Order Details", new JSONObject().put("payment_type", order.getString("payment_type"))
                .put("transaction_id", order.getString("transaction_id")).put("total_amount", order.getString("total_amount"))
                .put("vendor_name", order.getString("vendor_name")));
    }

    private JSONObject orderHistory(Request r) throws Exception {
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        JSONArray history = new JSONArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            JSONObject order = orders.get(i);
            if (!order.getString("user_id").equals(r.get("user_id"))) {
                continue;
            }
            JSONArray items = new JSONArray();
            JSONArray ordered = order.getJSONArray("items");
            for (int j = 0; j < ordered.length(); j++) {
                JSONObject item = new JSONObject(ordered.getJSONObject(j).toString());
                items.put(item.put("perfume_avrg_rating", averageRating(order.getString("vendor_id"), item.getString("product_id"))));
            }
            history.put(new JSONObject().put("user_id", order.getString("user_id")).put("vendor_id", order.getString("vendor_id"))
                    .put("vendor_name", order.getString("vendor_name")).put("transaction_id", order.getString("transaction_id"))
                    .put("date", order.getString("date")).put("ordered_date", order.getString("ordered_date"))
                    .put("work_status", order.getString("date").compareTo(today) < 0 ? "1" : "0").put("cart_details", items));
        }
        return (history.length() == 0 ? fail("No orders yet", "لا توجد طلبات بعد") : ok("Your orders", "طلباتك"))
                .put("perfume_images_path", path(r, "perfumes")).put("order_history", history);
    }

    private JSONObject review(Request r) throws Exception {
        JSONObject user = user(r.get("user_id"));
        JSONObject vendor = vendor(r.get("vendor_id"));
        double rating = r.get("rating").matches("\\d+(\\.\\d+)?") ? Double.parseDouble(r.get("rating")) : 0;
        if (user == null || vendor == null || perfume(vendor, r.get("product_id")) == null) {
            return fail("Unknown user or perfume", "مستخدم أو عطر غير معروف");
        }
        if (rating < 1 || rating > 5 || r.get("review").isEmpty()) {
            return fail("A rating from 1 to 5 and a review are needed", "التقييم من 1 إلى 5 والمراجعة مطلوبان");
        }
        reviews.add(new JSONObject().put("vendor_id", vendor.getString("vid")).put("product_id", r.get("product_id"))
                .put("user_name", user.getString("first_name")).put("rating", (int) Math.round(rating)).put("review", r.get("review"))
                .put("created_date", now()));
        return ok("Thank you for your review", "شكراً لمراجعتك");
    }

    // ---- chat ----

    private JSONObject chat(Request r) throws Exception {
        if (user(r.get("user_id")) == null || vendor(r.get("vendor_id")) == null) {
            return fail("Unknown user or vendor", "مستخدم أو بائع غير معروف");
        }
        String key = r.get("user_id") + "/" + r.get("vendor_id");
        List<JSONObject> conversation = chats.get(key);
        if (conversation == null) {
            conversation = new ArrayList<>();
            chats.put(key, conversation);
        }
        String sentBy = r.get("sent_by").isEmpty() ? "user" : r.get("sent_by");
        String sentAt = now();
        if (!r.get("message").isEmpty()) {
            conversation.add(new JSONObject().put("message", r.get("message")).put("file", "").put("sent_by", sentBy).put("date", sentAt));
        }
        for (int i = 0; i < r.fileNames.size(); i++) {
            if (r.fileNames.get(i)[0].equals("file[]")) {
                String file = store("chat", r.fileNames.get(i)[1], r.fileData.get(i));
                conversation.add(new JSONObject().put("message", "").put("file", file).put("sent_by", sentBy).put("date", sentAt));
            }
        }
        return ok("Your conversation", "محادثتك").put("images_path", path(r, "chat")).put("chat_data", new JSONArray(conversation));
    }
}
