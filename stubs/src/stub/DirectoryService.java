/*
 * A stand-in for the chamber directory's web service, for the tests and the start command.
 *
 * The real service cannot be reached from here. This small HTTPS server answers the same
 * /webservices/... routes (and /images/...) on 127.0.0.1:443 for every host the app calls; the
 * test JVM's hosts file (stubs/hosts) points all those hosts here. Every answer is computed from
 * the request and one data file (stubs/directory.json); what the app posts (mails, listing
 * updates, tracking events) is kept for the tests to read.
 *
 * System properties: stub.keystore (PKCS12, password changeit; default target/tls/stub.p12),
 * stub.data (default stubs/directory.json; the images are read from "images" beside it) and
 * stub.port (default 443).
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DirectoryService {

    /** Rows per page of every paged list. */
    public static final int PAGE_SIZE = 20;

    /** Company fields copied into every company row, besides id, key1 and cat_title. */
    private static final String[] COMPANY_FIELDS = {"name", "website", "web_status", "groupno",
            "serno", "phone_code", "phone", "fax_code", "fax", "email", "boxno", "boxcity",
            "location", "lat", "lng", "cityname", "dial_code", "areaname"};

    private static final List<JSONObject> MAILS = new CopyOnWriteArrayList<>();
    private static final List<JSONObject> LISTING_UPDATES = new CopyOnWriteArrayList<>();
    private static final List<JSONObject> EVENTS = new CopyOnWriteArrayList<>();

    private static volatile int failureStatus;
    private static HttpsServer server;
    private static ExecutorService executor;
    private static volatile Data data;

    private DirectoryService() {
    }

    /** Starts the server, or restarts it if it is running; clears what earlier runs kept. */
    public static synchronized void start() {
        stop();
        MAILS.clear();
        LISTING_UPDATES.clear();
        EVENTS.clear();
        failureStatus = 0;
        try {
            data = new Data(Paths.get(System.getProperty("stub.data", "stubs/directory.json")));
            HttpsServer s = HttpsServer.create(
                    new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.port", 443)), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            s.createContext("/", DirectoryService::handle);
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "directory-stub");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(executor);
            s.start();
            server = s;
            ManagementFactory.getPlatformMBeanServer().registerMBean(
                    new StandardMBean(new Handle(), HandleMBean.class), handleName());
        } catch (Exception e) {
            stopHere();
            throw new IllegalStateException("directory stand-in could not start: " + e, e);
        }
    }

    /**
     * Stops the server, also when another copy of this class started it: Robolectric loads one
     * copy per sandbox, so the running one is found through a JVM-wide MBean.
     */
    public static void stop() {
        stopHere();
        try {
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            if (mbs.isRegistered(handleName())) {
                mbs.invoke(handleName(), "stop", null, null);
            }
        } catch (Exception e) {
            throw new IllegalStateException("could not stop the directory stand-in: " + e, e);
        }
    }

    /**
     * While set to an HTTP error status, every /webservices/ request gets that status and no
     * answer, as from a failing server; 0 answers again.
     */
    public static void failWith(int status) {
        failureStatus = status;
    }

    /** Bodies accepted by mail.php, oldest first. */
    public static List<JSONObject> mails() {
        return Collections.unmodifiableList(MAILS);
    }

    /** Bodies accepted by updatelisting.php, oldest first. */
    public static List<JSONObject> listingUpdates() {
        return Collections.unmodifiableList(LISTING_UPDATES);
    }

    /** Tracking events posted to statistics.php?action=addstats, oldest first. */
    public static List<JSONObject> events() {
        return Collections.unmodifiableList(EVENTS);
    }

    /** The start command: serves until the process is ended. */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("directory stand-in on https://127.0.0.1:"
                + server.getAddress().getPort() + " with " + data.companies.size() + " companies");
        Thread.currentThread().join();
    }

    /** The JVM-wide handle that lets any copy of this class stop the running server. */
    public interface HandleMBean {
        void stop();
    }

    private static final class Handle implements HandleMBean {
        @Override
        public void stop() {
            stopHere();
        }
    }

    private static ObjectName handleName() throws MalformedObjectNameException {
        return new ObjectName("stub:type=DirectoryService");
    }

    private static synchronized void stopHere() {
        if (server == null) {
            return;
        }
        server.stop(0);
        executor.shutdownNow();
        server = null;
        executor = null;
        try {
            ManagementFactory.getPlatformMBeanServer().unregisterMBean(handleName());
        } catch (Exception e) {
            // Registration failed in start(); nothing is left to remove.
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(
                System.getProperty("stub.keystore", "target/tls/stub.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    // ---- requests ----

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                serveImage(ex, path.substring("/images/".length()));
                return;
            }
            if (failureStatus != 0) {
                send(ex, failureStatus, "text/plain", "Service unavailable");
                return;
            }
            String action = queryParameter(ex, "action");
            JSONObject body = readBody(ex);
            Data d = data;
            JSONObject reply = switch (path) {
                case "/webservices/allcategories.php" -> pageOf(d.categoryRows, body);
                case "/webservices/allcompany.php" -> pageOf(d.companyRows, body);
                case "/webservices/search.php" -> d.search(str(body, "search_term"));
                case "/webservices/search-result.php" -> d.searchResult(body);
                case "/webservices/mail.php" -> d.mail(body);
                case "/webservices/updatelisting.php" -> updateListing(body);
                case "/webservices/Adcategory.php" ->
                        "getlist".equals(action) ? d.ad(body, baseUrl(ex)) : null;
                case "/webservices/statistics.php" -> "getCategoryLogo".equals(action)
                        ? d.logos(str(body, "catg_id"))
                        : "addstats".equals(action) ? addStats(body) : null;
                default -> null;
            };
            if (reply == null) {
                send(ex, 404, "text/plain", "Not found: " + ex.getRequestURI());
            } else {
                send(ex, 200, "application/json; charset=utf-8", reply.toString());
            }
        } catch (JSONException e) {
            send(ex, 400, "text/plain", "Bad request: " + e.getMessage());
        } catch (Exception e) {
            send(ex, 500, "text/plain", "Stand-in failed: " + e);
        } finally {
            ex.close();
        }
    }

    private static JSONObject readBody(HttpExchange ex) throws Exception {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    private static String queryParameter(HttpExchange ex, String name) {
        String query = ex.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name)) {
                return kv.length > 1 ? kv[1] : "";
            }
        }
        return "";
    }

    /** https://host as the client named it, so image URLs point back at this server. */
    private static String baseUrl(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "https://" + (host == null || host.isEmpty() ? "directory-service.example" : host);
    }

    private static void send(HttpExchange ex, int status, String type, String text) {
        sendBytes(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int status, String type, byte[] bytes) {
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            // No keep-alive: a client never holds a connection to a server that a test restarted.
            ex.getResponseHeaders().set("Connection", "close");
            boolean head = "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(status, head || bytes.length == 0 ? -1 : bytes.length);
            if (!head) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(bytes);
                }
            }
        } catch (Exception e) {
            // The client went away; there is nobody left to answer.
        }
    }

    private static void serveImage(HttpExchange ex, String name) throws Exception {
        Path file = data.images.resolve(name).normalize();
        if (name.contains("/") || name.startsWith(".") || !file.startsWith(data.images)
                || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "No such image: " + name);
        } else {
            sendBytes(ex, 200, "image/png", Files.readAllBytes(file));
        }
    }

    // ---- routes that need no data ----

    private static JSONObject updateListing(JSONObject body) throws JSONException {
        List<String> missing = missing(body, "companyname", "phone", "email", "submitter_name",
                "submitter_email");
        if (!missing.isEmpty()) {
            return new JSONObject().put("error", true)
                    .put("msg", "Please fill in: " + String.join(", ", missing));
        }
        LISTING_UPDATES.add(body);
        return new JSONObject().put("error", false).put("message", "Thank you, "
                + str(body, "submitter_name") + ". The update for " + str(body, "companyname")
                + " has been received.");
    }

    private static JSONObject addStats(JSONObject body) throws JSONException {
        EVENTS.add(body);
        return new JSONObject().put("success", true);
    }

    /** Page N (from 1; "page" as a string or a number) of the rows, under "sucess" as spelled. */
    private static JSONObject pageOf(List<JSONObject> rows, JSONObject body)
            throws JSONException {
        int from = Math.min((page(body) - 1) * PAGE_SIZE, rows.size());
        int to = Math.min(from + PAGE_SIZE, rows.size());
        return new JSONObject().put("sucess", true)
                .put("details", new JSONArray(rows.subList(from, to)));
    }

    private static int page(JSONObject body) {
        try {
            return Math.max(1, (int) Double.parseDouble(str(body, "page")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static JSONObject category(JSONObject c) throws JSONException {
        return new JSONObject().put("id", str(c, "id")).put("name", str(c, "name"));
    }

    /** A value as trimmed text; missing or JSON null gives "". */
    private static String str(JSONObject o, String key) {
        Object v = o.opt(key);
        return v == null || v == JSONObject.NULL ? "" : String.valueOf(v).trim();
    }

    private static List<String> missing(JSONObject body, String... keys) {
        List<String> missing = new ArrayList<>();
        for (String key : keys) {
            if (str(body, key).isEmpty()) {
                missing.add(key);
            }
        }
        return missing;
    }

    private static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static List<String> ids(JSONObject o, String key) throws JSONException {
        List<String> list = new ArrayList<>();
        JSONArray array = o.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    private static JSONObject failure(String message) throws JSONException {
        return new JSONObject().put("success", false).put("message", message);
    }

    /** The directory as read from the data file. */
    private static final class Data {
        final List<JSONObject> categories, keywords, companies, ads, logoList;
        final Map<String, JSONObject> categoryById = new HashMap<>();
        final Map<String, JSONObject> keywordById = new HashMap<>();
        final Map<String, JSONObject> companyById = new HashMap<>();
        /** The rows of the paged lists, in data file order. */
        final List<JSONObject> categoryRows = new ArrayList<>(), companyRows = new ArrayList<>();
        final Path images;

        Data(Path file) throws Exception {
            JSONObject root = new JSONObject(Files.readString(file));
            categories = objects(root.optJSONArray("categories"));
            keywords = objects(root.optJSONArray("keywords"));
            companies = objects(root.optJSONArray("companies"));
            ads = objects(root.optJSONArray("ads"));
            logoList = objects(root.optJSONArray("logos"));
            categories.forEach(c -> categoryById.put(str(c, "id"), c));
            keywords.forEach(k -> keywordById.put(str(k, "id"), k));
            companies.forEach(c -> companyById.put(str(c, "id"), c));
            for (JSONObject c : categories) {
                categoryRows.add(category(c));
            }
            for (JSONObject c : companies) {
                companyRows.add(companyRow(c, null));
            }
            images = file.toAbsolutePath().getParent().resolve("images").normalize();
        }

        /** A company as the lists send it; cat_title is the given title or its first category's. */
        JSONObject companyRow(JSONObject c, String catTitle) throws JSONException {
            List<String> cats = ids(c, "categories");
            if (catTitle == null) {
                JSONObject first = cats.isEmpty() ? null : categoryById.get(cats.get(0));
                catTitle = first == null ? "" : str(first, "name");
            }
            JSONObject row = new JSONObject().put("id", str(c, "id")).put("key1", str(c, "id"))
                    .put("cat_title", catTitle);
            for (String field : COMPANY_FIELDS) {
                row.put(field, str(c, field));
            }
            return row;
        }

        /** Companies, categories and keywords whose name contains the term, case aside. */
        JSONObject search(String term) throws JSONException {
            JSONArray details = new JSONArray();
            String needle = term.toLowerCase(Locale.ROOT);
            if (!needle.isEmpty()) {
                addMatches(details, companies, needle, "company");
                addMatches(details, categories, needle, "classification");
                addMatches(details, keywords, needle, "keyword");
            }
            return new JSONObject().put("success", true).put("details", details);
        }

        private void addMatches(JSONArray details, List<JSONObject> items, String needle,
                                String type) throws JSONException {
            for (JSONObject item : items) {
                if (str(item, "name").toLowerCase(Locale.ROOT).contains(needle)) {
                    details.put(new JSONObject().put("id", str(item, "id"))
                            .put("value", str(item, "name")).put("key1", str(item, "id"))
                            .put("type", type));
                }
            }
        }

        /** One company's page, or every company of a category or keyword up to the page asked. */
        JSONObject searchResult(JSONObject body) throws JSONException {
            String key = str(body, "key1");
            String type = str(body, "term_type");
            if (type.equals("company")) {
                return companyPage(key);
            }
            String catTitle = null;
            String member;
            if (type.equals("classification")) {
                JSONObject category = categoryById.get(key);
                catTitle = category == null ? null : str(category, "name");
                member = "categories";
            } else if (type.equals("keyword")) {
                JSONObject keyword = keywordById.get(key);
                for (JSONObject k : keywords) {
                    if (keyword == null && str(k, "name").equalsIgnoreCase(key)) {
                        keyword = k;
                    }
                }
                key = keyword == null ? "" : str(keyword, "id");
                member = "keywords";
            } else {
                return failure("Unknown term_type: " + type);
            }
            JSONArray details = new JSONArray();
            int limit = page(body) * PAGE_SIZE;
            for (JSONObject c : companies) {
                if (details.length() < limit && ids(c, member).contains(key)) {
                    details.put(companyRow(c, catTitle));
                }
            }
            return details.length() == 0 ? failure("No Result Found")
                    : new JSONObject().put("success", true).put("details", details);
        }

        private JSONObject companyPage(String id) throws JSONException {
            JSONObject c = companyById.get(id);
            if (c == null) {
                return failure("No Result Found");
            }
            JSONArray cats = new JSONArray();
            for (String catId : ids(c, "categories")) {
                cats.put(category(categoryById.get(catId)));
            }
            JSONArray kws = new JSONArray();
            for (String kwId : ids(c, "keywords")) {
                kws.put(category(keywordById.get(kwId)));
            }
            JSONArray branches = new JSONArray();
            for (JSONObject b : objects(c.optJSONArray("branches"))) {
                branches.put(new JSONObject(b.toString()).put("branch_mst_id", str(c, "id")));
            }
            return new JSONObject().put("success", true)
                    .put("details", new JSONArray().put(companyRow(c, null)))
                    .put("categories", cats).put("keywords", kws).put("branches", branches);
        }

        JSONObject mail(JSONObject body) throws JSONException {
            List<String> missing = missing(body, "name", "email", "message");
            if (!missing.isEmpty()) {
                return new JSONObject().put("error", true)
                        .put("message", "Please fill in: " + String.join(", ", missing));
            }
            MAILS.add(body);
            JSONObject company = companyById.get(str(body, "company_id"));
            String to = !str(body, "compnay_name").isEmpty() ? str(body, "compnay_name")
                    : company != null ? str(company, "name") : "the company";
            return new JSONObject().put("error", false)
                    .put("message", "Your message has been sent to " + to + ".");
        }

        /** The ad of a section for that category, else the section's general ad. */
        JSONObject ad(JSONObject body, String baseUrl) throws JSONException {
            String section = str(body, "img_section");
            String category = str(body, "catg_id");
            JSONObject chosen = category.isEmpty() ? null : firstAd(section, category);
            if (chosen == null) {
                chosen = firstAd(section, "");
            }
            if (chosen == null) {
                return new JSONObject().put("sucess", false);
            }
            return new JSONObject().put("sucess", true).put("details", new JSONObject()
                    .put("id", str(chosen, "id"))
                    .put("image_url", baseUrl + "/images/" + str(chosen, "image"))
                    .put("site_url", str(chosen, "site_url")));
        }

        private JSONObject firstAd(String section, String category) {
            for (JSONObject ad : ads) {
                if (str(ad, "section").equals(section) && str(ad, "catg_id").equals(category)) {
                    return ad;
                }
            }
            return null;
        }

        /** The logos of a category (all for none); count is the events naming that image. */
        JSONObject logos(String category) throws JSONException {
            JSONArray details = new JSONArray();
            for (JSONObject logo : logoList) {
                if (category.isEmpty() || str(logo, "category_id").equals(category)) {
                    String image = "/images/" + str(logo, "image");
                    long count = EVENTS.stream()
                            .filter(e -> str(e, "image").endsWith(image)).count();
                    details.put(new JSONObject().put("category_id", str(logo, "category_id"))
                            .put("image_url", image).put("site_url", str(logo, "site_url"))
                            .put("image_id", str(logo, "id")).put("count", String.valueOf(count)));
                }
            }
            return new JSONObject().put("sucess", details.length() > 0).put("details", details);
        }
    }
}
