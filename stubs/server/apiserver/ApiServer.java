/*
 * Stand-in for the app's API server (client/ApiClient.java), which can't be had here: a small
 * working replacement on the JDK's HTTP server and Gson. It serves every ApiClient call from the
 * seed data in seed.json beside it (dates relative to the day it starts) and from the state it
 * keeps in memory (users, tokens, favourites, orders, questions). Images are plain PNGs that it
 * draws itself, and its payment page stands in for the bank's: nothing is paid there.
 *
 * Run on its own: mvn -B -q test-compile exec:java -Dexec.classpathScope=test
 *                 -Dexec.mainClass=apiserver.ApiServer [-Dexec.args=BASE_URL]
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ApiServer {

    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8089/api/";
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Gson mGson = new Gson();
    private final String mBaseUrl;
    private final String mPath;
    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final LocalDate mToday = LocalDate.now();

    private final Seed mSeed;
    private final Map<Integer, SeedAgency> mAgencies = new HashMap<>();
    private final Map<Integer, SeedDestination> mDestinations = new LinkedHashMap<>();
    private final Map<Integer, SeedOffer> mOffers = new LinkedHashMap<>();
    private final List<User> mUsers = new ArrayList<>();
    private final List<Order> mOrders = new ArrayList<>();
    private final List<Question> mQuestions = new ArrayList<>();

    public ApiServer(String baseUrl) throws IOException {
        URI uri = URI.create(baseUrl);
        mBaseUrl = baseUrl;
        mPath = uri.getPath();
        try (InputStream in = ApiServer.class.getResourceAsStream("seed.json")) {
            mSeed = mGson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        }
        for (SeedAgency agency : mSeed.agencies) mAgencies.put(agency.id, agency);
        for (SeedDestination destination : mSeed.destinations) mDestinations.put(destination.id, destination);
        for (SeedOffer offer : mSeed.offers) mOffers.put(offer.id, offer);
        for (SeedUser seed : mSeed.users) {
            User user = newUser(seed.firstname, seed.lastname, seed.email, seed.phone);
            user.confirmed = seed.confirmed;
            user.isInPromo = seed.isInPromo;
            user.favorites.addAll(seed.favorites);
            for (SeedOrder seedOrder : seed.orders) {
                SeedOffer offer = mOffers.get(seedOrder.offer_id);
                addOrder(user, offer, nextSession(offer), seedOrder.tickets, 0).state = seedOrder.order_state;
            }
            for (SeedQuestion seedQuestion : seed.questions) {
                addQuestion(user, seedQuestion.owner, seedQuestion.text).created = LocalDateTime.of(
                        LocalDate.now(ZoneOffset.UTC).minusDays(seedQuestion.days_ago), LocalTime.parse(seedQuestion.utc_time));
            }
        }
        mServer = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        mServer.createContext(mPath, this::handle);
        mServer.setExecutor(mExecutor);
    }

    public ApiServer start() {
        mServer.start();
        return this;
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        String baseUrl = args.length > 0 ? args[0] : DEFAULT_BASE_URL;
        new ApiServer(baseUrl).start();
        System.out.println("API server listening at " + baseUrl);
    }

    // ---- requests

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String[] path = exchange.getRequestURI().getPath().substring(mPath.length()).split("/");
            synchronized (this) {
                reply = route(exchange, exchange.getRequestMethod(), path);
            }
        } catch (RuntimeException e) {
            reply = error(400, String.valueOf(e.getMessage()));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(HttpExchange exchange, String method, String[] path) throws IOException {
        String first = path[0];
        int size = path.length;
        if (first.equals("images") && size == 2) {
            return new Reply(200, "image/png", png(path[1]));
        }
        if (first.equals("pay") && size == 2) {
            return paymentPage(Integer.parseInt(path[1]));
        }
        if (first.equals("settings") && size == 2 && path[1].equals("countries")) {
            return json(countries());
        }
        if (first.equals("users") && size == 1 && method.equals("POST")) {
            return signIn(readJson(exchange));
        }
        if (first.equals("user") && size == 2 && path[1].equals("verify")) {
            User user = userByEmail(query(exchange).get("email"));
            if (user == null) return error(404, "unknown e-mail");
            user.confirmed = 1;
            return new Reply(200, "text/html; charset=utf-8",
                    ("<p>" + user.email + " is confirmed.</p>").getBytes(StandardCharsets.UTF_8));
        }
        String language = language(exchange);
        User user = userByToken(exchange);
        if (first.equals("destinations")) {
            if (size == 1 && method.equals("GET")) {
                return json(destinations(exchange, user, language, query(exchange).get("q")));
            }
            if (size == 2 && method.equals("POST")) {
                SeedDestination destination = mDestinations.get(Integer.parseInt(path[1]));
                if (destination == null) return error(404, "unknown destination");
                return json(destinationWithOffers(destination, user, language, readJson(exchange)));
            }
        }
        if (first.equals("offers") && method.equals("GET")) {
            SeedOffer offer = size > 1 ? mOffers.get(Integer.parseInt(path[1])) : null;
            if (offer == null) return error(404, "unknown offer");
            if (size == 2) return json(offer(offer, language, nextSession(offer)));
            if (size == 3) {
                JsonObject available = new JsonObject();
                available.addProperty("available_tickets", String.valueOf(available(offer, date(path[2]))));
                return json(available);
            }
        }
        if (user == null) {
            return error(401, "sign in first");
        }
        if (first.equals("user") && size == 2 && path[1].equals("check_email")) {
            User checked = userByEmail(readJson(exchange).get("email"));
            JsonObject result = new JsonObject();
            result.addProperty("email_confirmed", checked != null ? checked.confirmed : 0);
            return json(result);
        }
        if (first.equals("user") && size >= 2 && path[1].equals("favorites")) {
            if (size == 2) {
                List<String> ids = new ArrayList<>();
                for (Integer id : user.favorites) ids.add(String.valueOf(id));
                return json(ids);
            }
            int id = Integer.parseInt(path[2]);
            if (!mDestinations.containsKey(id)) return error(404, "unknown destination");
            if (method.equals("PUT")) user.favorites.add(id);
            else if (method.equals("DELETE")) user.favorites.remove(id);
            JsonObject result = new JsonObject();
            result.addProperty("id", id);
            result.addProperty("is_favorite", user.favorites.contains(id));
            return json(result);
        }
        if (first.equals("orders")) {
            if (size == 1 && method.equals("GET")) {
                List<Object> orders = new ArrayList<>();
                for (Order order : mOrders) {
                    if (order.user == user) orders.add(order(order, language));
                }
                return json(orders);
            }
            if (size == 2 && path[1].equals("ameria") && method.equals("POST")) {
                return orderTicket(exchange, user);
            }
            if (size == 3 && path[2].equals("cancel")) {
                int id = Integer.parseInt(path[1]);
                for (Order order : mOrders) {
                    if (order.id == id && order.user == user) {
                        order.state = "cancelled";
                        return json(order(order, language));
                    }
                }
                return error(404, "unknown order");
            }
        }
        if (first.equals("questions") && size == 1) {
            if (method.equals("POST")) {
                String text = query(exchange).get("text");
                if (text == null || text.trim().isEmpty()) return error(400, "empty question");
                return json(question(addQuestion(user, "user", text.trim())));
            }
            List<Object> questions = new ArrayList<>();
            for (Question question : mQuestions) {
                if (question.user == user) questions.add(question(question));
            }
            return json(questions);
        }
        return error(404, "no such call");
    }

    private Reply signIn(Map<String, String> body) {
        String email = body.get("email");
        if (email == null || email.trim().isEmpty()) {
            return error(400, "e-mail is required");
        }
        User user = userByEmail(email.trim());
        if (user == null) {
            user = newUser(body.get("firstname"), body.get("lastname"), email.trim(), body.get("phone"));
            System.out.println("Verification link for " + user.email + ": " + mBaseUrl
                    + "user/verify?email=" + URLEncoder.encode(user.email, StandardCharsets.UTF_8));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("id", String.valueOf(user.id));
        result.put("firstname", user.firstname);
        result.put("lastname", user.lastname);
        result.put("email", user.email);
        result.put("phone", user.phone);
        result.put("avatar", image("avatar-" + user.id));
        result.put("api_token", user.token);
        result.put("confirmed", user.confirmed);
        result.put("isInPromo", user.isInPromo);
        return json(result);
    }

    private Reply orderTicket(HttpExchange exchange, User user) throws IOException {
        Map<String, String> fields = new HashMap<>();
        int scans = 0;
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        // ISO-8859-1 maps every byte to one char, so file bytes survive the split unchanged.
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        for (String part : body.split(boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            int nameAt = headers.indexOf("name=\"");
            String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
            if (headers.contains("filename=")) {
                if (name.startsWith("scans[") && !content.isEmpty()) scans++;
            } else {
                fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        SeedOffer offer = mOffers.get(Integer.parseInt(fields.get("offer_id")));
        if (offer == null) return error(404, "unknown offer");
        LocalDate date = date(fields.get("offer_start_date"));
        int tickets = Integer.parseInt(fields.get("tickets"));
        if (!sessions(offer).contains(date)) return error(400, "no session on " + date);
        if (tickets < 1 || tickets > available(offer, date)) return error(400, "not enough tickets");
        if (offer.crossing_border && scans == 0) return error(400, "passport scans are required");
        Order order = addOrder(user, offer, date, tickets, scans);
        order.email = fields.getOrDefault("email", user.email);
        order.phone = fields.getOrDefault("phone", user.phone);
        JsonObject result = new JsonObject();
        result.addProperty("url", mBaseUrl + "pay/" + order.id);
        return json(result);
    }

    private Reply paymentPage(int orderId) {
        for (Order order : mOrders) {
            if (order.id == orderId) {
                String page = "<html><body><h2>Payment</h2>"
                        + "<p>This page stands in for the bank's payment page: nothing is paid here.</p>"
                        + "<p>Order " + order.id + ": " + order.tickets + " x " + order.offer.price + " "
                        + order.offer.currency + ", " + order.state.replace('_', ' ') + ".</p>"
                        + "<p><a id=\"finish\" href=\"inapp://finish\">Back to the app</a></p>"
                        + "<button onclick=\"HTMLOUT.onFinish()\">Done</button></body></html>";
                return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            }
        }
        return error(404, "unknown order");
    }

    // ---- answers

    private List<Object> countries() {
        List<Object> countries = new ArrayList<>();
        for (SeedCountry country : mSeed.countries) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("iso", country.iso);
            item.put("nicename", country.nicename);
            item.put("flag_url", image("flag-" + country.iso));
            item.put("cover_url", image("cover-" + country.iso));
            countries.add(item);
        }
        return countries;
    }

    private List<Object> destinations(HttpExchange exchange, User user, String language, String query) {
        String country = exchange.getRequestHeaders().getFirst("X-Country");
        List<Object> destinations = new ArrayList<>();
        for (SeedDestination destination : mDestinations.values()) {
            if (!matchesCountry(destination.country, country)) continue;
            if (query != null && !matches(destination.translations, query)) continue;
            destinations.add(destination(destination, user, language));
        }
        return destinations;
    }

    private Map<String, Object> destinationWithOffers(SeedDestination destination, User user, String language,
                                                      Map<String, String> params) {
        String type = params.get("offer_type");
        String startDate = params.get("start_date");
        String places = params.get("available_places");
        int wanted = places == null || places.isEmpty() ? 1 : Integer.parseInt(places);
        List<Object> offers = new ArrayList<>();
        for (SeedOffer offer : mOffers.values()) {
            if (!offer.destinations.contains(destination.id)) continue;
            if (type != null && !type.isEmpty() && !type.equals(offer.type)) continue;
            LocalDate date = nextSession(offer);
            if (startDate != null && !startDate.isEmpty()) {
                date = date(startDate);
                if (!sessions(offer).contains(date)) continue;
            }
            if (available(offer, date) < wanted) continue;
            offers.add(offer(offer, language, date));
        }
        Map<String, Object> result = destination(destination, user, language);
        result.put("offers", offers);
        return result;
    }

    private Map<String, Object> destination(SeedDestination destination, User user, String language) {
        List<Translation> translations = ordered(destination.translations, language);
        List<String> slides = new ArrayList<>();
        for (int i = 1; i <= destination.slides; i++) slides.add(image("slide-" + destination.id + "-" + i));
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", destination.id);
        item.put("is_favorite", user != null && user.favorites.contains(destination.id));
        item.put("destination", List.of(translations.get(0).title));
        item.put("images", List.of(image("destination-" + destination.id)));
        item.put("slider_images", slides);
        item.put("country", destination.country);
        item.put("thumbnail", image("destination-" + destination.id));
        item.put("translations", translations);
        return item;
    }

    /**
     * The offer as seen for one session date: tickets are the places still free on it.
     */
    private Map<String, Object> offer(SeedOffer offer, String language, LocalDate session) {
        List<Translation> translations = ordered(offer.translations, language);
        List<String> destinations = new ArrayList<>();
        for (Integer id : offer.destinations) {
            destinations.add(ordered(mDestinations.get(id).translations, language).get(0).title);
        }
        SeedAgency agency = mAgencies.get(offer.agency);
        Map<String, Object> travelAgency = new LinkedHashMap<>();
        travelAgency.put("name", agency.name);
        travelAgency.put("is_active", "1");
        travelAgency.put("thumbnail", image("agency-" + agency.id));
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", offer.id);
        item.put("type", offer.type);
        item.put("title", translations.get(0).title);
        item.put("translations", translations);
        item.put("destinations", destinations);
        item.put("currency", offer.currency);
        item.put("price", offer.price);
        item.put("tickets", String.valueOf(available(offer, session)));
        item.put("total_places", String.valueOf(offer.total_places));
        item.put("duration", offer.duration);
        item.put("repeat_period", offer.repeat_period);
        item.put("day_of_week", offer.day_of_week);
        item.put("start_time", offer.start_time);
        item.put("start_date", date(mToday.plusDays(offer.start_in_days), offer.start_time));
        item.put("end_date", date(mToday.plusDays(offer.end_in_days), offer.start_time));
        item.put("next_session_date", session.toString());
        item.put("timezone", "Asia/Yerevan");
        item.put("crossing_border", offer.crossing_border);
        item.put("thumbnail", image("offer-" + offer.id));
        item.put("images", List.of(image("offer-" + offer.id)));
        item.put("slider_images", List.of(image("offer-" + offer.id + "-1"), image("offer-" + offer.id + "-2")));
        item.put("travel_agency", travelAgency);
        return item;
    }

    private Map<String, Object> order(Order order, String language) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", order.id);
        item.put("url", mBaseUrl + "pay/" + order.id);
        item.put("tickets", String.valueOf(order.tickets));
        item.put("user_ticket_id", String.valueOf(order.id));
        item.put("offer_start_date", order.date + " " + order.offer.start_time);
        item.put("order_state", order.state);
        item.put("scans", order.scans);
        item.put("email", order.email);
        item.put("phone", order.phone);
        item.put("offer", offer(order.offer, language, order.date));
        return item;
    }

    private Map<String, Object> question(Question question) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", question.id);
        item.put("owner", question.owner);
        item.put("created_at", question.created.format(DATE_TIME));
        item.put("text", question.text);
        return item;
    }

    private Map<String, Object> date(LocalDate date, String time) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("date", date + " " + time);
        item.put("timezone_type", 3);
        item.put("timezone", "Asia/Yerevan");
        return item;
    }

    // ---- rules

    /**
     * One-off offers run on their start date; weekly and daily ones from tomorrow to their end
     * date, weekly ones on their day_of_week ("Mon" .. "Sun").
     */
    List<LocalDate> sessions(SeedOffer offer) {
        LocalDate start = mToday.plusDays(offer.start_in_days);
        LocalDate end = mToday.plusDays(offer.end_in_days);
        List<LocalDate> sessions = new ArrayList<>();
        if (offer.repeat_period.equals("one-off")) {
            sessions.add(start);
            return sessions;
        }
        LocalDate first = start.isAfter(mToday) ? start : mToday.plusDays(1);
        for (LocalDate day = first; !day.isAfter(end); day = day.plusDays(1)) {
            if (offer.repeat_period.equals("regular-daily") || dayName(day.getDayOfWeek()).equals(offer.day_of_week)) {
                sessions.add(day);
            }
        }
        return sessions;
    }

    private LocalDate nextSession(SeedOffer offer) {
        List<LocalDate> sessions = sessions(offer);
        return sessions.isEmpty() ? mToday.plusDays(offer.start_in_days) : sessions.get(0);
    }

    /**
     * Total places less the tickets of the orders for that session that are not cancelled.
     */
    private int available(SeedOffer offer, LocalDate date) {
        int booked = 0;
        for (Order order : mOrders) {
            if (order.offer == offer && order.date.equals(date) && !order.state.equals("cancelled")) {
                booked += order.tickets;
            }
        }
        return offer.total_places - booked;
    }

    private static boolean matchesCountry(String country, String wanted) {
        return wanted != null && country.equalsIgnoreCase(wanted.trim());
    }

    private static boolean matches(List<Translation> translations, String query) {
        String wanted = query.trim().toLowerCase(Locale.ROOT);
        for (Translation translation : translations) {
            if (translation.title.toLowerCase(Locale.ROOT).contains(wanted)
                    || translation.description.toLowerCase(Locale.ROOT).contains(wanted)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The translations with the request's language first.
     */
    private static List<Translation> ordered(List<Translation> translations, String language) {
        List<Translation> ordered = new ArrayList<>();
        for (Translation translation : translations) {
            if (translation.lang.equals(language)) ordered.add(translation);
        }
        for (Translation translation : translations) {
            if (!translation.lang.equals(language)) ordered.add(translation);
        }
        return ordered;
    }

    private static String dayName(DayOfWeek day) {
        return day.getDisplayName(TextStyle.SHORT, Locale.US);
    }

    private static LocalDate date(String text) {
        return LocalDate.parse(text.trim().substring(0, 10));
    }

    // ---- state

    private User newUser(String firstname, String lastname, String email, String phone) {
        User user = new User();
        user.id = mUsers.size() + 1;
        user.firstname = firstname;
        user.lastname = lastname;
        user.email = email;
        user.phone = phone;
        user.token = UUID.randomUUID().toString();
        mUsers.add(user);
        return user;
    }

    private Order addOrder(User user, SeedOffer offer, LocalDate date, int tickets, int scans) {
        Order order = new Order();
        order.id = mOrders.size() + 1;
        order.user = user;
        order.offer = offer;
        order.date = date;
        order.tickets = tickets;
        order.scans = scans;
        order.state = "not_paid";
        mOrders.add(order);
        return order;
    }

    private Question addQuestion(User user, String owner, String text) {
        Question question = new Question();
        question.id = mQuestions.size() + 1;
        question.user = user;
        question.owner = owner;
        question.text = text;
        question.created = LocalDateTime.now(ZoneOffset.UTC);
        mQuestions.add(question);
        return question;
    }

    private User userByEmail(String email) {
        for (User user : mUsers) {
            if (email != null && user.email.equalsIgnoreCase(email.trim())) return user;
        }
        return null;
    }

    private User userByToken(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        for (User user : mUsers) {
            if (header != null && header.equals("Bearer " + user.token)) return user;
        }
        return null;
    }

    // ---- HTTP helpers

    private String image(String name) {
        return mBaseUrl + "images/" + name + ".png";
    }

    private static String language(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Accept-Language");
        return header != null && header.length() >= 2 ? header.substring(0, 2) : "en";
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int at = pair.indexOf('=');
                if (at > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, at), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> readJson(HttpExchange exchange) throws IOException {
        Map<String, String> body = mGson.fromJson(
                new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), Map.class);
        return body != null ? body : new HashMap<>();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private Reply json(Object value) {
        return json(200, value);
    }

    private Reply json(int status, Object value) {
        return new Reply(status, "application/json; charset=utf-8", mGson.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private Reply error(int status, String message) {
        return json(status, Map.of("error", message));
    }

    /**
     * A 96 x 64 PNG of one colour, taken from the image's name.
     */
    private static byte[] png(String fileName) throws IOException {
        int width = 96, height = 64;
        int rgb = fileName.hashCode() & 0x7f7f7f | 0x404040;
        byte[] raw = new byte[height * (1 + width * 3)];
        for (int y = 0, i = 0; y < height; y++) {
            raw[i++] = 0;
            for (int x = 0; x < width; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) compressed.write(buffer, 0, deflater.deflate(buffer));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height)
                .put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", compressed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(typeBytes);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    // ---- seed data (seed.json) and state

    static class Seed {
        List<SeedCountry> countries;
        List<SeedAgency> agencies;
        List<SeedDestination> destinations;
        List<SeedOffer> offers;
        List<SeedUser> users;
    }

    static class SeedCountry {
        String iso;
        String nicename;
    }

    static class SeedAgency {
        int id;
        String name;
    }

    static class Translation {
        String lang;
        String title;
        String description;
    }

    static class SeedDestination {
        int id;
        String country;
        int slides;
        List<Translation> translations;
    }

    static class SeedOffer {
        int id;
        List<Integer> destinations;
        int agency;
        String type;
        String repeat_period;
        String day_of_week;
        int start_in_days;
        int end_in_days;
        String start_time;
        String duration;
        String price;
        String currency;
        int total_places;
        boolean crossing_border;
        List<Translation> translations;
    }

    static class SeedUser {
        String firstname;
        String lastname;
        String email;
        String phone;
        int confirmed;
        int isInPromo;
        List<Integer> favorites;
        List<SeedOrder> orders;
        List<SeedQuestion> questions;
    }

    static class SeedOrder {
        int offer_id;
        int tickets;
        String order_state;
    }

    static class SeedQuestion {
        String owner;
        int days_ago;
        String utc_time;
        String text;
    }

    static class User {
        int id;
        String firstname;
        String lastname;
        String email;
        String phone;
        String token;
        int confirmed;
        int isInPromo;
        final Set<Integer> favorites = new LinkedHashSet<>();
    }

    static class Order {
        int id;
        User user;
        SeedOffer offer;
        LocalDate date;
        int tickets;
        int scans;
        String state;
        String email;
        String phone;
    }

    static class Question {
        int id;
        User user;
        String owner;
        String text;
        LocalDateTime created;
    }
}
