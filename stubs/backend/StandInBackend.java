/*
 * StandInBackend: a stand-in for the Babyhuts app's backend, which can't be had here.
 *
 * A small working replacement on the JDK's HttpsServer and HttpServer (127.0.0.1 only), behind one
 * port that acts as the proxy the app is given: the JVM's https.proxyHost/https.proxyPort and
 * http.proxyHost/http.proxyPort point at it. A CONNECT www.appserver.example:443 (or
 * www.shop.example:443) is tunnelled to the HttpsServer, which answers the app's calls over TLS with
 * the key build/resources.sh makes once (target/backend.p12; its certificate target/backend.crt
 * names both hosts, and clients must trust it); any other request arrives with an absolute URI
 * (the seed's http:// image paths) and is relayed to the HttpServer, which holds only the images
 * and the payment failure page; the calls answer over TLS alone. Routes are matched by path only.
 * Every reply is computed from seed.json (loaded fresh for each instance) and from what earlier
 * calls stored in memory. Calls are listed in ../shared/backend.md.
 *
 * Start: StandInBackend.start(port) (0 = any free port), or main(args) with the port (default 8089),
 * from the project's root.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * Builds its TLS context from the keystore and reads the seed, then the constructor copies the
 * seed's lists into memory, sets each id counter one past the highest seeded id, and renders a
 * solid-colour PNG for every school and slider image, keyed by its URL path. routes binds each
 * call's path to a handler that merges query and body fields and runs the call under the
 * instance's lock, because calls read and change the shared lists and counters. The handler wraps
 * the call's answer as {"result": ...}, or sends 500 when it throws. Only then do both servers
 * start and a daemon thread begin accepting proxy connections, each relayed on threads of its own.
 */
public class StandInBackend {

    /** Path of the payment gateway page (Payment's WebView posts here); tests may replace it. */
    public static final String PAYMENT_GATEWAY = "/web-app/ws-paymet/submit_form.php";
    /** The failure return the gateway stand-in sends the WebView to. */
    public static final String PAYMENT_FAILURE_URL = "http://settlement/WEB-INF/jsp/postBackParam.jsp";
    /** Prefix of the placeholder images (school_image_path and school_slider_image lie under it). */
    public static final String IMAGES = "/web-app/uploads/";
    /** The TLS key and its certificate, made by build/resources.sh; paths from the project's root. */
    public static final String KEYSTORE = "target/backend.p12", CERTIFICATE = "target/backend.crt";
    static final String KEYSTORE_PASSWORD = "standin";

    static final String[] DETAIL_KEYS = {"school_name", "other_info", "address", "contact_number",
            "School_timing", "admision_mode", "video_url", "latitude", "longitude", "director_msg_type",
            "direcotr_message", "picky_up_mode", "toys", "video_rec", "food_and_snakes", "hourly_charges",
            "daily_charges", "weekly_charges", "monthly_charges", "yearly_charges", "refundable_other_charges",
            "hourly_amount", "daily_amount", "weekly_amount", "monthly_amount", "yearly_amount", "other_amount",
            "picky_up_charges", "safty_masure", "travel_rdius", "event_info", "no_techers", "no_ayas", "doctors",
            "other_staff", "s_t_ratio", "sq_ft_area", "residental", "ac_non_ac", "max_capicity", "timing",
            "mode_communication", "no_kides", "kides_group", "curriculum"};

    interface Call {
        JSONObject answer(Map<String, String> p) throws JSONException;
    }

    /** The app's calls (HTTPS, through CONNECT), and the plain requests; the proxy port in front. */
    private final HttpsServer server;
    private final HttpServer plain;
    private final ServerSocket proxy;
    private final String imagePath, sliderPath;
    private final List<JSONObject> cities, places, schools, users, notifications;
    private final List<JSONObject> reviews, wishlist, chosenPlaces = new ArrayList<JSONObject>();
    /** Admissions and pay-fees records; one id sequence ("kind" tells them apart). */
    private final List<JSONObject> admissions = new ArrayList<JSONObject>();
    private final List<JSONObject> appointments = new ArrayList<JSONObject>();
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private int nextReview, nextWish, nextPlace, nextAdmission = 1, nextAppointment = 1;

    private StandInBackend(HttpsServer server, HttpServer plain, ServerSocket proxy, JSONObject seed) throws JSONException {
        this.server = server;
        this.plain = plain;
        this.proxy = proxy;
        imagePath = seed.getString("school_image_path");
        sliderPath = seed.getString("school_slider_image");
        cities = list(seed, "cities");
        places = list(seed, "places");
        schools = list(seed, "schools");
        users = list(seed, "users");
        notifications = list(seed, "notifications");
        reviews = list(seed, "reviews");
        wishlist = list(seed, "wishlist");
        nextReview = maxId(reviews, "rating_id") + 1;
        nextWish = maxId(wishlist, "w_id") + 1;
        nextPlace = maxId(places, "id") + 1;
        int colour = 0;
        for (JSONObject s : schools) {
            images.put(pathOf(imagePath) + s.getString("school_image"), png(colour++));
            JSONArray more = s.getJSONArray("images");
            for (int i = 0; i < more.length(); i++) {
                images.put(pathOf(sliderPath) + more.getJSONObject(i).getString("school_sec_image"), png(colour++));
            }
        }
    }

    // ------------------------------------------------------------------ public API

    public static StandInBackend start(int port) throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        SSLContext tls = tls();
        ServerSocket proxy = new ServerSocket(port, 50, local);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(local, 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        HttpServer plain = HttpServer.create(new InetSocketAddress(local, 0), 0);
        final StandInBackend b;
        try {
            b = new StandInBackend(server, plain, proxy, loadSeed());
        } catch (JSONException e) {
            proxy.close();
            throw new IOException("bad seed.json: " + e.getMessage(), e);
        }
        b.routes();
        server.start();
        plain.start();
        daemon(b::accept);
        return b;
    }

    /** The proxy port the app is pointed at. */
    public int port() {
        return proxy.getLocalPort();
    }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException e) {
            // already closed
        }
        server.stop(0);
        plain.stop(0);
    }

    /** The HTTPS server, which answers the app's calls; tests may replace its contexts. */
    public HttpServer server() {
        return server;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 8089;
        final StandInBackend b = start(port);
        System.out.println("StandInBackend (stand-in for the app's backend) listening on 127.0.0.1:" + b.port()
                + " - run the app with -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + b.port()
                + " (and the same http.proxy*), trusting " + new File(CERTIFICATE).getAbsolutePath());
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            public void run() {
                b.stop();
            }
        }));
        new CountDownLatch(1).await();
    }

    // ------------------------------------------------------------------ routes

    private void routes() {
        json("ws-school-list/ws_check_for_city_app_service_available_or_not.php", this::cityCheck);
        json("ws-school-list/ws_school_list_by_distance.php", this::schoolList);
        json("ws-school-list/ws_school_list_by_distance_filter.php", this::schoolList);
        json("ws-school-list/ws_school_list_by_distance_search.php", this::schoolSearch);
        json("ws-school-list/ws_school_details_by_id.php", this::schoolDetails);
        json("ws-login/ws-login.php", this::login);
        json("ws-account/ws-get-user-data-by-id.php", this::getUser);
        json("ws-account/ws-edit-profile.php", this::editProfile);
        json("ws-account/ws-change-pass-action.php", this::changePassword);
        json("ws-account/ws_user_search_location.php", this::searchLocation);
        json("ws-account/ws_user_search_location_insert.php", this::insertLocation);
        json("ws-wish-list/ws-add-to-wish-list.php", this::toggleWish);
        json("ws-wish-list/ws_school_wish_list_by_distance.php", this::wishList);
        json("ws-wish-list/ws-remove-froam-wish-list.php", this::removeWish);
        json("ws-notification/ws_all_notifivation-list.php", this::notificationList);
        json("ws-reviews/ws_school_review_list.php", this::reviewList);
        json("ws-reviews/ws-add-to-review.php", this::addReview);
        json("ws-appointment/ws-take-appointment.php", this::takeAppointment);
        json("ws-admission/ws-take-admission-step-one.php", this::admissionStepOne);
        json("ws-admission/ws-get-parent_name-by-id-and-fees.php", this::admissionFees);
        json("ws-admission/ws-take-admission-step-two.php", this::admissionStepTwo);
        json("ws-admission/ws_my_admission.php", this::myAdmissions);
        json("ws-make-payment/ws-make-new-payment.php", this::newPayment);
        server.createContext(PAYMENT_GATEWAY, new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                if (!exact(ex, PAYMENT_GATEWAY)) return;
                Map<String, String> p = params(ex);
                send(ex, 200, "text/html; charset=utf-8", gatewayPage(p));
            }
        });
        final String failure = pathOf(PAYMENT_FAILURE_URL);
        context(failure, new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                if (!exact(ex, failure)) return;
                send(ex, 200, "text/html; charset=utf-8", "<html><body><p>Payment not completed.</p></body></html>\n");
            }
        });
        context(IMAGES, new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                byte[] png = images.get(ex.getRequestURI().getPath());
                if (png == null) send(ex, 404, "text/plain", "not found\n");
                else send(ex, 200, "image/png", png);
            }
        });
        context("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                send(ex, 404, "text/plain", "not found\n");
            }
        });
    }

    private void json(String path, final Call call) {
        final String full = "/web-app/" + path;
        server.createContext(full, new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                if (!exact(ex, full)) return;
                Map<String, String> p = params(ex);
                String body;
                try {
                    synchronized (StandInBackend.this) {
                        body = new JSONObject().put("result", call.answer(p)).toString();
                    }
                } catch (Exception e) {
                    send(ex, 500, "text/plain", "error: " + e + "\n");
                    return;
                }
                send(ex, 200, "application/json; charset=utf-8", body + "\n");
            }
        });
    }

    /** Serves the path over HTTPS and plain HTTP alike (the app's calls are HTTPS only). */
    private void context(String path, HttpHandler handler) {
        server.createContext(path, handler);
        plain.createContext(path, handler);
    }

    // ------------------------------------------------------------------ places and schools

    JSONObject cityCheck(Map<String, String> p) throws JSONException {
        double[] pt = point(p);
        JSONObject best = null;
        double bestKm = Double.MAX_VALUE;
        for (JSONObject c : cities) {
            if (pt == null) break;
            double d = km(pt[0], pt[1], num(c.getString("lat")), num(c.getString("long")));
            if (d <= num(c.getString("radius_km")) && d < bestKm) {
                best = c;
                bestKm = d;
            }
        }
        if (best == null) return msg("0").put("city_name", "").put("msg_string", "false");
        return msg("1").put("city_name", best.getString("city_name")).put("msg_string", best.getString("msg_string"));
    }

    /** ws_school_list_by_distance and ws_school_list_by_distance_filter. */
    JSONObject schoolList(Map<String, String> p) throws JSONException {
        double[] pt = point(p);
        if (pt == null) return msg("0").put("offset", String.valueOf(offset(p))).put("current_address", "");
        return page(p, pt, near(pt, p, null), "0");
    }

    JSONObject schoolSearch(Map<String, String> p) throws JSONException {
        double[] pt = point(p);
        String word = opt(p, "search_word").trim();
        if (pt == null) return msg("0").put("offset", String.valueOf(offset(p))).put("current_address", "");
        List<JSONObject> rows = near(pt, p, word);
        return page(p, pt, rows, rows.isEmpty() ? "2" : "0");
    }

    /** Schools passing the request's filters, nearest first, as list rows. */
    private List<JSONObject> near(double[] pt, Map<String, String> p, String word) throws JSONException {
        String service = opt(p, "service_id");
        double maxKm = num(opt(p, "distance"));
        String feature = opt(p, "feature_name");
        String w = word == null ? null : word.toLowerCase(Locale.ROOT);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject s : schools) {
            if (!service.isEmpty() && !contains(s.getJSONArray("services"), service)) continue;
            if (yes(p, "video_rec") && !yes(s, "video_rec")) continue;
            if (yes(p, "picky_up_mode") && !yes(s, "picky_up_mode")) continue;
            if (!feature.isEmpty() && !yes(s, feature)) continue;
            if (w != null && !(s.getString("school_name") + " " + s.getString("address") + " " + s.getString("city"))
                    .toLowerCase(Locale.ROOT).contains(w)) continue;
            double d = km(pt[0], pt[1], num(s.getString("latitude")), num(s.getString("longitude")));
            if (maxKm > 0 && d > maxKm) continue;
            rows.add(row(s, d));
        }
        sortByKm(rows);
        return rows;
    }

    private JSONObject row(JSONObject s, double d) throws JSONException {
        JSONObject r = new JSONObject();
        r.put("id", s.getString("id")).put("school_name", s.getString("school_name")).put("city", s.getString("city"))
                .put("address", s.getString("address")).put("distance", fmt2(d)).put("school_image", s.getString("school_image"))
                .put("toys", s.getString("toys")).put("picky_up_mode", s.getString("picky_up_mode"))
                .put("video_rec", s.getString("video_rec")).put("rating", rating(s.getString("id")));
        r.put("_km", d);
        return r;
    }

    /** One page of rows: msg "1" with the rows, or emptyMsg when none is left at the offset. */
    private JSONObject page(Map<String, String> p, double[] pt, List<JSONObject> rows, String emptyMsg) throws JSONException {
        int offset = offset(p);
        int limit = (int) num(opt(p, "limit"));
        if (limit <= 0) limit = 10;
        String current = currentAddress(pt);
        if (offset >= rows.size()) {
            return msg(emptyMsg).put("offset", String.valueOf(offset)).put("current_address", current)
                    .put("school_image_path", imagePath);
        }
        JSONArray list = new JSONArray();
        int end = Math.min(rows.size(), offset + limit);
        for (int i = offset; i < end; i++) {
            rows.get(i).remove("_km");
            list.put(rows.get(i));
        }
        return msg("1").put("offset", String.valueOf(end)).put("current_address", current)
                .put("school_image_path", imagePath).put("school_list", list);
    }

    private String currentAddress(double[] pt) throws JSONException {
        String best = "";
        double bestKm = Double.MAX_VALUE;
        for (JSONObject pl : places) {
            double d = km(pt[0], pt[1], num(pl.getString("lat")), num(pl.getString("long")));
            if (d < bestKm) {
                bestKm = d;
                best = pl.getString("location_address");
            }
        }
        return best;
    }

    JSONObject schoolDetails(Map<String, String> p) throws JSONException {
        JSONObject s = school(opt(p, "school_id"));
        if (s == null) return msg("0").put("id", "").put("internet_handling_fees", "");
        JSONObject d = new JSONObject();
        for (String k : DETAIL_KEYS) d.put(k, s.optString(k, ""));
        JSONArray wish = new JSONArray();
        JSONObject entry = wishEntry(opt(p, "u_id"), s.getString("id"));
        if (entry != null) {
            wish.put(new JSONObject().put("wish_school_id", s.getString("id")).put("w_id", entry.getString("w_id")));
        }
        JSONArray imgs = new JSONArray();
        JSONArray more = s.getJSONArray("images");
        for (int i = 0; i < more.length(); i++) {
            JSONObject m = more.getJSONObject(i);
            imgs.put(new JSONObject().put("image_id", m.getString("image_id")).put("school_sec_image", m.getString("school_sec_image")));
        }
        return msg("1").put("id", s.getString("id")).put("internet_handling_fees", s.getString("internet_handling_fees"))
                .put("school_details", new JSONArray().put(d)).put("school_wish_details", wish)
                .put("school_slider_image", sliderPath).put("school_images_list", imgs);
    }

    // ------------------------------------------------------------------ signing in and the user

    JSONObject login(Map<String, String> p) throws JSONException {
        String email = opt(p, "email").trim();
        for (JSONObject u : users) {
            if (u.getString("uemail").equalsIgnoreCase(email) && u.getString("password").equals(opt(p, "password"))) {
                JSONObject d = new JSONObject();
                for (String k : new String[]{"uid", "ufname", "ulname", "uemail", "umobile", "uaddress", "city"}) {
                    d.put(k, u.getString(k));
                }
                return msg("1").put("user_details", d);
            }
        }
        return msg("0");
    }

    JSONObject getUser(Map<String, String> p) throws JSONException {
        JSONObject u = user(opt(p, "user_id"));
        if (u == null) return msg("0");
        JSONObject d = new JSONObject();
        for (String k : new String[]{"ufname", "ulname", "uemail", "uaddress", "city", "umobile"}) d.put(k, u.getString(k));
        return msg("1").put("arr_item_list", new JSONArray().put(d));
    }

    JSONObject editProfile(Map<String, String> p) throws JSONException {
        JSONObject u = user(opt(p, "uid"));
        if (u == null) return msg("0");
        String[][] map = {{"fname", "ufname"}, {"lname", "ulname"}, {"mobile", "umobile"}, {"address", "uaddress"}, {"city", "city"}};
        for (String[] m : map) {
            if (p.containsKey(m[0])) u.put(m[1], p.get(m[0]).trim());
        }
        return msg("1");
    }

    JSONObject changePassword(Map<String, String> p) throws JSONException {
        JSONObject u = user(opt(p, "u_id"));
        if (u == null || opt(p, "newpass").isEmpty()) return msg("0");
        u.put("password", opt(p, "newpass"));
        return msg("1");
    }

    JSONObject searchLocation(Map<String, String> p) throws JSONException {
        String w = opt(p, "search_word").trim().toLowerCase(Locale.ROOT);
        String uid = opt(p, "uid");
        JSONArray list = new JSONArray();
        List<JSONObject> all = new ArrayList<JSONObject>(places);
        for (JSONObject c : chosenPlaces) if (c.getString("uid").equals(uid)) all.add(c);
        for (JSONObject pl : all) {
            if ((pl.getString("location_name") + " " + pl.getString("location_address")).toLowerCase(Locale.ROOT).contains(w)) {
                list.put(new JSONObject().put("id", pl.getString("id")).put("location_name", pl.getString("location_name"))
                        .put("location_address", pl.getString("location_address"))
                        .put("lat", pl.getString("lat")).put("long", pl.getString("long")));
            }
        }
        return list.length() == 0 ? msg("0") : msg("1").put("location_list", list);
    }

    JSONObject insertLocation(Map<String, String> p) throws JSONException {
        if (point(p) == null || opt(p, "location_name").trim().isEmpty()) return msg("0");
        String uid = opt(p, "uid");
        JSONObject found = null;
        for (JSONObject c : chosenPlaces) {
            if (c.getString("uid").equals(uid) && c.getString("location_name").equals(opt(p, "location_name").trim())
                    && c.getString("location_address").equals(opt(p, "location_address").trim())) found = c;
        }
        if (found == null) {
            found = new JSONObject().put("id", String.valueOf(nextPlace++)).put("uid", uid);
            chosenPlaces.add(found);
        }
        found.put("location_name", opt(p, "location_name").trim()).put("location_address", opt(p, "location_address").trim())
                .put("lat", opt(p, "lat").trim()).put("long", opt(p, "long").trim());
        JSONObject u = user(uid);
        if (u != null) u.put("location_id", found.getString("id"));
        return msg("1").put("location_id", found.getString("id"));
    }

    // ------------------------------------------------------------------ wishlist, notices, reviews, visits

    JSONObject toggleWish(Map<String, String> p) throws JSONException {
        JSONObject s = school(opt(p, "school_id"));
        JSONObject u = user(opt(p, "u_id"));
        if (s == null || u == null) return msg("0");
        JSONObject entry = wishEntry(u.getString("uid"), s.getString("id"));
        if (entry != null) {
            wishlist.remove(entry);
            return msg("2");
        }
        String id = String.valueOf(nextWish++);
        wishlist.add(new JSONObject().put("w_id", id).put("user_id", u.getString("uid")).put("school_id", s.getString("id")));
        return msg("1").put("wish_list_id", id);
    }

    JSONObject wishList(Map<String, String> p) throws JSONException {
        String uid = opt(p, "uid");
        double[] pt = point(p);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject e : wishlist) {
            if (!e.getString("user_id").equals(uid)) continue;
            JSONObject s = school(e.getString("school_id"));
            if (s == null) continue;
            double d = pt == null ? 0 : km(pt[0], pt[1], num(s.getString("latitude")), num(s.getString("longitude")));
            rows.add(row(s, d).put("w_id", e.getString("w_id")));
        }
        sortByKm(rows);
        int offset = offset(p);
        int limit = (int) num(opt(p, "limit"));
        if (limit <= 0) limit = 10;
        if (offset >= rows.size()) return msg("0").put("offset", String.valueOf(offset));
        JSONArray list = new JSONArray();
        int end = Math.min(rows.size(), offset + limit);
        for (int i = offset; i < end; i++) {
            rows.get(i).remove("_km");
            list.put(rows.get(i));
        }
        return msg("1").put("offset", String.valueOf(end)).put("school_image_path", imagePath).put("school_list", list);
    }

    JSONObject removeWish(Map<String, String> p) throws JSONException {
        for (Iterator<JSONObject> it = wishlist.iterator(); it.hasNext(); ) {
            if (it.next().getString("w_id").equals(opt(p, "wish_id"))) {
                it.remove();
                return msg("1");
            }
        }
        return msg("0");
    }

    JSONObject notificationList(Map<String, String> p) throws JSONException {
        List<JSONObject> sorted = new ArrayList<JSONObject>(notifications);
        Collections.sort(sorted, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return b.optString("on_date").compareTo(a.optString("on_date"));
            }
        });
        JSONArray list = new JSONArray();
        for (JSONObject n : sorted) {
            list.put(new JSONObject().put("id", n.getString("id")).put("notification_news", n.getString("notification_news"))
                    .put("on_date", n.getString("on_date")));
        }
        return list.length() == 0 ? msg("0") : msg("1").put("notification_list", list);
    }

    JSONObject reviewList(Map<String, String> p) throws JSONException {
        String sid = opt(p, "school_id");
        String uid = opt(p, "user_id");
        JSONArray list = new JSONArray();
        boolean reviewed = false;
        for (int i = reviews.size() - 1; i >= 0; i--) {
            JSONObject r = reviews.get(i);
            if (!r.getString("school_id").equals(sid)) continue;
            if (r.getString("user_id").equals(uid)) reviewed = true;
            JSONObject u = user(r.getString("user_id"));
            list.put(new JSONObject().put("rating_id", r.getString("rating_id"))
                    .put("ufname", u == null ? "" : u.getString("ufname")).put("ulname", u == null ? "" : u.getString("ulname"))
                    .put("review_title", r.getString("review_title")).put("review_text", r.getString("review_text"))
                    .put("rating_value", r.getString("rating_value")));
        }
        if (list.length() == 0) return msg("0");
        return msg("1").put("flag_submit_rating_review", reviewed ? "No" : "Yes").put("school_rating_list", list);
    }

    JSONObject addReview(Map<String, String> p) throws JSONException {
        JSONObject u = user(opt(p, "user_id"));
        JSONObject s = school(opt(p, "school_id"));
        double value = num(opt(p, "rating_value"));
        if (u == null || s == null || Double.isNaN(value) || value < 0 || value > 5) return msg("0");
        for (JSONObject r : reviews) {
            if (r.getString("school_id").equals(s.getString("id")) && r.getString("user_id").equals(u.getString("uid"))) {
                return msg("0");
            }
        }
        String id = String.valueOf(nextReview++);
        reviews.add(new JSONObject().put("rating_id", id).put("school_id", s.getString("id")).put("user_id", u.getString("uid"))
                .put("review_title", opt(p, "review_title")).put("review_text", opt(p, "review_text"))
                .put("rating_value", String.format(Locale.US, "%.1f", value)));
        return msg("1").put("review_id", id);
    }

    JSONObject takeAppointment(Map<String, String> p) throws JSONException {
        JSONObject s = school(opt(p, "school_id"));
        JSONObject u = user(opt(p, "user_id"));
        if (s == null || u == null) return msg("0");
        String id = String.valueOf(nextAppointment++);
        JSONObject a = new JSONObject().put("appointment_id", id).put("school_id", s.getString("id")).put("user_id", u.getString("uid"));
        for (String k : new String[]{"ap_date", "ap_from_time", "ap_to_time"}) a.put(k, opt(p, k));
        appointments.add(a);
        return msg("1").put("appointment_id", id);
    }

    // ------------------------------------------------------------------ admission and payments

    JSONObject admissionStepOne(Map<String, String> p) throws JSONException {
        JSONObject s = school(opt(p, "school_id"));
        JSONObject u = user(opt(p, "u_id"));
        String mode = opt(p, "payment_mode_type");
        if (s == null || u == null || planKey(mode) == null) return msg("0");
        JSONObject a = record("admission", s, u);
        for (String k : new String[]{"parent_name", "kid_one_name", "kid_one_age", "kid_one_gender", "pick_up_drop",
                "food_snaks", "service_id", "payment_mode_type"}) {
            a.put(k, opt(p, k));
        }
        return msg("1").put("admission_id", a.getString("id"));
    }

    JSONObject admissionFees(Map<String, String> p) throws JSONException {
        JSONObject a = admission(opt(p, "admission_id"));
        if (a == null || !a.getString("kind").equals("admission")) return msg("0");
        JSONObject s = school(a.getString("school_id"));
        double plan = num(s.getString(planKey(a.getString("payment_mode_type"))));
        double pick = "1".equals(a.getString("pick_up_drop")) ? num(s.getString("picky_up_charges")) : 0;
        if (Double.isNaN(plan)) plan = 0;
        if (Double.isNaN(pick)) pick = 0;
        return msg("1").put("arr_fees_amount", new JSONObject().put("parent_name", a.getString("parent_name"))
                .put("picky_up_charges", fmt2(pick)).put("toatal_calculated_amt", fmt2(plan + pick)));
    }

    JSONObject admissionStepTwo(Map<String, String> p) throws JSONException {
        JSONObject a = admission(opt(p, "aid"));
        if (a == null) return msg("0");
        String amount = opt(p, "total_pay_amount").trim();
        double v = num(amount);
        JSONObject pay = new JSONObject().put("full_name", opt(p, "full_name")).put("mobile1", opt(p, "mobile1"))
                .put("email", opt(p, "email")).put("no_monts", opt(p, "no_monts")).put("paid_on", today());
        a.put("payment", pay).put("total_pay_amount", Double.isNaN(v) ? amount : fmt2(v));
        return msg("1");
    }

    JSONObject myAdmissions(Map<String, String> p) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject a : admissions) {
            if (!a.getString("kind").equals("admission") || !a.getString("user_id").equals(opt(p, "u_id"))) continue;
            list.put(new JSONObject().put("id", a.getString("id"))
                    .put("school_id", school(a.getString("school_id")).getString("school_name"))
                    .put("kid_one_name", a.getString("kid_one_name")).put("admission_date", a.getString("admission_date"))
                    .put("total_pay_amount", a.getString("total_pay_amount")));
        }
        return list.length() == 0 ? msg("0") : msg("1").put("admission_details", list);
    }

    JSONObject newPayment(Map<String, String> p) throws JSONException {
        JSONObject s = school(opt(p, "school_id"));
        JSONObject u = user(opt(p, "u_id"));
        if (s == null || u == null) return msg("0");
        JSONObject a = record("pay_fees", s, u);
        for (String k : new String[]{"parent_name", "kid_id", "kid_name", "kid_gender", "kid_age", "Total_amt_pay"}) {
            a.put(k, opt(p, k));
        }
        return msg("1").put("pay_fees_id", a.getString("id"));
    }

    private JSONObject record(String kind, JSONObject s, JSONObject u) throws JSONException {
        JSONObject a = new JSONObject().put("id", String.valueOf(nextAdmission++)).put("kind", kind)
                .put("school_id", s.getString("id")).put("user_id", u.getString("uid"))
                .put("admission_date", today()).put("total_pay_amount", "0.00");
        admissions.add(a);
        return a;
    }

    private static String planKey(String mode) {
        if ("H".equals(mode)) return "hourly_amount";
        if ("D".equals(mode)) return "daily_amount";
        if ("W".equals(mode)) return "weekly_amount";
        if ("M".equals(mode)) return "monthly_amount";
        if ("Y".equals(mode)) return "yearly_amount";
        return null;
    }

    /** The payment gateway is billing: this stand-in never takes money and always ends at the failure return. */
    private static String gatewayPage(Map<String, String> p) {
        return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + PAYMENT_FAILURE_URL + "\"></head><body>"
                + "<p>Payment of " + html(opt(p, "amount")) + " for " + html(opt(p, "productinfo")) + " was not taken.</p>"
                + "<form method=\"post\" action=\"" + PAYMENT_FAILURE_URL + "\">"
                + "<input type=\"hidden\" name=\"status\" value=\"failure\">"
                + "<input type=\"hidden\" name=\"admissionid\" value=\"" + html(opt(p, "admissionid")) + "\">"
                + "<input type=\"submit\" value=\"Back\"></form></body></html>\n";
    }

    // ------------------------------------------------------------------ lookups and helpers

    private JSONObject school(String id) throws JSONException {
        for (JSONObject s : schools) if (s.getString("id").equals(id)) return s;
        return null;
    }

    private JSONObject user(String id) throws JSONException {
        for (JSONObject u : users) if (u.getString("uid").equals(id)) return u;
        return null;
    }

    private JSONObject admission(String id) throws JSONException {
        for (JSONObject a : admissions) if (a.getString("id").equals(id)) return a;
        return null;
    }

    private JSONObject wishEntry(String uid, String sid) throws JSONException {
        for (JSONObject e : wishlist) {
            if (e.getString("user_id").equals(uid) && e.getString("school_id").equals(sid)) return e;
        }
        return null;
    }

    /** Average of the school's reviews with one decimal ("4.5"), "" when it has none. */
    private String rating(String sid) throws JSONException {
        double sum = 0;
        int n = 0;
        for (JSONObject r : reviews) {
            if (r.getString("school_id").equals(sid)) {
                sum += num(r.getString("rating_value"));
                n++;
            }
        }
        return n == 0 ? "" : String.format(Locale.US, "%.1f", sum / n);
    }

    private static void sortByKm(List<JSONObject> rows) {
        Collections.sort(rows, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(a.optDouble("_km"), b.optDouble("_km"));
            }
        });
    }

    private static JSONObject msg(String m) throws JSONException {
        return new JSONObject().put("msg", m);
    }

    private static String opt(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v;
    }

    private static boolean yes(Map<String, String> p, String k) {
        return "yes".equalsIgnoreCase(opt(p, k).trim());
    }

    private static boolean yes(JSONObject s, String k) {
        return "yes".equals(s.optString(k, ""));
    }

    private static boolean contains(JSONArray a, String v) throws JSONException {
        for (int i = 0; i < a.length(); i++) if (a.getString(i).equals(v)) return true;
        return false;
    }

    private static double num(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private static int offset(Map<String, String> p) {
        double o = num(opt(p, "offset"));
        return Double.isNaN(o) || o < 0 ? 0 : (int) o;
    }

    private static double[] point(Map<String, String> p) {
        double lat = num(opt(p, "lat")), lon = num(opt(p, "long"));
        if (Double.isNaN(lat) || Double.isNaN(lon) || Math.abs(lat) > 90 || Math.abs(lon) > 180) return null;
        return new double[]{lat, lon};
    }

    /** Haversine distance in km. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String fmt2(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String pathOf(String url) {
        return java.net.URI.create(url).getPath();
    }

    private static List<JSONObject> list(JSONObject seed, String key) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray a = seed.getJSONArray(key);
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    private static int maxId(List<JSONObject> rows, String key) {
        int max = 0;
        for (JSONObject r : rows) max = Math.max(max, (int) Math.max(0, num(r.optString(key, "0"))));
        return max;
    }

    static JSONObject loadSeed() throws IOException {
        InputStream in = StandInBackend.class.getResourceAsStream("seed.json");
        if (in == null) {
            File f = new File("stubs/backend/seed.json");
            if (!f.isFile()) throw new IOException("seed.json not on the classpath and no " + f.getAbsolutePath());
            in = new FileInputStream(f);
        }
        try {
            return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad seed.json: " + e.getMessage(), e);
        } finally {
            in.close();
        }
    }

    // ------------------------------------------------------------------ HTTP plumbing

    /** The server's TLS context from the JDK's own provider, whatever provider comes first. */
    private static SSLContext tls() throws IOException {
        File f = new File(KEYSTORE);
        if (!f.isFile()) throw new IOException("no " + f.getAbsolutePath() + " (build/resources.sh makes it: mvn compile)");
        try {
            KeyStore store = KeyStore.getInstance("PKCS12", "SUN");
            InputStream in = new FileInputStream(f);
            try {
                store.load(in, KEYSTORE_PASSWORD.toCharArray());
            } finally {
                in.close();
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keys.init(store, KEYSTORE_PASSWORD.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(keys.getKeyManagers(), new TrustManager[0], null);
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException("bad " + f.getAbsolutePath() + ": " + e.getMessage(), e);
        }
    }

    /** The proxy: each connection's request head picks the server its bytes then flow to and from. */
    private void accept() {
        while (true) {
            final Socket client;
            try {
                client = proxy.accept();
            } catch (IOException e) {
                return; // stopped
            }
            daemon(() -> relay(client));
        }
    }

    /** CONNECT opens a tunnel to the HTTPS server; any other request goes, head and all, to the plain one. */
    private void relay(Socket client) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int last = 0; last != 0x0d0a0d0a; ) {
                int c = in.read();
                if (c < 0) throw new IOException("closed before the request head ended");
                head.write(c);
                last = last << 8 | c;
            }
            boolean connect = head.toString("ISO-8859-1").startsWith("CONNECT ");
            Socket to = new Socket(InetAddress.getByName("127.0.0.1"), (connect ? server : plain).getAddress().getPort());
            try {
                if (connect) client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                else to.getOutputStream().write(head.toByteArray());
            } catch (IOException e) {
                close(to);
                throw e;
            }
            daemon(() -> copy(to, client));
            copy(client, to);
        } catch (IOException e) {
            close(client);
        }
    }

    /** Copies from's bytes to to until either side closes, then closes both. */
    private static void copy(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } catch (IOException e) {
            // one side closed
        } finally {
            close(from);
            close(to);
        }
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "StandInBackend proxy");
        t.setDaemon(true);
        t.start();
    }

    private static boolean exact(HttpExchange ex, String path) throws IOException {
        if (path.equals(ex.getRequestURI().getPath())) return true;
        send(ex, 404, "text/plain", "not found\n");
        return false;
    }

    /** Form fields from the query string and the URL-encoded body. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        String q = ex.getRequestURI().getRawQuery();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        for (String part : ((q == null ? "" : q) + "&" + body).split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            p.put(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
        }
        return p;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        if (!head) out.write(body);
        out.close();
    }

    /** A 48x36 PNG of one solid colour; colours step round the hue circle by the golden angle. */
    static byte[] png(int index) {
        float h = (index * 0.618034f) % 1f;
        int rgb = hsv(h, 0.55f, 0.85f);
        int w = 48, ht = 36;
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw);
            for (int y = 0; y < ht; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    z.write(rgb >> 16 & 255);
                    z.write(rgb >> 8 & 255);
                    z.write(rgb & 255);
                }
            }
            z.close();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(ihdr);
            hd.writeInt(w);
            hd.writeInt(ht);
            hd.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }

    private static int hsv(float h, float s, float v) {
        float c = v * s, x = c * (1 - Math.abs((h * 6) % 2 - 1)), m = v - c;
        float r, g, b;
        int sector = (int) (h * 6);
        if (sector == 0) { r = c; g = x; b = 0; }
        else if (sector == 1) { r = x; g = c; b = 0; }
        else if (sector == 2) { r = 0; g = c; b = x; }
        else if (sector == 3) { r = 0; g = x; b = c; }
        else if (sector == 4) { r = x; g = 0; b = c; }
        else { r = c; g = 0; b = x; }
        return Math.round((r + m) * 255) << 16 | Math.round((g + m) * 255) << 8 | Math.round((b + m) * 255);
    }
}
