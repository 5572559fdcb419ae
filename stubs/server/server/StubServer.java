package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's server, which is not part of the project: a small working replacement on
 * the JDK's HTTP server that answers each call the app makes (the API, the pay page, the files and
 * the images) on 127.0.0.1. Members, favourites, purchases, comments and tickets live in memory;
 * categories, packages, their files and comments come from data.json beside this folder, and the
 * files and images from its files/ and img/ folders.
 * The SMS gateway is a plain stand-in: each SMS goes to the log and to {@link #sms}. The payment
 * gateway is a billing stand-in: its page always answers unpaid; only a test's own call of
 * {@link #markPaid} marks a purchase paid.
 */
public class StubServer {
    public final JSONObject data;
    public final List<String> sms = new CopyOnWriteArrayList<>();
    /** A test's own switch: while true, every connection is dropped unanswered, as with no network. */
    public volatile boolean unreachable;
    /** The path of each request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Path dir;
    private final HttpServer http;
    private final Random random = new Random();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Member> byPhone = new HashMap<>();
    private final Map<String, Member> byToken = new HashMap<>();
    private final List<Purchase> purchases = new ArrayList<>();
    private final Map<String, Integer> faults = new HashMap<>();

    static class Member {
        String phone, token;
        Object name = JSONObject.NULL, lastname = JSONObject.NULL;
        Set<Integer> fancies = new LinkedHashSet<>();
        JSONArray tickets = new JSONArray();
    }

    static class Purchase {
        int id;
        Member member;
        List<Integer> objects = new ArrayList<>();
        boolean paid;
    }

    public StubServer(int port, String dir) throws IOException, JSONException {
        this.dir = Paths.get(dir);
        data = new JSONObject(new String(Files.readAllBytes(this.dir.resolve("data.json")), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        log("listening on http://127.0.0.1:" + port);
    }

    public static void main(String[] args) throws Exception {
        new StubServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/server");
    }

    public void stop() {
        http.stop(0);
    }

    /** A test's own call: the buyer paid purchase {@code id}. */
    public synchronized void markPaid(int id) {
        for (Purchase p : purchases) {
            if (p.id == id) p.paid = true;
        }
    }

    /** A test's own call: the next call of {@code path} fails with {@code status}. */
    public synchronized void failNext(String path, int status) {
        faults.put(path, status);
    }

    private static void log(String line) {
        System.out.println("[server] " + line);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        if (unreachable) {
            ex.close();
            return;
        }
        String path = ex.getRequestURI().getPath();
        try {
            JSONObject p = params(ex);
            log(ex.getRequestMethod() + " " + path + " " + p);
            requests.add(path);
            if (path.startsWith("/uploads/") || path.startsWith("/img/")) {
                Path file = dir.resolve(path.startsWith("/img/") ? "img" : "files").resolve(path.substring(path.indexOf('/', 1) + 1));
                if (Files.isRegularFile(file)) send(ex, 200, type(file.toString()), Files.readAllBytes(file));
                else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Integer fault = faults.remove(path);
            Object answer = fault != null ? status(fault, "خطای آزمایشی") : answer(path, p);
            if (answer instanceof String) send(ex, 200, "text/html; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
            else if (answer != null) send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            log("error: " + e);
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object answer(String path, JSONObject p) throws JSONException {
        switch (path) {
            case "/api/User/Category":
                return data.getJSONArray("Categories");
            case "/api/User/AppVersion":
                if (data.getString("Version").equals(p.optString("version"))) return new JSONObject().put("Status", "3");
                return new JSONObject().put("Status", "2").put("Message", data.getString("UpdateMessage"));
            case "/api/User/CustomMessage":
                String message = data.getJSONObject("Messages").optString(p.optString("witch"), null);
                return message == null ? status(0, "پیام پیدا نشد") : new JSONObject().put("Status", "1").put("Message", message);
            case "/api/User/CategoryObjects":
                return categoryObjects(p.optInt("id", -1));
            case "/api/User/UserLogin":
                return login(p.optString("phone"), p.optString("verifycode", null));
            case "/api/Pay/PayUserBuy":
                return payPage(p);
            case "/pay_result":
                return "<html><body><p>نتیجه پرداخت: پرداخت نشد</p></body></html>";
        }
        Member m = byToken.get(p.optString("token"));
        if (m == null) return status(401, null);
        switch (path) {
            case "/api/User/UserInformation":
                return new JSONObject().put("Name", m.name).put("Lastname", m.lastname);
            case "/api/User/UpdateUser":
                if (p.optString("name").trim().isEmpty() || p.optString("lastname").trim().isEmpty())
                    return status(0, "نام و نام خانوادگی را وارد کنید");
                m.name = p.getString("name");
                m.lastname = p.getString("lastname");
                return new JSONObject().put("Status", "1");
            case "/api/User/ObjectInfo":
                int id = p.optInt("id", -1);
                if (object(id) == null) return status(0, "پکیج پیدا نشد");
                Purchase bought = null;
                for (Purchase b : purchases)
                    if (b.member == m && b.paid && b.objects.contains(id)) bought = b;
                return new JSONObject().put("IsBuy", bought != null).put("BuyId", bought == null ? 0 : bought.id)
                        .put("IsFancy", m.fancies.contains(id));
            case "/api/User/AddFancy":
            case "/api/User/RemoveFancy":
                int objectId = p.optInt("objectid", -1);
                if (object(objectId) == null) return status(0, "پکیج پیدا نشد");
                if (path.endsWith("AddFancy")) m.fancies.add(objectId);
                else m.fancies.remove(objectId);
                return new JSONObject().put("Status", "1");
            case "/api/User/UserFancies":
                JSONArray fancies = new JSONArray();
                for (int f : m.fancies) fancies.put(object(f));
                return fancies;
            case "/api/User/Buy":
                return buy(m, p.optJSONArray("objects"));
            case "/api/User/UserBuys":
                JSONArray buys = new JSONArray();
                for (Purchase b : purchases) {
                    if (b.member != m || (p.has("id") && p.optInt("id") != b.id)) continue;
                    JSONArray objects = new JSONArray();
                    for (int o : b.objects) objects.put(object(o));
                    buys.put(new JSONObject().put("Id", b.id).put("IsPay", b.paid).put("Objects", objects));
                }
                return buys;
            case "/api/User/Comments":
                int commented = p.optInt("id", -1);
                if (object(commented) == null) return status(0, "پکیج پیدا نشد");
                JSONArray comments = new JSONArray();
                JSONArray all = data.getJSONArray("Comments");
                for (int i = 0; i < all.length(); i++)
                    if (all.getJSONObject(i).getInt("ObjectId") == commented) comments.put(all.getJSONObject(i));
                return comments;
            case "/api/User/SendInviteSMS":
                String phone = p.optString("phone");
                if (!phone.matches("\\d{11}")) return status(0, "شماره تلفن معتبر نیست");
                sendSms(phone, "دوست شما " + m.phone + " شما را به برنامه دعوت کرده است");
                return new JSONObject().put("Status", "1");
            case "/api/User/NewSuggest":
                if (p.optString("title").trim().isEmpty() || p.optString("what").trim().isEmpty())
                    return status(0, "عنوان و توضیحات تیکت را وارد کنید");
                Date now = new Date();
                m.tickets.put(new JSONObject().put("Id", m.tickets.length() + 1)
                        .put("Date", new SimpleDateFormat("yyyy/MM/dd").format(now))
                        .put("Time", new SimpleDateFormat("HH:mm").format(now))
                        .put("Title", p.getString("title")).put("What", p.getString("what")));
                return new JSONObject().put("Status", "1");
            case "/api/User/UserSuggests":
                return m.tickets;
        }
        return null;
    }

    private Object categoryObjects(int groupId) throws JSONException {
        boolean known = false;
        JSONArray cats = data.getJSONArray("Categories");
        for (int i = 0; i < cats.length(); i++) {
            JSONObject cat = cats.getJSONObject(i);
            known |= cat.getInt("Id") == groupId;
            JSONArray subs = cat.getJSONArray("SubCat");
            for (int j = 0; j < subs.length(); j++) known |= subs.getJSONObject(j).getInt("Id") == groupId;
        }
        if (!known) return status(0, "دسته بندی پیدا نشد");
        JSONArray objects = data.getJSONArray("Objects");
        JSONArray found = new JSONArray();
        for (int i = 0; i < objects.length(); i++) {
            JSONObject o = objects.getJSONObject(i);
            if (o.getInt("GroupId") == groupId) {
                JSONObject listed = new JSONObject(o.toString());
                listed.remove("Files");
                found.put(listed);
            }
        }
        return found;
    }

    private JSONObject object(int id) throws JSONException {
        JSONArray objects = data.getJSONArray("Objects");
        for (int i = 0; i < objects.length(); i++)
            if (objects.getJSONObject(i).getInt("Id") == id) return objects.getJSONObject(i);
        return null;
    }

    private JSONObject login(String phone, String code) throws JSONException {
        if (!phone.matches("\\d{11}")) return status(0, "شماره تلفن معتبر نیست");
        if (code == null) {
            String sent = String.format("%05d", random.nextInt(100000));
            codes.put(phone, sent);
            sendSms(phone, "کد ورود شما: " + sent);
            return new JSONObject().put("Status", "2");
        }
        if (!code.equals(codes.get(phone))) return status(0, "کد وارد شده صحیح نیست");
        codes.remove(phone);
        Member m = byPhone.get(phone);
        if (m == null) {
            m = new Member();
            m.phone = phone;
            m.token = UUID.randomUUID().toString();
            byPhone.put(phone, m);
            byToken.put(m.token, m);
        }
        return new JSONObject().put("Status", "1").put("Profile",
                new JSONObject().put("Token", m.token).put("Name", m.name).put("Lastname", m.lastname));
    }

    private JSONObject buy(Member m, JSONArray objects) throws JSONException {
        if (objects == null || objects.length() == 0) return status(0, "پکیجی انتخاب نشده است");
        Purchase b = new Purchase();
        for (int i = 0; i < objects.length(); i++) {
            JSONObject o = objects.getJSONObject(i);
            JSONObject known = object(o.optInt("ObjectId", -1));
            if (known == null || known.getInt("Price") != o.optInt("Price", -1)) return status(0, "پکیج یا قیمت معتبر نیست");
            b.objects.add(known.getInt("Id"));
        }
        b.id = purchases.size() + 1;
        b.member = m;
        purchases.add(b);
        return new JSONObject().put("Status", "1").put("Data", new JSONObject().put("Id", b.id));
    }

    private Object payPage(JSONObject p) throws JSONException {
        Member m = byToken.get(p.optString("token"));
        for (Purchase b : purchases) {
            if (b.member == m && String.valueOf(b.id).equals(p.optString("requestid"))) {
                String back = "/pay_result?RequestId=" + b.id + "&Status=NOK";
                return "<html><body><p>درگاه پرداخت (نمونه): پرداخت انجام نشد</p><a href=\"" + back + "\">بازگشت</a>"
                        + "<script>location.href='" + back + "';</script></body></html>";
            }
        }
        return "<html><body><p>درخواست پرداخت پیدا نشد</p></body></html>";
    }

    private void sendSms(String phone, String text) {
        sms.add(phone + ": " + text);
        log("SMS to " + phone + ": " + text);
    }

    private static JSONObject status(int status, String message) throws JSONException {
        JSONObject o = new JSONObject().put("Status", status);
        return message == null ? o : o.put("Message", message);
    }

    /** Form fields, a JSON body and the query, with their names in lower case. */
    private static JSONObject params(HttpExchange ex) throws IOException, JSONException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        JSONObject given = body.startsWith("{") ? new JSONObject(body) : new JSONObject();
        String query = ex.getRequestURI().getRawQuery();
        for (String form : new String[]{body.startsWith("{") ? "" : body, query == null ? "" : query}) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) given.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        JSONObject p = new JSONObject();
        for (java.util.Iterator<String> keys = given.keys(); keys.hasNext(); ) {
            String key = keys.next();
            p.put(key.toLowerCase(), given.get(key));
        }
        return p;
    }

    private static String type(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".pdf")) return "application/pdf";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
