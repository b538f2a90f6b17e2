/*
 * Stand-in for the provider's server (the HiOpenNet back end behind api/HiOpenNetApi: every POST path
 * under contract/ and modem/), plus the Google Directions path LocatorFragment downloads and the images
 * the app loads. A small com.sun.net.httpserver server on 127.0.0.1 that answers from seed.json with
 * state kept in memory (sessions, OTP codes, messages, reports, modem/Wi-Fi, ...).
 */
package stub.server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class StubServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    static final DateTimeFormatter FULL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"),
            SHOW = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm"), DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy"),
            MONTH = DateTimeFormatter.ofPattern("MM/yyyy"), HM = DateTimeFormatter.ofPattern("HH:mm");
    static final String GREEN = "#2E7D32", GREY = "#BDBDBD", NONE = "#00000000";
    static final int MESSAGE_PAGE = 10, EVENT_PAGE = 5, REPORT_PAGE = 5, RESTART_SECONDS = 60;

    /** One signed-in phone. */
    static final class Session {
        final String id, phone;
        String lang, otp, modemOtp, pendingContract, pendingPassword;
        final Set<String> modemVerified = new HashSet<>();
        Session(String id, String phone, String lang) { this.id = id; this.phone = phone; this.lang = lang; }
    }

    private final Random random = new SecureRandom();
    private HttpServer http;
    private java.util.concurrent.ExecutorService pool;
    private JsonObject seed;
    private LocalDateTime loaded;
    private final Map<String, JsonObject> customers = new LinkedHashMap<>(), contracts = new LinkedHashMap<>();
    private final List<JsonObject> bills = new ArrayList<>(), messages = new ArrayList<>(), reports = new ArrayList<>(), events = new ArrayList<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> lastOtp = new HashMap<>(), qrCodes = new HashMap<>();
    private int nextId;

    // ------------------------------------------------------------------ life cycle and test API

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        StubServer server = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("HiOpenNet stand-in server listening on " + server.baseUrl() + " (Ctrl+C to stop)");
    }

    /** Starts on 127.0.0.1:port (0 picks a free port) with freshly loaded seed data. */
    public synchronized StubServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.start();
        return this;
    }

    public int port() { return http.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }
    public void stop() {
        if (http != null) { http.stop(0); http = null; }
        if (pool != null) { pool.shutdownNow(); pool = null; }
    }

    /** The last OTP code the SMS stand-in "sent" to this phone (login or modem), or null. */
    public synchronized String lastOtp(String phone) { return lastOtp.get(phone); }

    /** A new unread message from the provider to one contract's customer ("" = every customer); returns its id. */
    public synchronized String addMessage(String contractId, String title, String message) {
        String id = String.valueOf(++nextId);
        JsonObject m = o("id", id, "type", "1", "contractId", contractId, "read", 0, "bill", 0, "title", title, "message", message);
        m.addProperty("at", LocalDateTime.now().format(FULL));
        messages.add(m);
        return id;
    }

    /** Creates a signed-in session for a seed phone, as `entrance` would; returns the session id. */
    public synchronized String login(String phone) {
        JsonObject c = customers.get(phone);
        if (c == null) throw new IllegalArgumentException("unknown phone " + phone);
        Session s = newSession(phone, "en");
        if (!c.get("active").getAsBoolean()) sendOtp(s);
        return s.id;
    }

    /** Drops all state (sessions, codes, changes) and reloads the seed data; "today" becomes now. */
    public synchronized void reset() {
        try (Reader r = new InputStreamReader(StubServer.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            seed = new JsonParser().parse(r).getAsJsonObject();
        } catch (IOException e) { throw new UncheckedIOException(e); }
        loaded = LocalDateTime.now().withSecond(0).withNano(0);
        customers.clear(); contracts.clear(); bills.clear(); messages.clear(); reports.clear(); events.clear();
        sessions.clear(); lastOtp.clear(); qrCodes.clear();
        nextId = 600;
        for (JsonElement e : seed.getAsJsonArray("customers")) customers.put(str(e, "phone"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("contracts")) contracts.put(str(e, "Id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("bills")) bills.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            m.addProperty("at", loaded.minusHours(m.get("hoursAgo").getAsLong()).format(FULL));
            messages.add(m);
        }
        for (JsonElement e : seed.getAsJsonArray("reports")) {
            JsonObject r = e.getAsJsonObject();
            LocalDateTime at = loaded.minusHours(r.get("hoursAgo").getAsLong());
            r.addProperty("at", at.format(FULL));
            r.addProperty("supportDate", at.plusDays(1).format(DAY));
            reports.add(r);
        }
        int i = 0;
        for (JsonElement e : seed.getAsJsonArray("events")) {
            JsonObject ev = e.getAsJsonObject();
            ev.addProperty("id", String.valueOf(++i));
            events.add(ev);
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "127.0.0.1:" + port() : host) + "/";
            if (path.startsWith("/images/") && path.endsWith(".png")) {
                String name = path.substring(8, path.length() - 4);
                send(ex, 200, "image/png", Images.placeholder(name));
            } else if (path.startsWith("/qr/") && path.endsWith(".png")) {
                String payload;
                synchronized (this) { payload = qrCodes.get(URLDecoder.decode(path.substring(4, path.length() - 4), StandardCharsets.UTF_8)); }
                if (payload == null) send(ex, 404, "text/plain", "unknown QR code".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "image/png", Images.qr(payload));
            } else if (path.equals("/maps/api/directions/json")) {
                send(ex, 200, "application/json", GSON.toJson(directions(query(ex.getRequestURI().getRawQuery()))).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/policy/")) {
                send(ex, 200, "text/html; charset=utf-8", policyPage(path.substring(8)).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/events/")) {
                send(ex, 200, "text/html; charset=utf-8", eventPage(path.substring(8)).getBytes(StandardCharsets.UTF_8));
            } else {
                String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
                JsonElement parsed = text.isEmpty() ? new JsonObject() : new JsonParser().parse(text);
                JsonObject body = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
                String[] segs = path.replaceAll("^/+|/+$", "").split("/");
                JsonObject answer;
                synchronized (this) { answer = api(segs, ex.getRequestHeaders().getFirst("session"), body); }
                if (answer == null) {
                    send(ex, 404, "application/json", GSON.toJson(fail("404", "Unknown path " + path)).getBytes(StandardCharsets.UTF_8));
                } else {
                    System.out.println(ex.getRequestMethod() + " " + path + " -> " + str(answer, "statusCode"));
                    send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).replace("{base}", base).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", GSON.toJson(fail("500", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(data); }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(p.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    // ------------------------------------------------------------------ the API

    private JsonObject api(String[] segs, String sessionId, JsonObject b) {
        if (segs.length < 2 || !(segs[0].equals("contract") || segs[0].equals("modem"))) return null;
        String route = segs[0] + "/" + segs[1], lang = segs.length >= 3 ? segs[segs.length - 1] : null;
        final int page;
        try { page = segs.length == 4 ? Math.max(1, Integer.parseInt(segs[2])) : 1; } catch (NumberFormatException e) { return fail("2", "Bad page " + segs[2]); }
        switch (route) { // calls that need no session
            case "contract/entrance": return entrance(b, lang);
            case "contract/string-welcome": {
                JsonArray a = new JsonArray();
                for (JsonElement w : seed.getAsJsonArray("welcome")) a.add(o("WelcomeSlogan", w.getAsJsonArray().get(0), "WelcomeDescription", w.getAsJsonArray().get(1)));
                return ok(a);
            }
            case "contract/string-welcome-login": return ok(seed.getAsJsonObject("welcomeLogin"));
            case "contract/check-version": return checkVersion(b);
            default:
        }
        Session s = sessionId == null ? null : sessions.get(sessionId);
        if (s == null) return fail("3", "Your session has ended. Please sign in again.");
        JsonObject customer = customers.get(s.phone);
        if (!customer.get("active").getAsBoolean() && !Set.of("contract/reset-otp", "contract/active-otp", "contract/logout", "contract/change-language").contains(route))
            return fail("3", "Please activate your phone number first.");
        final JsonObject c = b.has("contractId") ? contractOf(s, str(b, "contractId")) : null;
        if (b.has("contractId") && c == null) return fail("2", "Contract " + str(b, "contractId") + " is not on this account.");
        switch (route) {
            case "contract/reset-otp":
                if (customer.get("active").getAsBoolean()) return fail("2", "This phone number is already active.");
                sendOtp(s);
                return ok("A new code was sent to " + s.phone + ".", null);
            case "contract/active-otp": {
                if (customer.get("active").getAsBoolean()) return ok("This phone number is already active.", null);
                if (s.otp == null || !s.otp.equals(str(b, "code").trim())) return fail("2", "The code is not correct. Please try again.");
                customer.addProperty("active", true);
                s.otp = null;
                return ok("Your phone number is now active.", null);
            }
            case "contract/profile":
                return ok(o("profile", o("ContractPhone", s.phone, "Fullname", customer.get("fullName"), "Email", customer.get("email"), "Passport", customer.get("passport"))));
            case "contract/logout":
                sessions.remove(s.id);
                return ok("You are signed out.", null);
            case "contract/change-language":
                s.lang = lang;
                return ok("Language changed to " + lang + ".", null);
            case "contract/contracts": {
                JsonArray a = new JsonArray();
                for (JsonObject k : contractsOf(s)) a.add(contractRow(k, customer));
                return ok(o("totalContracts", a.size(), "contracts", a));
            }
            case "contract/highlight-contracts": {
                JsonArray a = new JsonArray();
                for (JsonObject k : contractsOf(s)) if (!unpaid(k).isEmpty() || openReport(k) != null) a.add(o("ContractId", k.get("Id")));
                return ok(a);
            }
            case "contract/contract-by-contract-id": return need(c, () -> ok(contractDetail(c, customer)));
            case "contract/configs": {
                JsonObject cf = seed.getAsJsonObject("configs"), d = new JsonObject();
                for (String k : List.of("isShowNapasPayment", "allowEvent", "allowPayment", "isAllowModem", "paymentConfig")) d.add(k, cf.get(k));
                return ok(d);
            }
            case "contract/traffic-by-contract-id": return need(c, () -> ok(o("trafficList", traffic(c))));
            case "contract/coordinates-by-contract-id":
                return need(c, () -> ok(o("LatitudeContract", str(c, "lat"), "LongitudeContract", str(c, "lng"))));
            case "contract/customer-contact": {
                JsonObject cf = seed.getAsJsonObject("configs");
                JsonObject service = o("customerServiceName", cf.get("customerServiceName"), "customerServicePhone", cf.get("customerServicePhone"),
                        "customerServiceFPTName", cf.get("customerServiceFPTName"), "customerServiceFPTPhone", cf.get("customerServiceFPTPhone"));
                JsonObject r = c == null ? null : openReport(c);
                String[] m = r == null ? null : member(r);
                JsonObject log = r == null
                        ? o("LogTime", "", "Employee", "", "EmployeePhone", "", "EmployeeAvartar", "", "EmployeeGroupName", "", "messages", o("statusTextCustomerContact", "You have no open service request."))
                        : o("LogTime", str(r, "supportDate") + " " + str(r, "slot"), "Employee", m[0], "EmployeePhone", m[1], "EmployeeAvartar", m[3],
                            "EmployeeGroupName", team(r), "messages", o("statusTextCustomerContact", statusName(r) + ": " + typeName(r)));
                return ok(o("customerService", service, "customerReport", log));
            }
            // ---- messages and events
            case "contract/messages": {
                String type = str(b, "messageType");
                return messagePage(s, page, m -> type.isEmpty() || type.equals("0") || type.equals(str(m, "type")), "You have no messages.");
            }
            case "contract/search-message-by-title": {
                String key = str(b, "keySearch").trim().toLowerCase(Locale.ROOT);
                if (key.isEmpty()) return fail("6", "Type a word to search for.");
                return messagePage(s, page, m -> (str(m, "title") + " " + str(m, "message")).toLowerCase(Locale.ROOT).contains(key), "No message matches \"" + str(b, "keySearch").trim() + "\".");
            }
            case "contract/message-by-message-id": {
                JsonObject m = messageOf(s, str(b, "messageId"));
                return m == null ? fail("2", "This message no longer exists.") : ok(notification(m));
            }
            case "contract/set-message-read-detail-by-message-id": {
                JsonObject m = messageOf(s, str(b, "messageId"));
                if (m == null) return fail("2", "This message no longer exists.");
                m.addProperty("read", 1);
                return ok("Message marked as read.", null);
            }
            case "contract/delete-message-by-message-id": {
                JsonObject m = messageOf(s, str(b, "messageId"));
                if (m == null) return fail("2", "This message no longer exists.");
                messages.remove(m);
                return ok("Message deleted.", null);
            }
            case "contract/new-message-count": {
                int n = 0;
                for (JsonObject m : messagesOf(s)) if (m.get("read").getAsInt() == 0) n++;
                return ok(o("newCount", n));
            }
            case "contract/list-event": {
                List<JsonObject> all = new ArrayList<>(events);
                // Live events first, then coming ones (soonest first), then past ones (latest first).
                all.sort(Comparator.comparingInt((JsonObject e) -> e.get("start").getAsInt() <= 0 && e.get("end").getAsInt() >= 0 ? 0 : e.get("start").getAsInt() > 0 ? 1 : 2)
                        .thenComparingInt(e -> e.get("start").getAsInt() > 0 ? e.get("start").getAsInt() : -e.get("end").getAsInt()));
                List<JsonObject> slice = slice(all, page, EVENT_PAGE);
                if (slice.isEmpty() && page == 1) return fail("6", "There are no events right now.");
                JsonArray a = new JsonArray();
                for (JsonObject e : slice) a.add(event(e));
                return ok(a);
            }
            // ---- bills
            case "contract/billing-current-by-contract-id": return need(c, () -> currentBill(c));
            case "contract/billings-history-by-contract-id": return need(c, () -> {
                JsonArray a = new JsonArray();
                for (JsonObject bill : billsOf(c)) if (bill.get("paid").getAsBoolean()) a.add(historyBill(c, bill));
                return a.size() == 0 ? fail("6", "There is no paid bill for " + str(c, "Contract") + " yet.") : ok(o("contractBillingList", a));
            });
            case "contract/billing-qr-code": return qrCode(s, str(b, "contractNo"));
            // ---- support
            case "contract/report-type-list": {
                boolean tv = str(b, "payTV").trim().equals("1");
                JsonArray a = new JsonArray();
                for (JsonElement t : seed.getAsJsonArray("reportTypes"))
                    if (tv || !t.getAsJsonObject().has("payTV")) a.add(o("Id", str(t, "Id"), "Name", str(t, "Name")));
                return ok(o("reportTypeList", a, "timeNow", LocalDateTime.now().format(FULL)));
            }
            case "contract/log-time-support": {
                boolean today = str(b, "today").trim().equalsIgnoreCase("YES");
                int hour = LocalTime.now().getHour();
                JsonArray a = new JsonArray();
                for (JsonElement slot : seed.getAsJsonArray("timeSlots"))
                    if (!today || Integer.parseInt(slot.getAsString().substring(0, 2)) > hour) a.add(o("Display", slot.getAsString()));
                return a.size() == 0 ? fail("6", "No time slot is left today. Please pick another day.") : ok(o("timeSupport", a));
            }
            case "contract/customer-report-check": return need(c, () -> {
                JsonObject r = openReport(c);
                return ok(r == null ? o("enableInsert", "YES", "message", "")
                        : o("enableInsert", "NO", "message", "Request #" + str(r, "Id") + " (" + typeName(r) + ") is still open. Please wait until it is done or cancel it."));
            });
            case "contract/customer-report-current": return need(c, () -> {
                JsonObject r = openReport(c);
                return r == null ? fail("6", "You have no open service request.") : ok(o("Id", r.get("Id"), "EmployeePhone", member(r)[1], "Employee", member(r)[0],
                        "EmployeeAvartar", member(r)[3], "EmployeeGroupName", team(r), "CreateDateString", shown(r), "ContractLogTypeName", typeName(r), "LogStatusSelecteds", steps(r)));
            });
            case "contract/customer-report-by-contract-id": return need(c, () -> {
                List<JsonObject> all = reports.stream().filter(r -> str(r, "contractId").equals(str(c, "Id")))
                        .sorted(Comparator.comparing((JsonObject r) -> str(r, "at")).reversed()).collect(Collectors.toList());
                List<JsonObject> slice = slice(all, page, REPORT_PAGE);
                if (slice.isEmpty() && all.isEmpty()) return fail("6", "You have not sent any service request yet.");
                JsonArray a = new JsonArray();
                for (JsonObject r : slice) a.add(logEntry(r));
                return ok(o("logs", a));
            });
            case "contract/customer-report-create": return need(c, () -> createReport(s, c, b));
            case "contract/customer-report-cancel": {
                JsonObject r = reportOf(s, str(b, "customerReportId"));
                if (r == null) return fail("2", "Request " + str(b, "customerReportId") + " was not found.");
                if (status(r) > 2) return fail("2", "Request #" + str(r, "Id") + " is " + statusName(r).toLowerCase(Locale.ROOT) + " and can no longer be cancelled.");
                r.addProperty("status", 5);
                r.addProperty("cancelledAt", LocalDateTime.now().format(FULL));
                return ok("Request #" + str(r, "Id") + " was cancelled.", null);
            }
            case "contract/customer-report-rating": {
                JsonObject r = reportOf(s, str(b, "contractLogId"));
                if (r == null) return fail("2", "Request " + str(b, "contractLogId") + " was not found.");
                int rating;
                try { rating = Integer.parseInt(str(b, "rating").trim()); } catch (NumberFormatException e) { rating = 0; }
                if (rating < 1 || rating > 5) return fail("2", "Please give 1 to 5 stars.");
                if (status(r) != 4) return fail("2", "Only a completed request can be rated.");
                if (r.has("Rating")) return fail("2", "Request #" + str(r, "Id") + " is already rated.");
                r.addProperty("Rating", String.valueOf(rating));
                r.addProperty("Comment", str(b, "comment"));
                return ok("Thank you for rating request #" + str(r, "Id") + ".", null);
            }
            case "contract/team-support-by-group-name": {
                String group = str(b, "groupName").trim();
                if (group.isEmpty() && !str(b, "customerReportId").isEmpty()) {
                    JsonObject r = reportOf(s, str(b, "customerReportId"));
                    if (r != null) group = team(r);
                }
                JsonArray t = seed.getAsJsonObject("teams").getAsJsonArray(group);
                if (t == null) return fail("6", "No support team named \"" + group + "\".");
                JsonArray a = new JsonArray();
                for (JsonElement m : t) {
                    JsonArray x = m.getAsJsonArray();
                    a.add(o("Member", x.get(0), "PhoneNumber", x.get(1), "Title", x.get(2), "Avartar", x.get(3)));
                }
                return ok(a);
            }
            case "contract/check-employee-install": {
                String mail = str(customer, "employeeEmail");
                return ok(o("employeeEmail", mail, "isAllowTextBoxInstall", mail.isEmpty() ? "1" : "2"));
            }
            case "contract/insert-employee-install": {
                String mail = str(b, "employeeMail").trim();
                if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}")) return fail("2", "Please enter a valid e-mail address.");
                customer.addProperty("employeeEmail", mail);
                return ok("Thank you. We saved " + mail + ".", o("employeeEmail", mail, "isAllowTextBoxInstall", "2"));
            }
            // ---- offices
            case "contract/provinces": {
                JsonArray a = new JsonArray();
                for (JsonElement p : seed.getAsJsonArray("provinces")) a.add(o("Id", str(p, "Id"), "Name", str(p, "Name")));
                return ok(a);
            }
            case "contract/district-by-province-id": {
                for (JsonElement p : seed.getAsJsonArray("provinces")) if (str(p, "Id").equals(str(b, "StateProvinceId").trim())) {
                    JsonArray a = new JsonArray();
                    for (JsonElement d : p.getAsJsonObject().getAsJsonArray("districts")) a.add(o("Id", d.getAsJsonArray().get(0), "Name", d.getAsJsonArray().get(1)));
                    return ok(a);
                }
                return fail("6", "Province " + str(b, "StateProvinceId") + " was not found.");
            }
            case "contract/office-locations-almost": return offices(b, o -> true);
            case "contract/office-locations-by-district-id": {
                String district = str(b, "districtId").trim();
                return offices(b, o -> str(o, "districtId").equals(district));
            }
            case "contract/search-office-locations-by-address": {
                String key = str(b, "keySearch").trim().toLowerCase(Locale.ROOT);
                JsonArray a = new JsonArray();
                if (!key.isEmpty()) for (JsonElement e : seed.getAsJsonArray("offices")) {
                    String text = (str(e, "Address") + " " + districtName(str(e, "districtId"))).toLowerCase(Locale.ROOT);
                    if (Arrays.stream(key.split("[\\s,]+")).allMatch(text::contains))
                        a.add(o("Latitude", str(e, "lat"), "Longitude", str(e, "lng"), "Address", str(e, "Address")));
                }
                return a.size() == 0 ? fail("6", "No office found for \"" + str(b, "keySearch").trim() + "\".") : ok(o("resultSearchOficeLocation", a));
            }
            // ---- TV
            case "contract/pay-tv-schedule-timeline": return tvTimeline(b);
            case "contract/detail-program-pay-tv-by-channel-id": return tvChannel(b);
            // ---- modem and Wi-Fi
            case "modem/wifi-info": return need(c, () -> ok(deviceStatus(c)));
            case "modem/rename-wifi": return need(c, () -> modemChange(c, m -> {
                String name = str(b, "wifiName").trim();
                if (name.isEmpty() || name.length() > 32) return fail("2", "The Wi-Fi name must have 1 to 32 characters.");
                if (name.equals(str(m, "WifiName"))) return fail("2", "The Wi-Fi is already called " + name + ".");
                m.addProperty("WifiName", name);
                return ok("The Wi-Fi name is now " + name + ".", o("isActive", "YES"));
            }));
            case "modem/change-password-wifi": return need(c, () -> modemChange(c, m -> {
                String pass = str(b, "wifiPassword").trim();
                if (pass.length() < 8 || pass.length() > 63) return fail("2", "The Wi-Fi password must have 8 to 63 characters.");
                if (pass.equals(str(m, "wifiPassword"))) return fail("2", "The new password is the same as the current one.");
                if (m.get("otpRequired").getAsBoolean() && !s.modemVerified.contains(str(c, "Id"))) {
                    s.pendingContract = str(c, "Id");
                    s.pendingPassword = pass;
                    s.modemOtp = code();
                    sms(s.phone, s.modemOtp);
                    return ok("Enter the code sent to " + s.phone + " to confirm the change.", o("isActive", "NO"));
                }
                m.addProperty("wifiPassword", pass);
                return ok("The Wi-Fi password was changed.", o("isActive", "YES"));
            }));
            case "modem/active-otp": return need(c, () -> {
                if (s.modemOtp == null || !str(c, "Id").equals(s.pendingContract)) return fail("2", "There is no change waiting for a code on " + str(c, "Contract") + ".");
                if (!s.modemOtp.equals(str(b, "code").trim())) return fail("2", "The code is not correct. Please try again.");
                c.getAsJsonObject("modem").addProperty("wifiPassword", s.pendingPassword);
                s.modemVerified.add(s.pendingContract);
                s.modemOtp = s.pendingContract = s.pendingPassword = null;
                return ok("The Wi-Fi password was changed.", o("isActive", "YES"));
            });
            case "modem/on-wifi":
            case "modem/off-wifi": return need(c, () -> modemChange(c, m -> {
                String want = route.equals("modem/on-wifi") ? "1" : "0";
                if (want.equals(str(m, "WifiStatus"))) return fail("2", "The Wi-Fi is already " + (want.equals("1") ? "on." : "off."));
                m.addProperty("WifiStatus", want);
                return ok("The Wi-Fi is now " + (want.equals("1") ? "on." : "off."), o("isActive", "YES"));
            }));
            case "modem/restart": return need(c, () -> modemChange(c, m -> {
                m.addProperty("restartUntil", LocalDateTime.now().plusSeconds(RESTART_SECONDS).format(FULL));
                return ok("The modem is restarting. It will be back in about a minute.", o("isActive", "YES"));
            }));
            default: return null;
        }
    }

    // ------------------------------------------------------------------ sign-in

    private JsonObject entrance(JsonObject b, String lang) {
        String phone = str(b, "phone").replaceAll("[\\s-]", "");
        if (!phone.matches("0\\d{8,10}")) return fail("2", "Please enter a phone number of 9 to 11 digits starting with 0.");
        JsonObject customer = customers.get(phone);
        if (customer == null) return fail("2", "The phone number " + phone + " is not registered on any contract.");
        Session s = newSession(phone, lang);
        boolean active = customer.get("active").getAsBoolean();
        if (!active) sendOtp(s);
        return ok(active ? "Welcome back, " + str(customer, "fullName") + "." : "Enter the code sent to " + phone + ".",
                o("sessionId", s.id, "isActive", active ? "YES" : "NO", "fullName", customer.get("fullName")));
    }

    private Session newSession(String phone, String lang) {
        byte[] id = new byte[16];
        random.nextBytes(id);
        StringBuilder sb = new StringBuilder();
        for (byte x : id) sb.append(String.format("%02x", x));
        Session s = new Session(sb.toString(), phone, lang);
        sessions.put(s.id, s);
        return s;
    }

    private String code() { return String.format("%04d", random.nextInt(10000)); }
    private void sendOtp(Session s) { s.otp = code(); sms(s.phone, s.otp); }

    /** The SMS-gateway stand-in: it "sends" by writing to the log. */
    private void sms(String phone, String code) {
        lastOtp.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
    }

    private JsonObject checkVersion(JsonObject b) {
        String platform = str(b, "platform").trim().toLowerCase(Locale.ROOT);
        JsonArray v = seed.getAsJsonObject("versions").getAsJsonArray(platform.isEmpty() ? "android" : platform);
        if (v == null) return fail("2", "Unknown platform " + platform + ".");
        String latest = v.get(0).getAsString(), current = str(b, "currentVer").trim();
        boolean isNew = compareVersions(latest, current) > 0;
        return ok(isNew ? "Version " + latest + " is available." : "You have the latest version.", o("link", v.get(1), "isNew", isNew ? "1" : "0"));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0, q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    // ------------------------------------------------------------------ contracts

    private List<JsonObject> contractsOf(Session s) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement id : customers.get(s.phone).getAsJsonArray("contracts")) l.add(contracts.get(id.getAsString()));
        return l;
    }

    /** A contract of this session's customer, named by its Id or its contract number. */
    private JsonObject contractOf(Session s, String key) {
        for (JsonObject k : contractsOf(s)) if (str(k, "Id").equals(key.trim()) || str(k, "Contract").equalsIgnoreCase(key.trim())) return k;
        return null;
    }

    private static JsonObject contractRow(JsonObject k, JsonObject cu) {
        JsonObject r = new JsonObject();
        for (String f : List.of("Id", "Contract", "Address", "PayTV", "TVOnly", "ChannelsSD", "ChannelsHD", "LocalType", "DownloadContract", "UploadContract", "ContractTypeTitle", "ContractType"))
            r.add(f, k.get(f));
        r.add("FullName", cu.get("fullName"));
        r.add("Passport", cu.get("passport"));
        r.add("Email", cu.get("email"));
        r.add("Phone", cu.get("phone"));
        return r;
    }

    private JsonObject contractDetail(JsonObject k, JsonObject cu) {
        JsonObject info = new JsonObject();
        for (String f : List.of("Id", "Contract", "LocalType", "Address", "PayTV", "ChannelsSD", "ChannelsHD", "DownloadContract", "UploadContract", "TVOnly")) info.add(f, k.get(f));
        info.add("FullName", cu.get("fullName"));
        List<JsonObject> open = unpaid(k), all = billsOf(k);
        JsonObject newest = all.isEmpty() ? null : all.get(0);
        JsonObject billing = o("IsHasBilling", all.isEmpty() ? "0" : "1", "total", money(open.size() * amount(k)), "IsPaid", open.isEmpty() ? "1" : "0",
                "BillDay", k.get("BillDay"), "NewBillingId", newest == null ? "" : billNumber(k, newest), "IsHasReceipt", all.size() > open.size() ? "1" : "0",
                "messages", o("isPaidText", newest == null ? "" : "The bill for " + month(newest) + " is paid. Thank you!",
                        "unPaidText", open.isEmpty() ? "" : "Please pay " + money(open.size() * amount(k)) + " by " + dueDate(k, open.get(0)) + ".",
                        "noInformationText", "There is no bill for this contract yet."));
        JsonArray tr = traffic(k);
        JsonObject t0 = tr.size() == 0 ? null : tr.get(0).getAsJsonObject();
        JsonObject traffic = o("NewTrafficId", str(k, "Id"), "NewTrafficTime", t0 == null ? "" : str(t0, "Month") + "/" + str(t0, "Year"),
                "NewTrafficString", t0 == null ? "" : str(t0, "Total") + " " + str(t0, "TotalUnit") + " used this month");
        JsonObject r = latestReport(k), report;
        if (r == null) report = o("LogId", "", "LogTypeName", "", "LogStatusId", "", "LogStatusName", "", "IsShowButtonCancel", "0", "HasRating", "0", "isCompleted", "0",
                "Employee", "", "EmployeePhone", "", "EmployeeAvartar", "", "EmployeeGroupName", "", "Time", "", "dotColor", GREY, "LogTime", "", "messages", o("completedStatusText", ""));
        else {
            String[] m = member(r);
            report = o("LogId", r.get("Id"), "LogTypeName", typeName(r), "LogStatusId", String.valueOf(status(r)), "LogStatusName", statusName(r),
                    "IsShowButtonCancel", status(r) <= 2 ? "1" : "0", "HasRating", r.has("Rating") ? "1" : "0", "isCompleted", status(r) >= 4 ? "1" : "0",
                    "Employee", m[0], "EmployeePhone", m[1], "EmployeeAvartar", m[3], "EmployeeGroupName", team(r), "Time", shown(r),
                    "dotColor", status(r) == 5 ? GREY : GREEN, "LogTime", str(r, "supportDate") + " " + str(r, "slot"),
                    "messages", o("completedStatusText", status(r) == 4 ? "Request #" + str(r, "Id") + " was completed." : ""));
        }
        JsonObject md = k.getAsJsonObject("modem");
        String st = modemStatus(md);
        JsonObject modem = o("IsSupportWifi", md.get("IsSupportWifi"), "IsModemSuportDevicesConnected", md.get("IsModemSuportDevicesConnected"), "ModemStatus", st,
                "IpAdress", st.equals("Online") ? str(md, "IpAdress") : "", "WifiName", md.get("WifiName"), "WifiStatus", md.get("WifiStatus"),
                "NumberOfConnectedDevices", String.valueOf(devices(md, null).size()),
                "messages", o("modemOfflineWaiting", "The modem is offline. Check its power and cables.", "modemOfflineRestarting", "The modem is restarting. Please wait a minute."));
        return o("contract", info, "billing", billing, "traffic", traffic, "customerReport", report, "modemInfo", modem,
                "contact", o("customerServicePhone", seed.getAsJsonObject("configs").get("customerServicePhone")));
    }

    private JsonArray traffic(JsonObject k) {
        JsonArray a = new JsonArray(), t = k.getAsJsonArray("traffic");
        for (int i = 0; i < t.size(); i++) {
            LocalDate d = loaded.toLocalDate().minusMonths(i);
            double in = t.get(i).getAsJsonArray().get(0).getAsDouble(), out = t.get(i).getAsJsonArray().get(1).getAsDouble();
            a.add(o("Month", String.valueOf(d.getMonthValue()), "Year", String.valueOf(d.getYear()), "In", fmt(in), "Out", fmt(out), "Total", fmt(in + out),
                    "InUnit", "GB", "OutUnit", "GB", "TotalUnit", "GB"));
        }
        return a;
    }

    // ------------------------------------------------------------------ bills and QR

    private List<JsonObject> billsOf(JsonObject k) {
        return bills.stream().filter(b -> str(b, "contractId").equals(str(k, "Id")))
                .sorted(Comparator.comparingInt(b -> b.get("monthsAgo").getAsInt())).collect(Collectors.toList());
    }

    private List<JsonObject> unpaid(JsonObject k) {
        return billsOf(k).stream().filter(b -> !b.get("paid").getAsBoolean()).collect(Collectors.toList());
    }

    private double amount(JsonObject k) {
        double sum = 0;
        for (JsonElement l : k.getAsJsonArray("plan")) sum += l.getAsJsonArray().get(1).getAsDouble();
        return sum;
    }

    private LocalDate billMonth(JsonObject bill) { return loaded.toLocalDate().withDayOfMonth(1).minusMonths(bill.get("monthsAgo").getAsInt()); }
    private String month(JsonObject bill) { return billMonth(bill).format(MONTH); }
    private String billNumber(JsonObject k, JsonObject bill) { return "INV-" + str(k, "Contract") + "-" + billMonth(bill).format(DateTimeFormatter.ofPattern("yyyyMM")); }
    private String dueDate(JsonObject k, JsonObject bill) { return billMonth(bill).plusDays(Integer.parseInt(str(k, "BillDay")) - 1).format(DAY); }

    private JsonArray details(JsonObject k) {
        JsonArray lines = new JsonArray();
        for (JsonElement l : k.getAsJsonArray("plan")) lines.add(o("Description", l.getAsJsonArray().get(0), "AmountTotal", money(l.getAsJsonArray().get(1).getAsDouble())));
        JsonArray a = new JsonArray();
        a.add(o("Content", lines));
        return a;
    }

    private JsonObject billingInfo(JsonObject k, JsonObject bill) {
        boolean paid = bill.get("paid").getAsBoolean();
        return o("Content", "Monthly bill " + month(bill) + " (" + billNumber(k, bill) + ")", "MoneyPay", money(amount(k)), "MonthYear", month(bill),
                "ContractNo", k.get("Contract"), "StatusMessage", paid ? "Paid via " + str(bill, "bank") : "Unpaid, due " + dueDate(k, bill),
                "TotalAmountPaid", money(paid ? amount(k) : 0), "DetailAll", details(k));
    }

    private JsonObject currentBill(JsonObject k) {
        List<JsonObject> all = billsOf(k), open = unpaid(k);
        if (all.isEmpty()) return fail("6", "There is no bill for " + str(k, "Contract") + " yet.");
        JsonArray a = new JsonArray();
        for (JsonObject bill : open) a.add(billingInfo(k, bill));
        JsonObject lastPaid = all.stream().filter(b -> b.get("paid").getAsBoolean()).findFirst().orElse(null);
        // With nothing to pay there is no receipt card either, so the app shows the "paid" panel.
        JsonObject receipt = open.isEmpty() || lastPaid == null ? null : billingInfo(k, lastPaid);
        String paidText = open.isEmpty() ? "All bills of " + str(k, "Contract") + " are paid. Thank you!" : open.size() + " bill(s) to pay: " + money(open.size() * amount(k)) + ".";
        return ok(o("firstItem", open.isEmpty() ? "receipt" : "billing", "PaymentType", k.get("paymentType"),
                "messages", o("isPaidText", open.isEmpty() ? "Paid" : "Not paid", "paidText", paidText), "billingsByContract", a, "receiptsByContract", receipt));
    }

    private JsonObject historyBill(JsonObject k, JsonObject bill) {
        String bank = str(bill, "bank");
        return o("BillNumber", billNumber(k, bill), "MoneyPay", money(amount(k)), "MonthYear", month(bill), "AmountPaid", money(amount(k)), "ContractNo", k.get("Contract"),
                "messages", o("isPaidText", "Paid", "paidText", "Paid via " + bank), "DetailAll", details(k),
                "PaymentMethod", o("PaymentBankImage", "{base}images/bank-" + bank.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-") + ".png"));
    }

    private JsonObject qrCode(Session s, String contractNo) {
        JsonObject k = contractOf(s, contractNo);
        if (k == null) for (JsonObject x : contractsOf(s)) for (JsonObject bill : billsOf(x)) if (billNumber(x, bill).equalsIgnoreCase(contractNo.trim())) k = x;
        if (k == null) return fail("2", "Contract " + contractNo + " is not on this account.");
        List<JsonObject> open = unpaid(k);
        if (open.isEmpty())
            return ok(o("type", "2", "message", "<b>Nothing to pay</b><br/>All bills of " + str(k, "Contract") + " are paid.", "imageUrl", "", "code", ""));
        double total = open.size() * amount(k);
        String code = "HON" + str(k, "Id") + billMonth(open.get(0)).format(DateTimeFormatter.ofPattern("yyyyMM")) + String.format("%06d", Math.round(total * 100));
        qrCodes.put(code, "hiopennet://pay?contract=" + str(k, "Contract") + "&bill=" + billNumber(k, open.get(0)) + "&amount=" + String.format(Locale.ROOT, "%.2f", total) + "&code=" + code);
        return ok(o("type", "1", "message", "Scan to pay <b>" + money(total) + "</b> for " + str(k, "Contract") + ".",
                "imageUrl", "{base}qr/" + URLEncoder.encode(code, StandardCharsets.UTF_8) + ".png", "code", code));
    }

    // ------------------------------------------------------------------ messages and events

    private List<JsonObject> messagesOf(Session s) {
        Set<String> mine = new HashSet<>();
        for (JsonElement id : customers.get(s.phone).getAsJsonArray("contracts")) mine.add(id.getAsString());
        // Messages without a contract are broadcasts to every customer.
        return messages.stream().filter(m -> str(m, "contractId").isEmpty() || mine.contains(str(m, "contractId")))
                .sorted(Comparator.comparing((JsonObject m) -> str(m, "at")).reversed()).collect(Collectors.toList());
    }

    private JsonObject messageOf(Session s, String id) {
        for (JsonObject m : messagesOf(s)) if (str(m, "id").equals(id.trim())) return m;
        return null;
    }

    private JsonObject messagePage(Session s, int page, Predicate<JsonObject> filter, String none) {
        List<JsonObject> all = messagesOf(s).stream().filter(filter).collect(Collectors.toList());
        if (all.isEmpty()) return fail("6", none, o("logs", new JsonArray()));
        JsonArray a = new JsonArray();
        for (JsonObject m : slice(all, page, MESSAGE_PAGE)) a.add(notification(m));
        return ok(o("logs", a));
    }

    private JsonObject notification(JsonObject m) {
        JsonObject k = contracts.get(str(m, "contractId"));
        String bill = "";
        if (m.has("bill") && k != null) bill = billNumber(k, o("monthsAgo", m.get("bill").getAsInt()));
        return o("id", m.get("id"), "title", m.get("title"), "message", m.get("message"), "createDate", LocalDateTime.parse(str(m, "at"), FULL).format(SHOW),
                "type", m.get("type"), "isReadDetail", m.get("read").getAsInt(), "customerReportId", str(m, "report"),
                "eventType", m.has("eventType") ? str(m, "eventType") : "event_normal", "eventUrl", m.has("eventType") ? "{base}events/news-" + str(m, "id") : "",
                "target", "app", "domain", "{base}", "image", m.has("image") ? str(m, "image") : "", "contractId", str(m, "contractId"), "billNumber", bill);
    }

    private void addMessage(String type, String contractId, String title, String text, String report) {
        JsonObject m = o("id", String.valueOf(9500 + ++nextId), "type", type, "contractId", contractId, "read", 0, "title", title, "message", text,
                "at", LocalDateTime.now().format(FULL));
        if (report != null) m.addProperty("report", report);
        messages.add(m);
    }

    private JsonObject event(JsonObject e) {
        LocalDate today = loaded.toLocalDate(), start = today.plusDays(e.get("start").getAsInt()), end = today.plusDays(e.get("end").getAsInt());
        boolean live = !today.isBefore(start) && !today.isAfter(end);
        String time = live ? "Live now until " + end.format(DAY) : today.isBefore(start) ? "Starts " + start.format(DAY) : "Ended " + end.format(DAY);
        return o("Title", e.get("title"), "Description", e.get("description"), "Image", "{base}images/event-" + str(e, "id") + ".png", "IsLive", live ? 1 : 0,
                "EventUrl", "{base}events/" + str(e, "id"), "TimeStatus", time, "Category", e.get("category"), "Target", "app", "Domain", "{base}",
                "TextColor", live ? 0xFF2E7D32 : 0xFF757575);
    }

    /** The privacy policy page in the language of the path ("en" when the seed has none for it). */
    private String policyPage(String lang) {
        JsonObject policy = seed.getAsJsonObject("policy");
        String text = str(policy, policy.has(lang) ? lang : "en");
        return "<html><head><title>Privacy policy</title></head><body lang=\"" + lang + "\"><h1>Privacy policy</h1><p>" + text + "</p></body></html>";
    }

    private String eventPage(String id) {
        String title = "HiOpenNet", text = "";
        for (JsonObject e : events) if (str(e, "id").equals(id)) { title = str(e, "title"); text = str(e, "description") + " " + str(event(e), "TimeStatus"); }
        for (JsonObject m : messages) if (("news-" + str(m, "id")).equals(id)) { title = str(m, "title"); text = str(m, "message"); }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
    }

    // ------------------------------------------------------------------ service requests

    private int status(JsonObject r) { return r.get("status").getAsInt(); }
    private String statusName(JsonObject r) { return seed.getAsJsonArray("reportStatuses").get(status(r) - 1).getAsString(); }
    private JsonObject type(JsonObject r) {
        for (JsonElement t : seed.getAsJsonArray("reportTypes")) if (str(t, "Id").equals(str(r, "typeId"))) return t.getAsJsonObject();
        throw new IllegalStateException("report type " + str(r, "typeId"));
    }
    private String typeName(JsonObject r) { return str(type(r), "Name"); }
    private String team(JsonObject r) { return str(type(r), "team"); }
    private String shown(JsonObject r) { return LocalDateTime.parse(str(r, "at"), FULL).format(SHOW); }
    private String[] member(JsonObject r) {
        JsonArray t = seed.getAsJsonObject("teams").getAsJsonArray(team(r));
        JsonArray m = t.get(r.get("member").getAsInt() % t.size()).getAsJsonArray();
        return new String[]{m.get(0).getAsString(), m.get(1).getAsString(), m.get(2).getAsString(), m.get(3).getAsString()};
    }

    private JsonObject openReport(JsonObject k) {
        return reports.stream().filter(r -> str(r, "contractId").equals(str(k, "Id")) && status(r) < 4).findFirst().orElse(null);
    }

    private JsonObject latestReport(JsonObject k) {
        JsonObject open = openReport(k);
        return open != null ? open : reports.stream().filter(r -> str(r, "contractId").equals(str(k, "Id"))).max(Comparator.comparing(r -> str(r, "at"))).orElse(null);
    }

    private JsonObject reportOf(Session s, String id) {
        for (JsonObject r : reports) if (str(r, "Id").equals(id.trim()) && contractOf(s, str(r, "contractId")) != null) return r;
        return null;
    }

    /** The timeline: Received, Assigned, In progress, Completed (or Received, Cancelled). */
    private JsonArray steps(JsonObject r) {
        int st = status(r);
        List<String> names = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("reportStatuses")) names.add(e.getAsString());
        List<String> shownNames = st == 5 ? List.of(names.get(0), names.get(4)) : names.subList(0, 4);
        int reached = st == 5 ? 2 : st;
        LocalDateTime at = LocalDateTime.parse(str(r, "at"), FULL);
        JsonArray a = new JsonArray();
        for (int i = 1; i <= shownNames.size(); i++) {
            boolean done = i <= reached;
            String time = !done ? "" : st == 5 && i == 2 && r.has("cancelledAt") ? LocalDateTime.parse(str(r, "cancelledAt"), FULL).format(SHOW) : at.plusHours(2L * (i - 1)).format(SHOW);
            a.add(o("Name", shownNames.get(i - 1), "isSelected", i == reached ? "1" : "0", "Time", time, "isCompleted", done ? "1" : "0",
                    "dotColor", done ? GREEN : GREY, "lineTopColor", i == 1 ? NONE : done ? GREEN : GREY,
                    "lineBottomColor", i == shownNames.size() ? NONE : i + 1 <= reached ? GREEN : GREY));
        }
        return a;
    }

    private JsonObject logEntry(JsonObject r) {
        String[] m = member(r);
        return o("Id", r.get("Id"), "Description", str(r, "Description"), "EmployeePhone", m[1], "EmployeeAvartar", m[3], "EmployeeGroupName", team(r), "Employee", m[0],
                "CreateDateString", shown(r), "Rating", r.has("Rating") ? str(r, "Rating") : "0", "IsRating", status(r) == 4 && !r.has("Rating") ? "1" : "0",
                "Comment", str(r, "Comment"), "ContractLogTypeName", typeName(r), "ContractLogStatusID", String.valueOf(status(r)),
                "IsShowButtonCancel", status(r) <= 2 ? "1" : "0", "LogStatusSelecteds", steps(r));
    }

    private JsonObject createReport(Session s, JsonObject k, JsonObject b) {
        JsonObject open = openReport(k);
        if (open != null) return fail("2", "Request #" + str(open, "Id") + " is still open for " + str(k, "Contract") + ".");
        String typeId = str(b, "contractLogTypeId").trim(), desc = str(b, "description").trim(), slot = str(b, "supporttime").trim();
        JsonObject type = null;
        for (JsonElement t : seed.getAsJsonArray("reportTypes")) if (str(t, "Id").equals(typeId)) type = t.getAsJsonObject();
        if (type == null) return fail("2", "Please choose the kind of problem.");
        if (type.has("payTV") && !str(k, "PayTV").equals("1")) return fail("2", str(k, "Contract") + " has no Pay-TV.");
        if (typeId.equals("6") && desc.isEmpty()) return fail("2", "Please describe the problem.");
        if (str(b, "name").trim().isEmpty() || !str(b, "phone").trim().matches("0\\d{8,10}")) return fail("2", "Please enter a contact name and a phone number starting with 0.");
        LocalDate day;
        try {
            String[] p = str(b, "supportdate").trim().split("-");
            day = LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        } catch (RuntimeException e) { return fail("2", "Please choose a day for the visit."); }
        if (day.isBefore(LocalDate.now())) return fail("2", "The visit day cannot be in the past.");
        boolean known = false;
        for (JsonElement t : seed.getAsJsonArray("timeSlots")) known |= t.getAsString().equals(slot);
        if (!known) return fail("2", "Please choose a time for the visit.");
        int count = (int) reports.stream().filter(r -> str(r, "typeId").equals(str(b, "contractLogTypeId"))).count();
        JsonObject r = o("Id", String.valueOf(++nextId), "contractId", k.get("Id"), "typeId", typeId, "status", 1, "member", count, "slot", slot,
                "Description", desc, "contactName", str(b, "name").trim(), "contactPhone", str(b, "phone").trim(),
                "at", LocalDateTime.now().withNano(0).format(FULL), "supportDate", day.format(DAY));
        reports.add(r);
        addMessage("1", str(k, "Id"), "Request received", "We received your request #" + str(r, "Id") + " (" + typeName(r) + ") for " + day.format(DAY) + " " + slot + ".", str(r, "Id"));
        return ok("Your request #" + str(r, "Id") + " was sent. We will visit on " + day.format(DAY) + " " + slot + ".", null);
    }

    // ------------------------------------------------------------------ offices and directions

    private String districtName(String id) {
        for (JsonElement p : seed.getAsJsonArray("provinces"))
            for (JsonElement d : p.getAsJsonObject().getAsJsonArray("districts"))
                if (d.getAsJsonArray().get(0).getAsString().equals(id)) return d.getAsJsonArray().get(1).getAsString() + ", " + str(p, "Name");
        return "";
    }

    private String provinceOf(String districtId) {
        for (JsonElement p : seed.getAsJsonArray("provinces"))
            for (JsonElement d : p.getAsJsonObject().getAsJsonArray("districts"))
                if (d.getAsJsonArray().get(0).getAsString().equals(districtId)) return str(p, "Id");
        return "";
    }

    private JsonObject offices(JsonObject b, Predicate<JsonObject> filter) {
        double lat, lng;
        try { lat = Double.parseDouble(str(b, "latitude").trim()); lng = Double.parseDouble(str(b, "longitude").trim()); }
        catch (NumberFormatException e) { return fail("2", "Your location is not known yet."); }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("offices")) if (filter.test(e.getAsJsonObject())) list.add(e.getAsJsonObject());
        list.sort(Comparator.comparingDouble(x -> km(lat, lng, x.get("lat").getAsDouble(), x.get("lng").getAsDouble())));
        JsonArray a = new JsonArray();
        for (JsonObject x : list) {
            double d = km(lat, lng, x.get("lat").getAsDouble(), x.get("lng").getAsDouble());
            a.add(o("Distance", String.format(Locale.ROOT, "%.1f km", d), "Id", x.get("Id"), "StateProvinceId", provinceOf(str(x, "districtId")), "DistrictId", x.get("districtId"),
                    "District", districtName(str(x, "districtId")), "Address", x.get("Address"), "Phone", x.get("Phone"), "Latitude", str(x, "lat"), "Longitude", str(x, "lng")));
        }
        return ok(a);
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double p = Math.toRadians(lat2 - lat1), q = Math.toRadians(lng2 - lng1);
        double h = Math.sin(p / 2) * Math.sin(p / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(q / 2) * Math.sin(q / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** A straight route from origin to destination in the Directions JSON shape, four steps of encoded polyline. */
    private JsonObject directions(Map<String, String> q) {
        double[] from, to;
        try { from = latLng(q.get("origin")); to = latLng(q.get("destination")); }
        catch (RuntimeException e) { return o("status", "INVALID_REQUEST", "routes", new JsonArray(), "error_message", "origin and destination must be lat,lng"); }
        int n = 4;
        double dist = km(from[0], from[1], to[0], to[1]);
        JsonArray steps = new JsonArray();
        for (int i = 0; i < n; i++) {
            double[] a = {from[0] + (to[0] - from[0]) * i / n, from[1] + (to[1] - from[1]) * i / n}, z = {from[0] + (to[0] - from[0]) * (i + 1) / n, from[1] + (to[1] - from[1]) * (i + 1) / n};
            steps.add(o("start_location", o("lat", a[0], "lng", a[1]), "end_location", o("lat", z[0], "lng", z[1]),
                    "distance", o("value", Math.round(dist * 1000 / n), "text", String.format(Locale.ROOT, "%.1f km", dist / n)),
                    "polyline", o("points", encodePolyline(List.of(a, z))), "travel_mode", "DRIVING"));
        }
        long seconds = Math.round(dist / 30.0 * 3600);
        JsonObject leg = o("start_location", o("lat", from[0], "lng", from[1]), "end_location", o("lat", to[0], "lng", to[1]),
                "distance", o("value", Math.round(dist * 1000), "text", String.format(Locale.ROOT, "%.1f km", dist)),
                "duration", o("value", seconds, "text", Math.max(1, seconds / 60) + " mins"), "steps", steps);
        JsonArray legs = new JsonArray(), routes = new JsonArray();
        legs.add(leg);
        routes.add(o("summary", "Straight line", "legs", legs, "overview_polyline", o("points", encodePolyline(List.of(from, to)))));
        return o("status", "OK", "routes", routes);
    }

    private static double[] latLng(String s) {
        String[] p = s.split(",");
        return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
    }

    static String encodePolyline(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encode(lat - lastLat, sb);
            encode(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encode(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) { sb.append((char) ((0x20 | (v & 0x1f)) + 63)); v >>= 5; }
        sb.append((char) (v + 63));
    }

    // ------------------------------------------------------------------ TV guide

    private List<JsonObject> schedule(JsonObject ch, LocalDate day, int fromHour, int toHour) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray progs = ch.getAsJsonArray("programs");
        LocalDateTime t = day.atStartOfDay(), end = day.plusDays(1).atStartOfDay(), from = t.plusHours(fromHour), to = t.plusHours(toHour);
        for (int i = 0; t.isBefore(end); i++) {
            JsonArray p = progs.get(i % progs.size()).getAsJsonArray();
            LocalDateTime stop = t.plusMinutes(p.get(1).getAsInt());
            if (stop.isAfter(end)) stop = end;
            if (stop.isAfter(from) && t.isBefore(to)) out.add(o("name", p.get(0), "start", t.format(FULL), "stop", stop.format(FULL)));
            t = stop;
        }
        return out;
    }

    private static long millis(String full) { return LocalDateTime.parse(full, FULL).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(); }

    private static int num(JsonObject b, String key, int dflt) {
        try { return Integer.parseInt(str(b, key).trim()); } catch (NumberFormatException e) { return dflt; }
    }

    private static LocalDate date(JsonObject b) {
        try { return LocalDate.parse(str(b, "Date").trim()); } catch (RuntimeException e) { return LocalDate.now(); }
    }

    private JsonObject tvTimeline(JsonObject b) {
        LocalDate day = date(b);
        int from = num(b, "hour", 0), to = num(b, "limithour", 24), start = num(b, "start", 0), limit = num(b, "limit", 100);
        JsonArray channels = seed.getAsJsonArray("channels"), a = new JsonArray();
        for (int i = Math.max(0, start); i < Math.min(channels.size(), start + limit); i++) {
            JsonObject ch = channels.get(i).getAsJsonObject();
            JsonArray progs = new JsonArray();
            for (JsonObject p : schedule(ch, day, from, to))
                progs.add(o("programName", p.get("name"), "StartTime", String.valueOf(millis(str(p, "start"))), "FinishTime", String.valueOf(millis(str(p, "stop"))), "isSearched", "0"));
            a.add(o("channelID", ch.get("id"), "LogoUrl", "{base}images/channel-" + str(ch, "id") + ".png", "channelName", ch.get("name"), "programs", progs));
        }
        return a.size() == 0 ? fail("6", "There are no more channels.") : ok(o("Programs", a));
    }

    private JsonObject tvChannel(JsonObject b) {
        JsonObject ch = null;
        for (JsonElement e : seed.getAsJsonArray("channels")) if (str(e, "id").equals(str(b, "channelId").trim())) ch = e.getAsJsonObject();
        if (ch == null) return fail("2", "Channel " + str(b, "channelId") + " was not found.");
        LocalDateTime now = LocalDateTime.now();
        JsonArray progs = new JsonArray();
        int playing = 0;
        for (JsonObject p : schedule(ch, date(b), num(b, "hour", 0), num(b, "limithour", 24))) {
            LocalDateTime s = LocalDateTime.parse(str(p, "start"), FULL), e = LocalDateTime.parse(str(p, "stop"), FULL);
            boolean run = !now.isBefore(s) && now.isBefore(e);
            if (run) playing = progs.size();
            progs.add(o("programTime", s.format(HM) + " - " + e.format(HM), "programName", p.get("name"), "isRun", run ? "1" : "0"));
        }
        return ok(o("LogoUrl", "{base}images/channel-" + str(ch, "id") + ".png", "channelName", ch.get("name"), "PositionProgramPlay", playing, "programs", progs));
    }

    // ------------------------------------------------------------------ modem

    private String modemStatus(JsonObject m) {
        return m.has("restartUntil") && LocalDateTime.parse(str(m, "restartUntil"), FULL).isAfter(LocalDateTime.now()) ? "Offline" : str(m, "ModemStatus");
    }

    private List<JsonArray> devices(JsonObject m, Boolean lan) {
        List<JsonArray> l = new ArrayList<>();
        if (!modemStatus(m).equals("Online")) return l;
        for (JsonElement d : m.getAsJsonArray("devices")) {
            JsonArray x = d.getAsJsonArray();
            boolean isLan = x.get(4).getAsBoolean();
            if (!isLan && !str(m, "WifiStatus").equals("1")) continue;
            if (lan == null || lan == isLan) l.add(x);
        }
        return l;
    }

    private JsonObject deviceStatus(JsonObject k) {
        JsonObject m = k.getAsJsonObject("modem");
        String st = modemStatus(m);
        JsonArray t = traffic(k);
        JsonObject t0 = t.size() == 0 ? new JsonObject() : t.get(0).getAsJsonObject();
        JsonArray lan = new JsonArray(), wifi = new JsonArray();
        for (JsonArray x : devices(m, null))
            (x.get(4).getAsBoolean() ? lan : wifi).add(o("HostName", x.get(0), "MacAddress", x.get(1), "IpAdress", x.get(2), "Type", x.get(3)));
        return o("IsSupportWifi", m.get("IsSupportWifi"), "IsModemSuportDevicesConnected", m.get("IsModemSuportDevicesConnected"),
                "ModemInfo", o("ModemStatus", st, "IpAdress", st.equals("Online") ? str(m, "IpAdress") : "", "DayOnline", st.equals("Online") ? str(m, "DayOnline") : "0",
                        "Upload", str(t0, "Out") + " GB", "Download", str(t0, "In") + " GB", "ModelModem", m.get("ModelModem"),
                        "NewTrafficTime", str(t0, "Month") + "/" + str(t0, "Year"), "NewTrafficString", str(t0, "Total") + " GB used this month"),
                "Wifi", o("WifiName", m.get("WifiName"), "IsEnable", m.get("WifiStatus")),
                "DevicesConnected", o("CountLan", String.valueOf(lan.size()), "CountWifi", String.valueOf(wifi.size()), "DevicesLan", lan, "DevicesWifi", wifi));
    }

    private JsonObject modemChange(JsonObject k, java.util.function.Function<JsonObject, JsonObject> change) {
        JsonObject m = k.getAsJsonObject("modem");
        if (!modemStatus(m).equals("Online")) return fail("2", "The modem of " + str(k, "Contract") + " is offline. Please try again later.");
        if (!str(m, "IsSupportWifi").equals("1")) return fail("2", "This modem cannot be managed from the app.");
        return change.apply(m);
    }

    // ------------------------------------------------------------------ helpers

    private static JsonObject need(JsonObject contract, java.util.function.Supplier<JsonObject> then) {
        return contract == null ? fail("2", "Please choose a contract.") : then.get();
    }

    private static <T> List<T> slice(List<T> all, int page, int size) {
        int from = (page - 1) * size;
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size));
    }

    static JsonObject ok(JsonElement data) { return ok("Success", data); }
    static JsonObject ok(String message, JsonElement data) {
        JsonObject r = o("statusCode", "0", "message", message);
        if (data != null) r.add("data", data);
        return r;
    }
    static JsonObject fail(String code, String message) { return fail(code, message, null); }
    static JsonObject fail(String code, String message, JsonElement data) {
        JsonObject r = o("statusCode", code, "message", message);
        if (data != null) r.add("data", data);
        return r;
    }

    /** Builds an object from key, value pairs (String, Number, Boolean, JsonElement or null). */
    static JsonObject o(Object... kv) {
        JsonObject r = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v == null) r.add(k, JsonNull.INSTANCE);
            else if (v instanceof JsonElement) r.add(k, (JsonElement) v);
            else if (v instanceof Number) r.addProperty(k, (Number) v);
            else if (v instanceof Boolean) r.addProperty(k, (Boolean) v);
            else r.addProperty(k, v.toString());
        }
        return r;
    }

    static String str(JsonElement o, String key) {
        JsonElement e = o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String fmt(double v) { return String.format(Locale.ROOT, "%.1f", v); }
    static String money(double v) { return String.format(Locale.ROOT, "$%.2f", v); }
}
