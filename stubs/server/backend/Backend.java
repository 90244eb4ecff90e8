// A stand-in of the app's server (the store's web API, which cannot be had) for local runs and tests.
// It serves every call of the app at http://127.0.0.1:8080/api/<Name>, plus the login call and an
// activation link, from in-memory state seeded from stubs/server/backend/data.json. Book covers and
// people's pictures are plain solid-colour PNGs, book files a one-page PDF showing the title.
// Start: Backend.start() in a test, or main() standalone (see the README).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class Backend {

    public static final String HOST = "http://127.0.0.1:8080";
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final Locale AR = new Locale("ar");

    /** All data of the server. Requests are answered while holding its lock; tests may lock it too. */
    public static final State state = State.load();
    private static Backend running;

    /** The listening server, or null when another process already held the port at start. */
    public final HttpServer server;

    private Backend(HttpServer server) {
        this.server = server;
    }

    /** Starts the server once per JVM; a port already bound elsewhere counts as started. */
    public static synchronized Backend start() {
        if (running != null) return running;
        System.setProperty("java.awt.headless", "true");
        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
            s.createContext("/", Backend::handle);
            s.start();
        } catch (BindException e) {
            s = null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return running = new Backend(s);
    }

    public static void main(String[] args) {
        if (start().server == null) System.out.println("Port 8080 is already in use: a server is running there.");
        else System.out.println("Backend listening on " + HOST + "/api/ (Ctrl+C stops it)");
    }

    // ---------------------------------------------------------------- state

    public static final class User {
        public int id, registrationType, paidBalance, photoVersion;
        public String name, email, password, mobile = "", brief = "", fbAccount = "", tAccount = "", websiteUrl = "";
        public boolean active, author, news, mailNotification, mobileNotification,
                promotion = true, newWriterBook = true, newCategoryBook = true, someoneBuyBook, writerPromotion;
        /** The picture as the app sent it (Base64) and its extension, or null for the generated one. */
        public String photoBase64, photoExtension;
        public final List<Subscription> subscriptions = new ArrayList<>();
    }

    /** A notification subscription: type 0 a writer, type 1 a category. */
    public static final class Subscription {
        public int type, writerId, categoryId;

        public Subscription(int type, int writerId, int categoryId) {
            this.type = type;
            this.writerId = writerId;
            this.categoryId = categoryId;
        }
    }

    public static final class Book {
        public int id, writerId, categoryId, price, pages, likes, downloads, status;
        public String title, details, uploadDate;
    }

    public static final class Comment {
        public int bookId, userId;
        public String text, date;
    }

    public static final class Notice {
        public int id, userId, status;
        public String message, link, date;
    }

    public static final class State {
        public final Map<Integer, String> categories = new LinkedHashMap<>();
        public final Map<Integer, User> users = new LinkedHashMap<>();
        public final Map<Integer, Book> books = new LinkedHashMap<>();
        /** User id to the books in the user's library: purchases and downloaded free books. */
        public final Map<Integer, Set<Integer>> owned = new HashMap<>();
        public final Map<Integer, Set<Integer>> wishlist = new HashMap<>();
        public final Map<Integer, Set<Integer>> likes = new HashMap<>();
        public final List<Comment> comments = new ArrayList<>();
        /** Push notifications; user id 0 means everyone. */
        public final List<Notice> notifications = new ArrayList<>();
        public final List<JSONObject> contactMessages = new ArrayList<>();
        public JSONArray faq;
        public JSONObject filterLabels, sortLabels, statusLabels;

        static State load() {
            try {
                Path file = Path.of("stubs/server/backend/data.json");
                String text;
                if (Files.exists(file)) {
                    text = Files.readString(file);
                } else {
                    try (InputStream in = Backend.class.getResourceAsStream("data.json")) {
                        if (in == null) throw new IllegalStateException("data.json not found: start from the project directory");
                        text = new String(in.readAllBytes(), UTF_8);
                    }
                }
                return new State(new JSONObject(text));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("cannot load data.json", e);
            }
        }

        State(JSONObject d) throws JSONException {
            for (JSONObject o : each(d.getJSONArray("categories"))) categories.put(o.getInt("ID"), o.getString("Name"));
            for (JSONObject o : each(d.getJSONArray("users"))) {
                User u = new User();
                u.id = o.getInt("ID");
                u.name = o.getString("Name");
                u.email = o.getString("Email");
                u.password = o.getString("Password");
                u.active = o.getBoolean("IsActive");
                u.author = o.getBoolean("IsAuthor");
                u.news = o.optBoolean("IsNews");
                u.mobile = o.optString("Mobile");
                u.brief = o.optString("Brief");
                u.fbAccount = o.optString("FBAccount");
                u.tAccount = o.optString("TAccount");
                u.websiteUrl = o.optString("WebsiteURL");
                u.paidBalance = o.optInt("PaidBalance");
                JSONArray subs = o.optJSONArray("Subscriptions");
                if (subs != null) for (JSONObject s : each(subs))
                    u.subscriptions.add(new Subscription(s.getInt("Type"), s.getInt("WriterID"), s.getInt("CategoryID")));
                users.put(u.id, u);
            }
            for (JSONObject o : each(d.getJSONArray("books"))) {
                Book b = new Book();
                b.id = o.getInt("ID");
                b.title = o.getString("Title");
                b.details = o.getString("Details");
                b.writerId = o.getInt("WriterID");
                b.categoryId = o.getInt("CategoryID");
                b.price = o.getInt("CurrentPrice");
                b.pages = o.getInt("PagesNumber");
                b.uploadDate = o.getString("UploadDate");
                b.likes = o.getInt("LikeNumber");
                b.downloads = o.getInt("DownloadNumber");
                b.status = o.getInt("BookStatus");
                books.put(b.id, b);
            }
            for (JSONObject o : each(d.getJSONArray("owned"))) set(owned, o.getInt("UserID")).add(o.getInt("BookID"));
            for (JSONObject o : each(d.getJSONArray("comments"))) {
                Comment c = new Comment();
                c.bookId = o.getInt("BookID");
                c.userId = o.getInt("UserID");
                c.text = o.getString("Comment");
                c.date = o.getString("CommentDate");
                comments.add(c);
            }
            for (JSONObject o : each(d.getJSONArray("notifications"))) {
                Notice n = new Notice();
                n.id = o.getInt("PushNotificationID");
                n.userId = o.getInt("UserID");
                n.message = o.getString("Message");
                n.link = o.getString("Link");
                n.date = o.getString("PushDate");
                n.status = o.getInt("Status");
                notifications.add(n);
            }
            faq = d.getJSONArray("faq");
            filterLabels = d.getJSONObject("filter");
            sortLabels = d.getJSONObject("sorting");
            statusLabels = d.getJSONObject("bookStatus");
        }
    }

    // ---------------------------------------------------------------- HTTP

    record Answer(int status, String type, byte[] body) {
    }

    private static void handle(HttpExchange ex) throws IOException {
        Answer a;
        synchronized (state) {
            try {
                a = route(ex);
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
                a = text("-6");
            } catch (Exception e) {
                e.printStackTrace();
                a = text("-5");
            }
        }
        ex.getResponseHeaders().set("Content-Type", a.type);
        ex.sendResponseHeaders(a.status, a.body.length == 0 ? -1 : a.body.length);
        ex.getResponseBody().write(a.body);
        ex.close();
    }

    private static Answer route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/covers/")) {
            Book b = state.books.get(number(path));
            return b == null ? error(404) : new Answer(200, "image/png", png(240, 360, colour(b.id, 0.45f)));
        }
        if (path.startsWith("/images/user")) {
            User u = state.users.get(number(path));
            if (u == null) return error(404);
            if (u.photoBase64 == null) return new Answer(200, "image/png", png(128, 128, colour(u.id, 0.25f)));
            String ext = u.photoExtension.substring(1).toLowerCase(Locale.ROOT);
            return new Answer(200, "image/" + (ext.equals("jpg") ? "jpeg" : ext), Base64.getMimeDecoder().decode(u.photoBase64));
        }
        if (path.startsWith("/reviews/")) {
            Book b = state.books.get(number(path));
            return b == null || b.status != 1 ? error(404) : new Answer(200, "application/pdf", pdf(b));
        }
        if (!path.startsWith("/api/")) return error(404);
        String name = path.substring(5);
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String raw = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        JSONObject in = raw.isBlank() ? new JSONObject() : new JSONObject(raw);
        int uid = intParam(q, "userID", 0), bid = intParam(q, "bookID", 0);
        switch (name) {
            case "Login": {
                User u = byEmail(in.optString("Email"));
                return u == null || !u.password.equals(in.optString("Password")) ? text("-1") : json(basicInfo(u));
            }
            case "registerUrl": {
                String email = in.getString("Email").trim();
                if (byEmail(email) != null) return text("-4");
                User u = new User();
                u.id = Collections.max(state.users.keySet()) + 1;
                u.name = in.getString("Name");
                u.email = email;
                u.password = in.getString("Password");
                u.registrationType = in.optInt("RegistrationType");
                state.users.put(u.id, u);
                // No mail is sent: the activation link is only printed to standard output, and it
                // leads to this server's own Activate call.
                System.out.println("Activation mail to " + email + ": " + HOST + "/api/Activate?email=" + email);
                return text("1");
            }
            case "Activate": {
                User u = byEmail(email(q));
                if (u == null) return text("No account has the e-mail " + email(q) + ".");
                u.active = true;
                return text("The account " + u.email + " is active now. Sign in from the app.");
            }
            case "GetUserByEmail": {
                User u = byEmail(email(q));
                if (u == null) return text("-1");
                return json(new JSONObject().put("UserBasicInfo", basicInfo(u)).put("UserDetails", details(u))
                        .put("UserNotifications", flags(u)));
            }
            case "UpdateUserBasicInfo": {
                User u = state.users.get(in.optInt("UserID"));
                if (u == null) u = byEmail(in.optString("Email"));
                if (u == null) return text("-1");
                u.name = in.optString("Name", u.name);
                u.password = in.optString("Password", u.password);
                u.news = in.optBoolean("IsNews", u.news);
                u.mobile = in.optString("Mobile", u.mobile);
                u.brief = in.optString("Brief", u.brief);
                u.fbAccount = in.optString("FBAccount", u.fbAccount);
                u.tAccount = in.optString("TAccount", u.tAccount);
                u.websiteUrl = in.optString("WebsiteURL", u.websiteUrl);
                u.mobileNotification = in.optBoolean("IsMobile", u.mobileNotification);
                JSONObject up = in.optJSONObject("UploadImage");
                if (up != null && up.optBoolean("ISImageUploaded")) {
                    String ext = up.optString("ImageExtenstion").trim();
                    u.photoBase64 = up.getString("ImageBase");
                    u.photoExtension = ext.startsWith(".") && ext.length() > 1 ? ext : ".jpg";
                    u.photoVersion++;
                }
                return text("1");
            }
            case "GetNotification": {
                JSONArray writers = new JSONArray(), cats = new JSONArray(), subs = new JSONArray();
                for (User w : state.users.values()) if (w.author) writers.put(new JSONObject().put("ID", w.id).put("Name", w.name));
                for (Map.Entry<Integer, String> c : state.categories.entrySet())
                    cats.put(new JSONObject().put("ID", c.getKey()).put("Name", c.getValue()));
                User u = state.users.get(uid);
                if (u != null) for (Subscription s : u.subscriptions)
                    subs.put(new JSONObject().put("UserID", u.id).put("Type", s.type).put("WriterID", s.writerId).put("CategoryID", s.categoryId));
                return json(new JSONObject().put("WriterList", writers).put("CategoryList", cats).put("UserNotificationDetailsList", subs));
            }
            case "UpdateNotificationUrl": {
                JSONObject f = in.getJSONObject("UserNotifications");
                User u = state.users.get(f.getInt("UserID"));
                if (u == null) return text("-1");
                u.mailNotification = f.getBoolean("IsMailNotification");
                u.mobileNotification = f.getBoolean("IsMobileNotification");
                u.promotion = f.getBoolean("IsPormotion");
                u.newWriterBook = f.getBoolean("IsNewWriterBook");
                u.newCategoryBook = f.getBoolean("IsNewCategoryBook");
                u.someoneBuyBook = f.getBoolean("IsSomeoneBuyBook");
                u.writerPromotion = f.getBoolean("IsWrirterPormotion");
                u.subscriptions.clear();
                JSONArray list = in.optJSONArray("UserNotificationDetailsList");
                if (list != null) for (JSONObject s : each(list))
                    u.subscriptions.add(new Subscription(s.getInt("Type"), s.optInt("WriterID"), s.optInt("CategoryID")));
                return text("1");
            }
            case "GetPushNotification": {
                int after = intParam(q, "pushID", 0);
                List<Notice> list = new ArrayList<>();
                for (Notice n : state.notifications) if ((n.userId == 0 || n.userId == uid) && n.id > after) list.add(n);
                list.sort(Comparator.comparingInt(n -> n.id));
                JSONArray out = new JSONArray();
                for (Notice n : list)
                    out.put(new JSONObject().put("PushNotificationID", n.id).put("UserID", uid).put("Message", n.message)
                            .put("Link", n.link).put("PushDate", n.date).put("Status", n.status));
                return list.isEmpty() ? text("0") : json(out);
            }
            case "GetBooksCount":
                return json(new JSONArray().put(get(state.owned, uid).size()).put(get(state.wishlist, uid).size()));
            case "GetFAQ": {
                JSONArray out = new JSONArray();
                for (JSONObject o : each(state.faq)) if (o.getBoolean("IsActive")) out.put(o);
                return json(out);
            }
            case "PostContactUs": {
                // The message is only kept in memory and printed; nothing is forwarded anywhere.
                state.contactMessages.add(in);
                System.out.println("Contact message: " + in);
                return text("1");
            }
            case "Filter_Get":
                return json(state.filterLabels);
            case "sorting_Get":
                return json(state.sortLabels);
            case "Get_Category": {
                boolean free = intParam(q, "type", 0) == 1;
                JSONArray out = new JSONArray();
                for (Map.Entry<Integer, String> c : state.categories.entrySet()) {
                    int count = 0;
                    for (Book b : published()) if (b.categoryId == c.getKey() && (!free || b.price == 0)) count++;
                    if (!free || count > 0)
                        out.put(new JSONObject().put("BookCount", count)
                                .put("CategoerObject", new JSONObject().put("ID", c.getKey()).put("Name", c.getValue())));
                }
                return out.length() == 0 ? text("0") : json(out);
            }
            case "GetBooksUrl": {
                int type = in.getInt("Type"), cat = in.optInt("CategoryID");
                boolean filtering = in.optBoolean("IsFiltering");
                List<Book> list = new ArrayList<>();
                for (Book b : published()) {
                    if ((type == 3 || type == 5) && b.price != 0) continue;
                    if ((type == 4 || type == 5) && cat != 0 && b.categoryId != cat) continue;
                    if (filtering && !inBand(b.price, in.optInt("FilteringType"))) continue;
                    list.add(b);
                }
                list.sort(in.optBoolean("IsSorting") ? sorting(in.optInt("SortingType"))
                        : type == 0 ? sorting(1) : type == 1 ? Comparator.comparing((Book b) -> b.uploadDate).reversed() : byId());
                return books(list, in.optInt("StartIndex", 1) - 1, in.optInt("EndIndex", 6), in.optInt("UserID"));
            }
            case "GetAllBooksSearchUserID":
            case "GetAllBooksSearchAnonymousUrl": {
                String word = q.getOrDefault("word", "").trim().toLowerCase(Locale.ROOT);
                List<Book> list = new ArrayList<>();
                for (Book b : published())
                    if (b.title.toLowerCase(Locale.ROOT).contains(word) || writerName(b).toLowerCase(Locale.ROOT).contains(word)) list.add(b);
                list.sort(byId());
                return books(list, intParam(q, "startIndex", 0), intParam(q, "endIndex", 10), name.endsWith("UserID") ? uid : 0);
            }
            case "GetBookDetailsUserID":
            case "GetBookDetailsAnonymousUrl": {
                Book b = state.books.get(bid);
                if (b == null) return text("0");
                int user = name.endsWith("UserID") ? uid : 0;
                return json(item(b, user).put("Details", b.details).put("PagesNumber", b.pages).put("UploadDate", b.uploadDate)
                        .put("CategoryID", b.categoryId).put("CategoryName", state.categories.getOrDefault(b.categoryId, ""))
                        .put("PDFURL", HOST + "/api/DownloadUrl?userID=" + user + "&bookID=" + b.id)
                        .put("ReviewPDFURL", "reviews/" + b.id + ".pdf").put("DateObject", dateObject(b.uploadDate)));
            }
            case "GetWriterInfoUrl": {
                User w = state.users.get(uid);
                if (w == null || !w.author) return text("0");
                JSONObject d = details(w);
                return json(new JSONObject().put("ID", w.id).put("Name", w.name).put("Brief", d.get("Brief")).put("Image", d.get("Image"))
                        .put("FBAccount", d.get("FBAccount")).put("TAccount", d.get("TAccount")).put("WebsiteURL", d.get("WebsiteURL")));
            }
            case "Get_booklikeUrl":
                return text(get(state.likes, uid).contains(bid) ? "1" : "0");
            case "PostBookLikeUrl": {
                Book b = state.books.get(in.getInt("BookID"));
                User u = state.users.get(in.getInt("UserID"));
                if (b == null || u == null) return text("-6");
                boolean like = in.getBoolean("IsLike");
                Set<Integer> mine = set(state.likes, u.id);
                if (like ? mine.add(b.id) : mine.remove(b.id)) b.likes += like ? 1 : -1;
                return text(String.valueOf(b.likes));
            }
            case "Add_towishlistUrl": {
                Book b = state.books.get(in.getInt("BookID"));
                User u = state.users.get(in.getInt("UserID"));
                if (b == null || u == null) return text("-6");
                set(state.wishlist, u.id).add(b.id);
                return text("1");
            }
            case "DeleteitemUrl":
                return text(get(state.wishlist, uid).remove(bid) ? "1" : "0");
            case "GetWishlistbookUrl": {
                Set<Integer> ids = get(intParam(q, "type", 0) == 1 ? state.owned : state.wishlist, uid);
                JSONArray out = new JSONArray();
                for (int id : ids) {
                    Book b = state.books.get(id);
                    if (b != null) out.put(item(b, uid).put("BooksCount", ids.size()).put("IsLike", get(state.likes, uid).contains(id)));
                }
                return out.length() == 0 ? text("0") : json(out);
            }
            case "Get_bookcommentsUrl": {
                JSONArray out = new JSONArray();
                for (int i = state.comments.size() - 1; i >= 0; i--) {
                    Comment c = state.comments.get(i);
                    User u = state.users.get(c.userId);
                    Book b = state.books.get(c.bookId);
                    if (c.bookId != bid || u == null || b == null) continue;
                    out.put(new JSONObject().put("Name", u.name).put("Comment", c.text).put("Image", image(u))
                            .put("IsLike", get(state.likes, u.id).contains(b.id)).put("CommentDate", c.date)
                            .put("Title", b.title).put("DateObject", dateObject(c.date)));
                }
                return out.length() == 0 ? text("0") : json(out);
            }
            case "PostBookcommentUrl": {
                Comment c = new Comment();
                c.bookId = in.getInt("BookID");
                c.userId = in.getInt("UserID");
                c.text = in.getString("Comment");
                c.date = LocalDateTime.now().format(STAMP);
                if (!state.books.containsKey(c.bookId) || !state.users.containsKey(c.userId)) return text("-6");
                state.comments.add(c);
                return text("1");
            }
            case "GetWriterBooks": {
                JSONArray out = new JSONArray();
                for (Book b : state.books.values())
                    if (b.writerId == uid)
                        out.put(new JSONObject().put("BookID", b.id).put("BookTitle", b.title).put("BookCoverImage", cover(b))
                                .put("Status", state.statusLabels.optString(String.valueOf(b.status))).put("BookStatus", b.status)
                                .put("TotalProfits", (double) profit(b)).put("DownloadNumber", b.downloads)
                                .put("LikeNumber", b.likes).put("CurrentPrice", b.price));
                return out.length() == 0 ? text("0") : json(out);
            }
            case "GetUserBalance": {
                User u = state.users.get(uid);
                if (u == null) return text("-1");
                int total = 0;
                for (Book b : state.books.values()) if (b.writerId == u.id) total += profit(b);
                return json(new JSONObject().put("UserBalance", new JSONObject().put("UserID", u.id).put("TotalBalance", total)
                        .put("PaidBalance", u.paidBalance).put("CurrentBalance", total - u.paidBalance)));
            }
            case "DownloadUrl": {
                Book b = state.books.get(bid);
                User u = state.users.get(uid);
                if (b == null || u == null || b.status != 1 || (b.price > 0 && !get(state.owned, u.id).contains(b.id)))
                    return error(403);
                set(state.owned, u.id).add(b.id);
                b.downloads++;
                return new Answer(200, "application/pdf", pdf(b));
            }
            default:
                return error(404);
        }
    }

    // ---------------------------------------------------------------- answers

    private static Answer text(String s) {
        return new Answer(200, "text/plain; charset=utf-8", s.getBytes(UTF_8));
    }

    private static Answer json(Object o) {
        return new Answer(200, "application/json; charset=utf-8", o.toString().getBytes(UTF_8));
    }

    private static Answer error(int status) {
        return new Answer(status, "text/plain; charset=utf-8", ("HTTP " + status).getBytes(UTF_8));
    }

    /** The 0-based window [from, to) of the list as book items, or 0 when it is empty. */
    private static Answer books(List<Book> list, int from, int to, int uid) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = Math.max(from, 0); i < Math.min(to, list.size()); i++) out.put(item(list.get(i), uid));
        return out.length() == 0 ? text("0") : json(out);
    }

    private static JSONObject item(Book b, int uid) throws JSONException {
        int type = get(state.owned, uid).contains(b.id) ? 1 : get(state.wishlist, uid).contains(b.id) ? 0 : 2;
        return new JSONObject().put("ID", b.id).put("Title", b.title).put("CoverImage", cover(b)).put("WriterID", b.writerId)
                .put("WriterName", writerName(b)).put("CurrentPrice", b.price).put("LikeNumber", b.likes)
                .put("DownloadNumber", b.downloads).put("UserBookType", type).put("IsFree", false);
    }

    private static JSONObject basicInfo(User u) throws JSONException {
        return new JSONObject().put("ID", u.id).put("Name", u.name).put("Email", u.email).put("Password", u.password)
                .put("IsActive", u.active).put("IsAuthor", u.author).put("RegistrationType", u.registrationType).put("IsNews", u.news)
                .put("IsMailNotification", u.mailNotification).put("IsMobileNotification", u.mobileNotification);
    }

    private static JSONObject details(User u) throws JSONException {
        return new JSONObject().put("UserID", u.id).put("Mobile", u.mobile).put("FBAccount", u.fbAccount).put("TAccount", u.tAccount)
                .put("WebsiteURL", u.websiteUrl).put("Image", image(u)).put("Brief", u.brief).put("IsAuthor", u.author);
    }

    private static JSONObject flags(User u) throws JSONException {
        return new JSONObject().put("UserID", u.id).put("IsMailNotification", u.mailNotification)
                .put("IsMobileNotification", u.mobileNotification).put("IsPormotion", u.promotion)
                .put("IsNewWriterBook", u.newWriterBook).put("IsWrirterPormotion", u.writerPromotion)
                .put("IsNewCategoryBook", u.newCategoryBook).put("IsSomeoneBuyBook", u.someoneBuyBook);
    }

    private static JSONObject dateObject(String stamp) throws JSONException {
        LocalDateTime t = LocalDateTime.parse(stamp);
        return new JSONObject().put("DayString", t.format(DateTimeFormatter.ofPattern("EEEE", AR)))
                .put("DayNumber", String.valueOf(t.getDayOfMonth()))
                .put("MonthString", t.format(DateTimeFormatter.ofPattern("MMMM", AR))).put("Year", String.valueOf(t.getYear()));
    }

    // ---------------------------------------------------------------- helpers

    private static List<Book> published() {
        List<Book> list = new ArrayList<>();
        for (Book b : state.books.values()) if (b.status == 1) list.add(b);
        return list;
    }

    private static Comparator<Book> byId() {
        return Comparator.comparingInt(b -> b.id);
    }

    /** SortingType: 0 most liked, 1 most downloaded, 2 highest price, 3 lowest price. */
    private static Comparator<Book> sorting(int type) {
        Comparator<Book> c = type == 0 ? Comparator.comparingInt((Book b) -> -b.likes)
                : type == 1 ? Comparator.comparingInt((Book b) -> -b.downloads)
                : type == 2 ? Comparator.comparingInt((Book b) -> -b.price) : Comparator.comparingInt((Book b) -> b.price);
        return c.thenComparing(byId());
    }

    /** FilteringType 0 free, 1 up to the first label's price, 2 above it up to the second's. */
    private static boolean inBand(int price, int band) throws JSONException {
        int low = Integer.parseInt(state.filterLabels.getString("1")), high = Integer.parseInt(state.filterLabels.getString("2"));
        return band == 0 ? price == 0 : band == 1 ? price > 0 && price <= low : price > low && price <= high;
    }

    /** What the writer earned from a book: its price for every purchase (free books earn nothing). */
    private static int profit(Book b) {
        int buyers = 0;
        for (Set<Integer> s : state.owned.values()) if (s.contains(b.id)) buyers++;
        return b.price * buyers;
    }

    private static String writerName(Book b) {
        User w = state.users.get(b.writerId);
        return w == null ? "" : w.name;
    }

    private static String cover(Book b) {
        return HOST + "/covers/" + b.id + ".png";
    }

    private static String image(User u) {
        return u.photoBase64 == null ? HOST + "/images/user" + u.id + ".png"
                : HOST + "/images/user" + u.id + "_" + u.photoVersion + u.photoExtension;
    }

    private static User byEmail(String email) {
        for (User u : state.users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    /** The app does not encode the e-mail, so a '+' in it arrives as a space. */
    private static String email(Map<String, String> q) {
        return q.getOrDefault("email", "").replace(' ', '+');
    }

    private static Set<Integer> set(Map<Integer, Set<Integer>> map, int user) {
        return map.computeIfAbsent(user, k -> new LinkedHashSet<>());
    }

    private static Set<Integer> get(Map<Integer, Set<Integer>> map, int user) {
        return map.getOrDefault(user, new LinkedHashSet<>());
    }

    private static List<JSONObject> each(JSONArray a) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) list.add(a.getJSONObject(i));
        return list;
    }

    /** Query parameters; empty pieces (the app's "&&") are skipped. */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) q.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), UTF_8));
        }
        return q;
    }

    private static int intParam(Map<String, String> q, String key, int fallback) {
        String v = q.get(key);
        return v == null || v.isEmpty() ? fallback : Integer.parseInt(v.trim());
    }

    private static int number(String path) {
        Matcher m = Pattern.compile("\\d+").matcher(path);
        return m.find() ? Integer.parseInt(m.group()) : -1;
    }

    // ---------------------------------------------------------------- pictures and PDF

    private static Color colour(int id, float saturation) {
        return Color.getHSBColor((id * 0.618034f) % 1f, saturation, 0.85f);
    }

    private static byte[] png(int width, int height, Color colour) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A one-page PDF; the title and writer (Arabic, which the standard PDF fonts lack) are drawn into a grey image. */
    static byte[] pdf(Book b) {
        int w = 500, h = 140;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.BLACK);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 32));
        g.drawString(b.title, (w - g.getFontMetrics().stringWidth(b.title)) / 2, 60);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 22));
        g.drawString(writerName(b), (w - g.getFontMetrics().stringWidth(writerName(b))) / 2, 110);
        g.dispose();
        Deflater deflater = new Deflater();
        deflater.setInput(((DataBufferByte) img.getRaster().getDataBuffer()).getData());
        deflater.finish();
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) pixels.write(buf, 0, deflater.deflate(buf));
        String content = "q " + w + " 0 0 " + h + " 47 600 cm /Im1 Do Q\n";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /XObject << /Im1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                        + " /ColorSpace /DeviceGray /BitsPerComponent 8 /Filter /FlateDecode /Length " + pixels.size() + " >>\nstream\n",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "endstream"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] offsets = new int[objects.length];
        out.writeBytes("%PDF-1.4\n".getBytes(UTF_8));
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.size();
            out.writeBytes(((i + 1) + " 0 obj\n" + objects[i]).getBytes(UTF_8));
            if (i == 3) {
                out.writeBytes(pixels.toByteArray());
                out.writeBytes("\nendstream".getBytes(UTF_8));
            }
            out.writeBytes("\nendobj\n".getBytes(UTF_8));
        }
        int xref = out.size();
        StringBuilder tail = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) tail.append(String.format("%010d 00000 n \n", offset));
        tail.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        out.writeBytes(tail.toString().getBytes(UTF_8));
        return out.toByteArray();
    }
}
