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
        JsonObject entry = o("id", id, "type", "1", "contractId", contractId, "read", 0, "bill", 0, "title", title, "message", message);
        entry.addProperty("at", LocalDateTime.now().format(FULL));
        messages.add(entry);
        return id;
    }

    /** Creates a signed-in session for a seed phone, as `entrance` would; returns the session id. */
    public synchronized String login(String phone) {
        JsonObject customer = customers.get(phone);
        if (customer == null) throw new IllegalArgumentException("unknown phone " + phone);
        Session session = newSession(phone, "en");
        if (!customer.get("active").getAsBoolean()) sendOtp(session);
        return session.id;
    }

    /** Drops all state (sessions, codes, changes) and reloads the seed data; "today" becomes now. */
    public synchronized void reset() {
        try (Reader reader = new InputStreamReader(StubServer.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            seed = new JsonParser().parse(reader).getAsJsonObject();
        } catch (IOException e) { throw new UncheckedIOException(e); }
        loaded = LocalDateTime.now().withSecond(0).withNano(0);
        customers.clear(); contracts.clear(); bills.clear(); messages.clear(); reports.clear(); events.clear();
        sessions.clear(); lastOtp.clear(); qrCodes.clear();
        nextId = 600;
        for (JsonElement e : seed.getAsJsonArray("customers")) customers.put(str(e, "phone"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("contracts")) contracts.put(str(e, "Id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("bills")) bills.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("messages")) {
            JsonObject message = e.getAsJsonObject();
            message.addProperty("at", loaded.minusHours(message.get("hoursAgo").getAsLong()).format(FULL));
            messages.add(message);
        }
        for (JsonElement e : seed.getAsJsonArray("reports")) {
            JsonObject report = e.getAsJsonObject();
            LocalDateTime at = loaded.minusHours(report.get("hoursAgo").getAsLong());
            report.addProperty("at", at.format(FULL));
            report.addProperty("supportDate", at.plusDays(1).format(DAY));
            reports.add(report);
        }
        int i = 0;
        for (JsonElement e : seed.getAsJsonArray("events")) {
            JsonObject event = e.getAsJsonObject();
            event.addProperty("id", String.valueOf(++i));
            events.add(event);
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath(), host = exchange.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "127.0.0.1:" + port() : host) + "/";
            if (path.startsWith("/images/") && path.endsWith(".png")) {
                String name = path.substring(8, path.length() - 4);
                send(exchange, 200, "image/png", Images.placeholder(name));
            } else if (path.startsWith("/qr/") && path.endsWith(".png")) {
                String payload;
                synchronized (this) { payload = qrCodes.get(URLDecoder.decode(path.substring(4, path.length() - 4), StandardCharsets.UTF_8)); }
                if (payload == null) send(exchange, 404, "text/plain", "unknown QR code".getBytes(StandardCharsets.UTF_8));
                else send(exchange, 200, "image/png", Images.qr(payload));
            } else if (path.equals("/maps/api/directions/json")) {
                send(exchange, 200, "application/json", GSON.toJson(directions(query(exchange.getRequestURI().getRawQuery()))).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/policy/")) {
                send(exchange, 200, "text/html; charset=utf-8", policyPage(path.substring(8)).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/events/")) {
                send(exchange, 200, "text/html; charset=utf-8", eventPage(path.substring(8)).getBytes(StandardCharsets.UTF_8));
            } else {
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
                JsonElement parsed = text.isEmpty() ? new JsonObject() : new JsonParser().parse(text);
                JsonObject body = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
                String[] segs = path.replaceAll("^/+|/+$", "").split("/");
                JsonObject answer;
                synchronized (this) { answer = api(segs, exchange.getRequestHeaders().getFirst("session"), body); }
                if (answer == null) {
                    send(exchange, 404, "application/json", GSON.toJson(fail("404", "Unknown path " + path)).getBytes(StandardCharsets.UTF_8));
                } else {
                    System.out.println(exchange.getRequestMethod() + " " + path + " -> " + str(answer, "statusCode"));
                    send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(answer).replace("{base}", base).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "application/json", GSON.toJson(fail("500", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length);
        try (OutputStream out = exchange.getResponseBody()) { out.write(data); }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null) for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) params.put(URLDecoder.decode(p.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    // ------------------------------------------------------------------ the API

    private JsonObject api(String[] segs, String sessionId, JsonObject body) {
        if (segs.length < 2 || !(segs[0].equals("contract") || segs[0].equals("modem"))) return null;
        String route = segs[0] + "/" + segs[1], lang = segs.length >= 3 ? segs[segs.length - 1] : null;
        final int page;
        try { page = segs.length == 4 ? Math.max(1, Integer.parseInt(segs[2])) : 1; } catch (NumberFormatException e) { return fail("2", "Bad page " + segs[2]); }
        switch (route) { // calls that need no session
            case "contract/entrance": return entrance(body, lang);
            case "contract/string-welcome": {
                JsonArray rows = new JsonArray();
                for (JsonElement w : seed.getAsJsonArray("welcome")) rows.add(o("WelcomeSlogan", w.getAsJsonArray().get(0), "WelcomeDescription", w.getAsJsonArray().get(1)));
                return ok(rows);
            }
            case "contract/string-welcome-login": return ok(seed.getAsJsonObject("welcomeLogin"));
            case "contract/check-version": return checkVersion(body);
            default:
        }
        Session session = sessionId == null ? null : sessions.get(sessionId);
        if (session == null) return fail("3", "Your session has ended. Please sign in again.");
        JsonObject customer = customers.get(session.phone);
        if (!customer.get("active").getAsBoolean() && !Set.of("contract/reset-otp", "contract/active-otp", "contract/logout", "contract/change-language").contains(route))
            return fail("3", "Please activate your phone number first.");
        final JsonObject contract = body.has("contractId") ? contractOf(session, str(body, "contractId")) : null;
        if (body.has("contractId") && contract == null) return fail("2", "Contract " + str(body, "contractId") + " is not on this account.");
        switch (route) {
            case "contract/reset-otp":
                if (customer.get("active").getAsBoolean()) return fail("2", "This phone number is already active.");
                sendOtp(session);
                return ok("A new code was sent to " + session.phone + ".", null);
            case "contract/active-otp": {
                if (customer.get("active").getAsBoolean()) return ok("This phone number is already active.", null);
                if (session.otp == null || !session.otp.equals(str(body, "code").trim())) return fail("2", "The code is not correct. Please try again.");
                customer.addProperty("active", true);
                session.otp = null;
                return ok("Your phone number is now active.", null);
            }
            case "contract/profile":
                return ok(o("profile", o("ContractPhone", session.phone, "Fullname", customer.get("fullName"), "Email", customer.get("email"), "Passport", customer.get("passport"))));
            case "contract/logout":
                sessions.remove(session.id);
                return ok("You are signed out.", null);
            case "contract/change-language":
                session.lang = lang;
                return ok("Language changed to " + lang + ".", null);
            case "contract/contracts": {
                JsonArray rows = new JsonArray();
                for (JsonObject k : contractsOf(session)) rows.add(contractRow(k, customer));
                return ok(o("totalContracts", rows.size(), "contracts", rows));
            }
            case "contract/highlight-contracts": {
                JsonArray rows = new JsonArray();
                for (JsonObject k : contractsOf(session)) if (!unpaid(k).isEmpty() || openReport(k) != null) rows.add(o("ContractId", k.get("Id")));
                return ok(rows);
            }
            case "contract/contract-by-contract-id": return need(contract, () -> ok(contractDetail(contract, customer)));
            case "contract/configs": {
                JsonObject configs = seed.getAsJsonObject("configs"), data = new JsonObject();
                for (String k : List.of("isShowNapasPayment", "allowEvent", "allowPayment", "isAllowModem", "paymentConfig")) data.add(k, configs.get(k));
                return ok(data);
            }
            case "contract/traffic-by-contract-id": return need(contract, () -> ok(o("trafficList", traffic(contract))));
            case "contract/coordinates-by-contract-id":
                return need(contract, () -> ok(o("LatitudeContract", str(contract, "lat"), "LongitudeContract", str(contract, "lng"))));
            case "contract/customer-contact": {
                JsonObject configs = seed.getAsJsonObject("configs");
                JsonObject service = o("customerServiceName", configs.get("customerServiceName"), "customerServicePhone", configs.get("customerServicePhone"),
                        "customerServiceFPTName", configs.get("customerServiceFPTName"), "customerServiceFPTPhone", configs.get("customerServiceFPTPhone"));
                JsonObject report = contract == null ? null : openReport(contract);
                String[] employee = report == null ? null : member(report);
                JsonObject log = report == null
                        ? o("LogTime", "", "Employee", "", "EmployeePhone", "", "EmployeeAvartar", "", "EmployeeGroupName", "", "messages", o("statusTextCustomerContact", "You have no open service request."))
                        : o("LogTime", str(report, "supportDate") + " " + str(report, "slot"), "Employee", employee[0], "EmployeePhone", employee[1], "EmployeeAvartar", employee[3],
                            "EmployeeGroupName", team(report), "messages", o("statusTextCustomerContact", statusName(report) + ": " + typeName(report)));
                return ok(o("customerService", service, "customerReport", log));
            }
            // ---- messages and events
            case "contract/messages": {
                String type = str(body, "messageType");
                return messagePage(session, page, m -> type.isEmpty() || type.equals("0") || type.equals(str(m, "type")), "You have no messages.");
            }
            case "contract/search-message-by-title": {
                String key = str(body, "keySearch").trim().toLowerCase(Locale.ROOT);
                if (key.isEmpty()) return fail("6", "Type a word to search for.");
                return messagePage(session, page, m -> (str(m, "title") + " " + str(m, "message")).toLowerCase(Locale.ROOT).contains(key), "No message matches \"" + str(body, "keySearch").trim() + "\".");
            }
            case "contract/message-by-message-id": {
                JsonObject message = messageOf(session, str(body, "messageId"));
                return message == null ? fail("2", "This message no longer exists.") : ok(notification(message));
            }
            case "contract/set-message-read-detail-by-message-id": {
                JsonObject message = messageOf(session, str(body, "messageId"));
                if (message == null) return fail("2", "This message no longer exists.");
                message.addProperty("read", 1);
                return ok("Message marked as read.", null);
            }
            case "contract/delete-message-by-message-id": {
                JsonObject message = messageOf(session, str(body, "messageId"));
                if (message == null) return fail("2", "This message no longer exists.");
                messages.remove(message);
                return ok("Message deleted.", null);
            }
            case "contract/new-message-count": {
                int count = 0;
                for (JsonObject m : messagesOf(session)) if (m.get("read").getAsInt() == 0) count++;
                return ok(o("newCount", count));
            }
            case "contract/list-event": {
                List<JsonObject> all = new ArrayList<>(events);
                // Live events first, then coming ones (soonest first), then past ones (latest first).
                all.sort(Comparator.comparingInt((JsonObject e) -> e.get("start").getAsInt() <= 0 && e.get("end").getAsInt() >= 0 ? 0 : e.get("start").getAsInt() > 0 ? 1 : 2)
                        .thenComparingInt(e -> e.get("start").getAsInt() > 0 ? e.get("start").getAsInt() : -e.get("end").getAsInt()));
                List<JsonObject> slice = slice(all, page, EVENT_PAGE);
                if (slice.isEmpty() && page == 1) return fail("6", "There are no events right now.");
                JsonArray rows = new JsonArray();
                for (JsonObject e : slice) rows.add(event(e));
                return ok(rows);
            }
            // ---- bills
            case "contract/billing-current-by-contract-id": return need(contract, () -> currentBill(contract));
            case "contract/billings-history-by-contract-id": return need(contract, () -> {
                JsonArray rows = new JsonArray();
                for (JsonObject bill : billsOf(contract)) if (bill.get("paid").getAsBoolean()) rows.add(historyBill(contract, bill));
                return rows.size() == 0 ? fail("6", "There is no paid bill for " + str(contract, "Contract") + " yet.") : ok(o("contractBillingList", rows));
            });
            case "contract/billing-qr-code": return qrCode(session, str(body, "contractNo"));
            // ---- support
            case "contract/report-type-list": {
                boolean tv = str(body, "payTV").trim().equals("1");
                JsonArray rows = new JsonArray();
                for (JsonElement t : seed.getAsJsonArray("reportTypes"))
                    if (tv || !t.getAsJsonObject().has("payTV")) rows.add(o("Id", str(t, "Id"), "Name", str(t, "Name")));
                return ok(o("reportTypeList", rows, "timeNow", LocalDateTime.now().format(FULL)));
            }
            case "contract/log-time-support": {
                boolean today = str(body, "today").trim().equalsIgnoreCase("YES");
                int hour = LocalTime.now().getHour();
                JsonArray rows = new JsonArray();
                for (JsonElement slot : seed.getAsJsonArray("timeSlots"))
                    if (!today || Integer.parseInt(slot.getAsString().substring(0, 2)) > hour) rows.add(o("Display", slot.getAsString()));
                return rows.size() == 0 ? fail("6", "No time slot is left today. Please pick another day.") : ok(o("timeSupport", rows));
            }
            case "contract/customer-report-check": return need(contract, () -> {
                JsonObject report = openReport(contract);
                return ok(report == null ? o("enableInsert", "YES", "message", "")
                        : o("enableInsert", "NO", "message", "Request #" + str(report, "Id") + " (" + typeName(report) + ") is still open. Please wait until it is done or cancel it."));
            });
            case "contract/customer-report-current": return need(contract, () -> {
                JsonObject report = openReport(contract);
                return report == null ? fail("6", "You have no open service request.") : ok(o("Id", report.get("Id"), "EmployeePhone", member(report)[1], "Employee", member(report)[0],
                        "EmployeeAvartar", member(report)[3], "EmployeeGroupName", team(report), "CreateDateString", shown(report), "ContractLogTypeName", typeName(report), "LogStatusSelecteds", steps(report)));
            });
            case "contract/customer-report-by-contract-id": return need(contract, () -> {
                List<JsonObject> all = reports.stream().filter(report -> str(report, "contractId").equals(str(contract, "Id")))
                        .sorted(Comparator.comparing((JsonObject report) -> str(report, "at")).reversed()).collect(Collectors.toList());
                List<JsonObject> slice = slice(all, page, REPORT_PAGE);
                if (slice.isEmpty() && all.isEmpty()) return fail("6", "You have not sent any service request yet.");
                JsonArray rows = new JsonArray();
                for (JsonObject report : slice) rows.add(logEntry(report));
                return ok(o("logs", rows));
            });
            case "contract/customer-report-create": return need(contract, () -> createReport(session, contract, body));
            case "contract/customer-report-cancel": {
                JsonObject report = reportOf(session, str(body, "customerReportId"));
                if (report == null) return fail("2", "Request " + str(body, "customerReportId") + " was not found.");
                if (status(report) > 2) return fail("2", "Request #" + str(report, "Id") + " is " + statusName(report).toLowerCase(Locale.ROOT) + " and can no longer be cancelled.");
                report.addProperty("status", 5);
                report.addProperty("cancelledAt", LocalDateTime.now().format(FULL));
                return ok("Request #" + str(report, "Id") + " was cancelled.", null);
            }
            case "contract/customer-report-rating": {
                JsonObject report = reportOf(session, str(body, "contractLogId"));
                if (report == null) return fail("2", "Request " + str(body, "contractLogId") + " was not found.");
                int rating;
                try { rating = Integer.parseInt(str(body, "rating").trim()); } catch (NumberFormatException e) { rating = 0; }
                if (rating < 1 || rating > 5) return fail("2", "Please give 1 to 5 stars.");
                if (status(report) != 4) return fail("2", "Only a completed request can be rated.");
                if (report.has("Rating")) return fail("2", "Request #" + str(report, "Id") + " is already rated.");
                report.addProperty("Rating", String.valueOf(rating));
                report.addProperty("Comment", str(body, "comment"));
                return ok("Thank you for rating request #" + str(report, "Id") + ".", null);
            }
            case "contract/team-support-by-group-name": {
                String group = str(body, "groupName").trim();
                if (group.isEmpty() && !str(body, "customerReportId").isEmpty()) {
                    JsonObject report = reportOf(session, str(body, "customerReportId"));
                    if (report != null) group = team(report);
                }
                JsonArray members = seed.getAsJsonObject("teams").getAsJsonArray(group);
                if (members == null) return fail("6", "No support team named \"" + group + "\".");
                JsonArray rows = new JsonArray();
                for (JsonElement m : members) {
                    JsonArray x = m.getAsJsonArray();
                    rows.add(o("Member", x.get(0), "PhoneNumber", x.get(1), "Title", x.get(2), "Avartar", x.get(3)));
                }
                return ok(rows);
            }
            case "contract/check-employee-install": {
                String mail = str(customer, "employeeEmail");
                return ok(o("employeeEmail", mail, "isAllowTextBoxInstall", mail.isEmpty() ? "1" : "2"));
            }
            case "contract/insert-employee-install": {
                String mail = str(body, "employeeMail").trim();
                if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}")) return fail("2", "Please enter a valid e-mail address.");
                customer.addProperty("employeeEmail", mail);
                return ok("Thank you. We saved " + mail + ".", o("employeeEmail", mail, "isAllowTextBoxInstall", "2"));
            }
            // ---- offices
            case "contract/provinces": {
                JsonArray rows = new JsonArray();
                for (JsonElement p : seed.getAsJsonArray("provinces")) rows.add(o("Id", str(p, "Id"), "Name", str(p, "Name")));
                return ok(rows);
            }
            case "contract/district-by-province-id": {
                for (JsonElement p : seed.getAsJsonArray("provinces")) if (str(p, "Id").equals(str(body, "StateProvinceId").trim())) {
                    JsonArray rows = new JsonArray();
                    for (JsonElement d : p.getAsJsonObject().getAsJsonArray("districts")) rows.add(o("Id", d.getAsJsonArray().get(0), "Name", d.getAsJsonArray().get(1)));
                    return ok(rows);
                }
                return fail("6", "Province " + str(body, "StateProvinceId") + " was not found.");
            }
            case "contract/office-locations-almost": return offices(body, o -> true);
            case "contract/office-locations-by-district-id": {
                String district = str(body, "districtId").trim();
                return offices(body, o -> str(o, "districtId").equals(district));
            }
            case "contract/search-office-locations-by-address": {
                String key = str(body, "keySearch").trim().toLowerCase(Locale.ROOT);
                JsonArray rows = new JsonArray();
                if (!key.isEmpty()) for (JsonElement e : seed.getAsJsonArray("offices")) {
                    String text = (str(e, "Address") + " " + districtName(str(e, "districtId"))).toLowerCase(Locale.ROOT);
                    if (Arrays.stream(key.split("[\\s,]+")).allMatch(text::contains))
                        rows.add(o("Latitude", str(e, "lat"), "Longitude", str(e, "lng"), "Address", str(e, "Address")));
                }
                return rows.size() == 0 ? fail("6", "No office found for \"" + str(body, "keySearch").trim() + "\".") : ok(o("resultSearchOficeLocation", rows));
            }
            // ---- TV
            case "contract/pay-tv-schedule-timeline": return tvTimeline(body);
            case "contract/detail-program-pay-tv-by-channel-id": return tvChannel(body);
            // ---- modem and Wi-Fi
            case "modem/wifi-info": return need(contract, () -> ok(deviceStatus(contract)));
            case "modem/rename-wifi": return need(contract, () -> modemChange(contract, m -> {
                String name = str(body, "wifiName").trim();
                if (name.isEmpty() || name.length() > 32) return fail("2", "The Wi-Fi name must have 1 to 32 characters.");
                if (name.equals(str(m, "WifiName"))) return fail("2", "The Wi-Fi is already called " + name + ".");
                m.addProperty("WifiName", name);
                return ok("The Wi-Fi name is now " + name + ".", o("isActive", "YES"));
            }));
            case "modem/change-password-wifi": return need(contract, () -> modemChange(contract, m -> {
                String pass = str(body, "wifiPassword").trim();
                if (pass.length() < 8 || pass.length() > 63) return fail("2", "The Wi-Fi password must have 8 to 63 characters.");
                if (pass.equals(str(m, "wifiPassword"))) return fail("2", "The new password is the same as the current one.");
                if (m.get("otpRequired").getAsBoolean() && !session.modemVerified.contains(str(contract, "Id"))) {
                    session.pendingContract = str(contract, "Id");
                    session.pendingPassword = pass;
                    session.modemOtp = code();
                    sms(session.phone, session.modemOtp);
                    return ok("Enter the code sent to " + session.phone + " to confirm the change.", o("isActive", "NO"));
                }
                m.addProperty("wifiPassword", pass);
                return ok("The Wi-Fi password was changed.", o("isActive", "YES"));
            }));
            case "modem/active-otp": return need(contract, () -> {
                if (session.modemOtp == null || !str(contract, "Id").equals(session.pendingContract)) return fail("2", "There is no change waiting for a code on " + str(contract, "Contract") + ".");
                if (!session.modemOtp.equals(str(body, "code").trim())) return fail("2", "The code is not correct. Please try again.");
                contract.getAsJsonObject("modem").addProperty("wifiPassword", session.pendingPassword);
                session.modemVerified.add(session.pendingContract);
                session.modemOtp = session.pendingContract = session.pendingPassword = null;
                return ok("The Wi-Fi password was changed.", o("isActive", "YES"));
            });
            case "modem/on-wifi":
            case "modem/off-wifi": return need(contract, () -> modemChange(contract, m -> {
                String want = route.equals("modem/on-wifi") ? "1" : "0";
                if (want.equals(str(m, "WifiStatus"))) return fail("2", "The Wi-Fi is already " + (want.equals("1") ? "on." : "off."));
                m.addProperty("WifiStatus", want);
                return ok("The Wi-Fi is now " + (want.equals("1") ? "on." : "off."), o("isActive", "YES"));
            }));
            case "modem/restart": return need(contract, () -> modemChange(contract, m -> {
                m.addProperty("restartUntil", LocalDateTime.now().plusSeconds(RESTART_SECONDS).format(FULL));
                return ok("The modem is restarting. It will be back in about a minute.", o("isActive", "YES"));
            }));
            default: return null;
        }
    }

    // ------------------------------------------------------------------ sign-in

    private JsonObject entrance(JsonObject body, String lang) {
        String phone = str(body, "phone").replaceAll("[\\s-]", "");
        if (!phone.matches("0\\d{8,10}")) return fail("2", "Please enter a phone number of 9 to 11 digits starting with 0.");
        JsonObject customer = customers.get(phone);
        if (customer == null) return fail("2", "The phone number " + phone + " is not registered on any contract.");
        Session session = newSession(phone, lang);
        boolean active = customer.get("active").getAsBoolean();
        if (!active) sendOtp(session);
        return ok(active ? "Welcome back, " + str(customer, "fullName") + "." : "Enter the code sent to " + phone + ".",
                o("sessionId", session.id, "isActive", active ? "YES" : "NO", "fullName", customer.get("fullName")));
    }

    private Session newSession(String phone, String lang) {
        byte[] id = new byte[16];
        random.nextBytes(id);
        StringBuilder sb = new StringBuilder();
        for (byte x : id) sb.append(String.format("%02x", x));
        Session session = new Session(sb.toString(), phone, lang);
        sessions.put(session.id, session);
        return session;
    }

    private String code() { return String.format("%04d", random.nextInt(10000)); }
    private void sendOtp(Session session) { session.otp = code(); sms(session.phone, session.otp); }

    /** The SMS-gateway stand-in: it "sends" by writing to the log. */
    private void sms(String phone, String code) {
        lastOtp.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
    }

    private JsonObject checkVersion(JsonObject body) {
        String platform = str(body, "platform").trim().toLowerCase(Locale.ROOT);
        JsonArray release = seed.getAsJsonObject("versions").getAsJsonArray(platform.isEmpty() ? "android" : platform);
        if (release == null) return fail("2", "Unknown platform " + platform + ".");
        String latest = release.get(0).getAsString(), current = str(body, "currentVer").trim();
        boolean isNew = compareVersions(latest, current) > 0;
        return ok(isNew ? "Version " + latest + " is available." : "You have the latest version.", o("link", release.get(1), "isNew", isNew ? "1" : "0"));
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

    private List<JsonObject> contractsOf(Session session) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement id : customers.get(session.phone).getAsJsonArray("contracts")) list.add(contracts.get(id.getAsString()));
        return list;
    }

    /** A contract of this session's customer, named by its Id or its contract number. */
    private JsonObject contractOf(Session session, String key) {
        for (JsonObject k : contractsOf(session)) if (str(k, "Id").equals(key.trim()) || str(k, "Contract").equalsIgnoreCase(key.trim())) return k;
        return null;
    }

    private static JsonObject contractRow(JsonObject contract, JsonObject customer) {
        JsonObject row = new JsonObject();
        for (String f : List.of("Id", "Contract", "Address", "PayTV", "TVOnly", "ChannelsSD", "ChannelsHD", "LocalType", "DownloadContract", "UploadContract", "ContractTypeTitle", "ContractType"))
            row.add(f, contract.get(f));
        row.add("FullName", customer.get("fullName"));
        row.add("Passport", customer.get("passport"));
        row.add("Email", customer.get("email"));
        row.add("Phone", customer.get("phone"));
        return row;
    }

    private JsonObject contractDetail(JsonObject contract, JsonObject customer) {
        JsonObject info = new JsonObject();
        for (String f : List.of("Id", "Contract", "LocalType", "Address", "PayTV", "ChannelsSD", "ChannelsHD", "DownloadContract", "UploadContract", "TVOnly")) info.add(f, contract.get(f));
        info.add("FullName", customer.get("fullName"));
        List<JsonObject> open = unpaid(contract), all = billsOf(contract);
        JsonObject newest = all.isEmpty() ? null : all.get(0);
        JsonObject billing = o("IsHasBilling", all.isEmpty() ? "0" : "1", "total", money(open.size() * amount(contract)), "IsPaid", open.isEmpty() ? "1" : "0",
                "BillDay", contract.get("BillDay"), "NewBillingId", newest == null ? "" : billNumber(contract, newest), "IsHasReceipt", all.size() > open.size() ? "1" : "0",
                "messages", o("isPaidText", newest == null ? "" : "The bill for " + month(newest) + " is paid. Thank you!",
                        "unPaidText", open.isEmpty() ? "" : "Please pay " + money(open.size() * amount(contract)) + " by " + dueDate(contract, open.get(0)) + ".",
                        "noInformationText", "There is no bill for this contract yet."));
        JsonArray months = traffic(contract);
        JsonObject thisMonth = months.size() == 0 ? null : months.get(0).getAsJsonObject();
        JsonObject traffic = o("NewTrafficId", str(contract, "Id"), "NewTrafficTime", thisMonth == null ? "" : str(thisMonth, "Month") + "/" + str(thisMonth, "Year"),
                "NewTrafficString", thisMonth == null ? "" : str(thisMonth, "Total") + " " + str(thisMonth, "TotalUnit") + " used this month");
        JsonObject latest = latestReport(contract), report;
        if (latest == null) report = o("LogId", "", "LogTypeName", "", "LogStatusId", "", "LogStatusName", "", "IsShowButtonCancel", "0", "HasRating", "0", "isCompleted", "0",
                "Employee", "", "EmployeePhone", "", "EmployeeAvartar", "", "EmployeeGroupName", "", "Time", "", "dotColor", GREY, "LogTime", "", "messages", o("completedStatusText", ""));
        else {
            String[] employee = member(latest);
            report = o("LogId", latest.get("Id"), "LogTypeName", typeName(latest), "LogStatusId", String.valueOf(status(latest)), "LogStatusName", statusName(latest),
                    "IsShowButtonCancel", status(latest) <= 2 ? "1" : "0", "HasRating", latest.has("Rating") ? "1" : "0", "isCompleted", status(latest) >= 4 ? "1" : "0",
                    "Employee", employee[0], "EmployeePhone", employee[1], "EmployeeAvartar", employee[3], "EmployeeGroupName", team(latest), "Time", shown(latest),
                    "dotColor", status(latest) == 5 ? GREY : GREEN, "LogTime", str(latest, "supportDate") + " " + str(latest, "slot"),
                    "messages", o("completedStatusText", status(latest) == 4 ? "Request #" + str(latest, "Id") + " was completed." : ""));
        }
        JsonObject modemData = contract.getAsJsonObject("modem");
        String state = modemStatus(modemData);
        JsonObject modem = o("IsSupportWifi", modemData.get("IsSupportWifi"), "IsModemSuportDevicesConnected", modemData.get("IsModemSuportDevicesConnected"), "ModemStatus", state,
                "IpAdress", state.equals("Online") ? str(modemData, "IpAdress") : "", "WifiName", modemData.get("WifiName"), "WifiStatus", modemData.get("WifiStatus"),
                "NumberOfConnectedDevices", String.valueOf(devices(modemData, null).size()),
                "messages", o("modemOfflineWaiting", "The modem is offline. Check its power and cables.", "modemOfflineRestarting", "The modem is restarting. Please wait a minute."));
        return o("contract", info, "billing", billing, "traffic", traffic, "customerReport", report, "modemInfo", modem,
                "contact", o("customerServicePhone", seed.getAsJsonObject("configs").get("customerServicePhone")));
    }

    private JsonArray traffic(JsonObject contract) {
        JsonArray rows = new JsonArray(), usage = contract.getAsJsonArray("traffic");
        for (int i = 0; i < usage.size(); i++) {
            LocalDate monthDate = loaded.toLocalDate().minusMonths(i);
            double in = usage.get(i).getAsJsonArray().get(0).getAsDouble(), out = usage.get(i).getAsJsonArray().get(1).getAsDouble();
            rows.add(o("Month", String.valueOf(monthDate.getMonthValue()), "Year", String.valueOf(monthDate.getYear()), "In", fmt(in), "Out", fmt(out), "Total", fmt(in + out),
                    "InUnit", "GB", "OutUnit", "GB", "TotalUnit", "GB"));
        }
        return rows;
    }

    // ------------------------------------------------------------------ bills and QR

    private List<JsonObject> billsOf(JsonObject contract) {
        return bills.stream().filter(b -> str(b, "contractId").equals(str(contract, "Id")))
                .sorted(Comparator.comparingInt(b -> b.get("monthsAgo").getAsInt())).collect(Collectors.toList());
    }

    private List<JsonObject> unpaid(JsonObject contract) {
        return billsOf(contract).stream().filter(b -> !b.get("paid").getAsBoolean()).collect(Collectors.toList());
    }

    private double amount(JsonObject contract) {
        double sum = 0;
        for (JsonElement l : contract.getAsJsonArray("plan")) sum += l.getAsJsonArray().get(1).getAsDouble();
        return sum;
    }

    private LocalDate billMonth(JsonObject bill) { return loaded.toLocalDate().withDayOfMonth(1).minusMonths(bill.get("monthsAgo").getAsInt()); }
    private String month(JsonObject bill) { return billMonth(bill).format(MONTH); }
    private String billNumber(JsonObject contract, JsonObject bill) { return "INV-" + str(contract, "Contract") + "-" + billMonth(bill).format(DateTimeFormatter.ofPattern("yyyyMM")); }
    private String dueDate(JsonObject contract, JsonObject bill) { return billMonth(bill).plusDays(Integer.parseInt(str(contract, "BillDay")) - 1).format(DAY); }

    private JsonArray details(JsonObject contract) {
        JsonArray lines = new JsonArray();
        for (JsonElement l : contract.getAsJsonArray("plan")) lines.add(o("Description", l.getAsJsonArray().get(0), "AmountTotal", money(l.getAsJsonArray().get(1).getAsDouble())));
        JsonArray rows = new JsonArray();
        rows.add(o("Content", lines));
        return rows;
    }

    private JsonObject billingInfo(JsonObject contract, JsonObject bill) {
        boolean paid = bill.get("paid").getAsBoolean();
        return o("Content", "Monthly bill " + month(bill) + " (" + billNumber(contract, bill) + ")", "MoneyPay", money(amount(contract)), "MonthYear", month(bill),
                "ContractNo", contract.get("Contract"), "StatusMessage", paid ? "Paid via " + str(bill, "bank") : "Unpaid, due " + dueDate(contract, bill),
                "TotalAmountPaid", money(paid ? amount(contract) : 0), "DetailAll", details(contract));
    }

    private JsonObject currentBill(JsonObject contract) {
        List<JsonObject> all = billsOf(contract), open = unpaid(contract);
        if (all.isEmpty()) return fail("6", "There is no bill for " + str(contract, "Contract") + " yet.");
        JsonArray rows = new JsonArray();
        for (JsonObject bill : open) rows.add(billingInfo(contract, bill));
        JsonObject lastPaid = all.stream().filter(b -> b.get("paid").getAsBoolean()).findFirst().orElse(null);
        // With nothing to pay there is no receipt card either, so the app shows the "paid" panel.
        JsonObject receipt = open.isEmpty() || lastPaid == null ? null : billingInfo(contract, lastPaid);
        String paidText = open.isEmpty() ? "All bills of " + str(contract, "Contract") + " are paid. Thank you!" : open.size() + " bill(s) to pay: " + money(open.size() * amount(contract)) + ".";
        return ok(o("firstItem", open.isEmpty() ? "receipt" : "billing", "PaymentType", contract.get("paymentType"),
                "messages", o("isPaidText", open.isEmpty() ? "Paid" : "Not paid", "paidText", paidText), "billingsByContract", rows, "receiptsByContract", receipt));
    }

    private JsonObject historyBill(JsonObject contract, JsonObject bill) {
        String bank = str(bill, "bank");
        return o("BillNumber", billNumber(contract, bill), "MoneyPay", money(amount(contract)), "MonthYear", month(bill), "AmountPaid", money(amount(contract)), "ContractNo", contract.get("Contract"),
                "messages", o("isPaidText", "Paid", "paidText", "Paid via " + bank), "DetailAll", details(contract),
                "PaymentMethod", o("PaymentBankImage", "{base}images/bank-" + bank.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-") + ".png"));
    }

    private JsonObject qrCode(Session session, String contractNo) {
        JsonObject contract = contractOf(session, contractNo);
        if (contract == null) for (JsonObject x : contractsOf(session)) for (JsonObject bill : billsOf(x)) if (billNumber(x, bill).equalsIgnoreCase(contractNo.trim())) contract = x;
        if (contract == null) return fail("2", "Contract " + contractNo + " is not on this account.");
        List<JsonObject> open = unpaid(contract);
        if (open.isEmpty())
            return ok(o("type", "2", "message", "<b>Nothing to pay</b><br/>All bills of " + str(contract, "Contract") + " are paid.", "imageUrl", "", "code", ""));
        double total = open.size() * amount(contract);
        String code = "HON" + str(contract, "Id") + billMonth(open.get(0)).format(DateTimeFormatter.ofPattern("yyyyMM")) + String.format("%06d", Math.round(total * 100));
        qrCodes.put(code, "hiopennet://pay?contract=" + str(contract, "Contract") + "&bill=" + billNumber(contract, open.get(0)) + "&amount=" + String.format(Locale.ROOT, "%.2f", total) + "&code=" + code);
        return ok(o("type", "1", "message", "Scan to pay <b>" + money(total) + "</b> for " + str(contract, "Contract") + ".",
                "imageUrl", "{base}qr/" + URLEncoder.encode(code, StandardCharsets.UTF_8) + ".png", "code", code));
    }

    // ------------------------------------------------------------------ messages and events

    private List<JsonObject> messagesOf(Session session) {
        Set<String> mine = new HashSet<>();
        for (JsonElement id : customers.get(session.phone).getAsJsonArray("contracts")) mine.add(id.getAsString());
        // Messages without a contract are broadcasts to every customer.
        return messages.stream().filter(m -> str(m, "contractId").isEmpty() || mine.contains(str(m, "contractId")))
                .sorted(Comparator.comparing((JsonObject m) -> str(m, "at")).reversed()).collect(Collectors.toList());
    }

    private JsonObject messageOf(Session session, String id) {
        for (JsonObject m : messagesOf(session)) if (str(m, "id").equals(id.trim())) return m;
        return null;
    }

    private JsonObject messagePage(Session session, int page, Predicate<JsonObject> filter, String none) {
        List<JsonObject> all = messagesOf(session).stream().filter(filter).collect(Collectors.toList());
        if (all.isEmpty()) return fail("6", none, o("logs", new JsonArray()));
        JsonArray rows = new JsonArray();
        for (JsonObject m : slice(all, page, MESSAGE_PAGE)) rows.add(notification(m));
        return ok(o("logs", rows));
    }

    private JsonObject notification(JsonObject message) {
        JsonObject contract = contracts.get(str(message, "contractId"));
        String bill = "";
        if (message.has("bill") && contract != null) bill = billNumber(contract, o("monthsAgo", message.get("bill").getAsInt()));
        return o("id", message.get("id"), "title", message.get("title"), "message", message.get("message"), "createDate", LocalDateTime.parse(str(message, "at"), FULL).format(SHOW),
                "type", message.get("type"), "isReadDetail", message.get("read").getAsInt(), "customerReportId", str(message, "report"),
                "eventType", message.has("eventType") ? str(message, "eventType") : "event_normal", "eventUrl", message.has("eventType") ? "{base}events/news-" + str(message, "id") : "",
                "target", "app", "domain", "{base}", "image", message.has("image") ? str(message, "image") : "", "contractId", str(message, "contractId"), "billNumber", bill);
    }

    private void addMessage(String type, String contractId, String title, String text, String report) {
        JsonObject message = o("id", String.valueOf(9500 + ++nextId), "type", type, "contractId", contractId, "read", 0, "title", title, "message", text,
                "at", LocalDateTime.now().format(FULL));
        if (report != null) message.addProperty("report", report);
        messages.add(message);
    }

    private JsonObject event(JsonObject event) {
        LocalDate today = loaded.toLocalDate(), start = today.plusDays(event.get("start").getAsInt()), end = today.plusDays(event.get("end").getAsInt());
        boolean live = !today.isBefore(start) && !today.isAfter(end);
        String time = live ? "Live now until " + end.format(DAY) : today.isBefore(start) ? "Starts " + start.format(DAY) : "Ended " + end.format(DAY);
        return o("Title", event.get("title"), "Description", event.get("description"), "Image", "{base}images/event-" + str(event, "id") + ".png", "IsLive", live ? 1 : 0,
                "EventUrl", "{base}events/" + str(event, "id"), "TimeStatus", time, "Category", event.get("category"), "Target", "app", "Domain", "{base}",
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

    private int status(JsonObject report) { return report.get("status").getAsInt(); }
    private String statusName(JsonObject report) { return seed.getAsJsonArray("reportStatuses").get(status(report) - 1).getAsString(); }
    private JsonObject type(JsonObject report) {
        for (JsonElement t : seed.getAsJsonArray("reportTypes")) if (str(t, "Id").equals(str(report, "typeId"))) return t.getAsJsonObject();
        throw new IllegalStateException("report type " + str(report, "typeId"));
    }
    private String typeName(JsonObject report) { return str(type(report), "Name"); }
    private String team(JsonObject report) { return str(type(report), "team"); }
    private String shown(JsonObject report) { return LocalDateTime.parse(str(report, "at"), FULL).format(SHOW); }
    private String[] member(JsonObject report) {
        JsonArray members = seed.getAsJsonObject("teams").getAsJsonArray(team(report));
        JsonArray row = members.get(report.get("member").getAsInt() % members.size()).getAsJsonArray();
        return new String[]{row.get(0).getAsString(), row.get(1).getAsString(), row.get(2).getAsString(), row.get(3).getAsString()};
    }

    private JsonObject openReport(JsonObject contract) {
        return reports.stream().filter(r -> str(r, "contractId").equals(str(contract, "Id")) && status(r) < 4).findFirst().orElse(null);
    }

    private JsonObject latestReport(JsonObject contract) {
        JsonObject open = openReport(contract);
        return open != null ? open : reports.stream().filter(r -> str(r, "contractId").equals(str(contract, "Id"))).max(Comparator.comparing(r -> str(r, "at"))).orElse(null);
    }

    private JsonObject reportOf(Session session, String id) {
        for (JsonObject r : reports) if (str(r, "Id").equals(id.trim()) && contractOf(session, str(r, "contractId")) != null) return r;
        return null;
    }

    /** The timeline: Received, Assigned, In progress, Completed (or Received, Cancelled). */
    private JsonArray steps(JsonObject report) {
        int state = status(report);
        List<String> names = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("reportStatuses")) names.add(e.getAsString());
        List<String> shownNames = state == 5 ? List.of(names.get(0), names.get(4)) : names.subList(0, 4);
        int reached = state == 5 ? 2 : state;
        LocalDateTime at = LocalDateTime.parse(str(report, "at"), FULL);
        JsonArray rows = new JsonArray();
        for (int i = 1; i <= shownNames.size(); i++) {
            boolean done = i <= reached;
            String time = !done ? "" : state == 5 && i == 2 && report.has("cancelledAt") ? LocalDateTime.parse(str(report, "cancelledAt"), FULL).format(SHOW) : at.plusHours(2L * (i - 1)).format(SHOW);
            rows.add(o("Name", shownNames.get(i - 1), "isSelected", i == reached ? "1" : "0", "Time", time, "isCompleted", done ? "1" : "0",
                    "dotColor", done ? GREEN : GREY, "lineTopColor", i == 1 ? NONE : done ? GREEN : GREY,
                    "lineBottomColor", i == shownNames.size() ? NONE : i + 1 <= reached ? GREEN : GREY));
        }
        return rows;
    }

    private JsonObject logEntry(JsonObject report) {
        String[] employee = member(report);
        return o("Id", report.get("Id"), "Description", str(report, "Description"), "EmployeePhone", employee[1], "EmployeeAvartar", employee[3], "EmployeeGroupName", team(report), "Employee", employee[0],
                "CreateDateString", shown(report), "Rating", report.has("Rating") ? str(report, "Rating") : "0", "IsRating", status(report) == 4 && !report.has("Rating") ? "1" : "0",
                "Comment", str(report, "Comment"), "ContractLogTypeName", typeName(report), "ContractLogStatusID", String.valueOf(status(report)),
                "IsShowButtonCancel", status(report) <= 2 ? "1" : "0", "LogStatusSelecteds", steps(report));
    }

    private JsonObject createReport(Session session, JsonObject contract, JsonObject body) {
        JsonObject open = openReport(contract);
        if (open != null) return fail("2", "Request #" + str(open, "Id") + " is still open for " + str(contract, "Contract") + ".");
        String typeId = str(body, "contractLogTypeId").trim(), desc = str(body, "description").trim(), slot = str(body, "supporttime").trim();
        JsonObject type = null;
        for (JsonElement t : seed.getAsJsonArray("reportTypes")) if (str(t, "Id").equals(typeId)) type = t.getAsJsonObject();
        if (type == null) return fail("2", "Please choose the kind of problem.");
        if (type.has("payTV") && !str(contract, "PayTV").equals("1")) return fail("2", str(contract, "Contract") + " has no Pay-TV.");
        if (typeId.equals("6") && desc.isEmpty()) return fail("2", "Please describe the problem.");
        if (str(body, "name").trim().isEmpty() || !str(body, "phone").trim().matches("0\\d{8,10}")) return fail("2", "Please enter a contact name and a phone number starting with 0.");
        LocalDate day;
        try {
            String[] parts = str(body, "supportdate").trim().split("-");
            day = LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        } catch (RuntimeException e) { return fail("2", "Please choose a day for the visit."); }
        if (day.isBefore(LocalDate.now())) return fail("2", "The visit day cannot be in the past.");
        boolean known = false;
        for (JsonElement t : seed.getAsJsonArray("timeSlots")) known |= t.getAsString().equals(slot);
        if (!known) return fail("2", "Please choose a time for the visit.");
        int count = (int) reports.stream().filter(r -> str(r, "typeId").equals(str(body, "contractLogTypeId"))).count();
        JsonObject report = o("Id", String.valueOf(++nextId), "contractId", contract.get("Id"), "typeId", typeId, "status", 1, "member", count, "slot", slot,
                "Description", desc, "contactName", str(body, "name").trim(), "contactPhone", str(body, "phone").trim(),
                "at", LocalDateTime.now().withNano(0).format(FULL), "supportDate", day.format(DAY));
        reports.add(report);
        addMessage("1", str(contract, "Id"), "Request received", "We received your request #" + str(report, "Id") + " (" + typeName(report) + ") for " + day.format(DAY) + " " + slot + ".", str(report, "Id"));
        return ok("Your request #" + str(report, "Id") + " was sent. We will visit on " + day.format(DAY) + " " + slot + ".", null);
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

    private JsonObject offices(JsonObject body, Predicate<JsonObject> filter) {
        double lat, lng;
        try { lat = Double.parseDouble(str(body, "latitude").trim()); lng = Double.parseDouble(str(body, "longitude").trim()); }
        catch (NumberFormatException e) { return fail("2", "Your location is not known yet."); }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("offices")) if (filter.test(e.getAsJsonObject())) list.add(e.getAsJsonObject());
        list.sort(Comparator.comparingDouble(x -> km(lat, lng, x.get("lat").getAsDouble(), x.get("lng").getAsDouble())));
        JsonArray rows = new JsonArray();
        for (JsonObject x : list) {
            double distance = km(lat, lng, x.get("lat").getAsDouble(), x.get("lng").getAsDouble());
            rows.add(o("Distance", String.format(Locale.ROOT, "%.1f km", distance), "Id", x.get("Id"), "StateProvinceId", provinceOf(str(x, "districtId")), "DistrictId", x.get("districtId"),
                    "District", districtName(str(x, "districtId")), "Address", x.get("Address"), "Phone", x.get("Phone"), "Latitude", str(x, "lat"), "Longitude", str(x, "lng")));
        }
        return ok(rows);
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double p = Math.toRadians(lat2 - lat1), q = Math.toRadians(lng2 - lng1);
        double h = Math.sin(p / 2) * Math.sin(p / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(q / 2) * Math.sin(q / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** A straight route from origin to destination in the Directions JSON shape, four steps of encoded polyline. */
    private JsonObject directions(Map<String, String> params) {
        double[] from, to;
        // Only "lat,lng" text is accepted for origin and destination here; the real Directions
        // service also takes addresses and place IDs.
        try { from = latLng(params.get("origin")); to = latLng(params.get("destination")); }
        catch (RuntimeException e) { return o("status", "INVALID_REQUEST", "routes", new JsonArray(), "error_message", "origin and destination must be lat,lng"); }
        // The route here is the straight segment cut into four equal steps, each a quarter of the
        // distance, whatever lies between the points; the real service follows roads, with as many
        // steps as the turns need.
        int stepCount = 4;
        double dist = km(from[0], from[1], to[0], to[1]);
        JsonArray steps = new JsonArray();
        for (int i = 0; i < stepCount; i++) {
            double[] stepStart = {from[0] + (to[0] - from[0]) * i / stepCount, from[1] + (to[1] - from[1]) * i / stepCount}, stepEnd = {from[0] + (to[0] - from[0]) * (i + 1) / stepCount, from[1] + (to[1] - from[1]) * (i + 1) / stepCount};
            // Steps here carry no duration or html_instructions, both of which real steps include,
            // and they always say DRIVING.
            steps.add(o("start_location", o("lat", stepStart[0], "lng", stepStart[1]), "end_location", o("lat", stepEnd[0], "lng", stepEnd[1]),
                    "distance", o("value", Math.round(dist * 1000 / stepCount), "text", String.format(Locale.ROOT, "%.1f km", dist / stepCount)),
                    "polyline", o("points", encodePolyline(List.of(stepStart, stepEnd))), "travel_mode", "DRIVING"));
        }
        // Travel time here assumes a flat 30 km/h over the straight line, so 15 km gives 1800 s
        // and "30 mins", and 90 km gives "180 mins"; the real service reckons time along roads and
        // writes longer times in hours.
        long seconds = Math.round(dist / 30.0 * 3600);
        // The leg has no start_address or end_address, which real legs carry.
        JsonObject leg = o("start_location", o("lat", from[0], "lng", from[1]), "end_location", o("lat", to[0], "lng", to[1]),
                "distance", o("value", Math.round(dist * 1000), "text", String.format(Locale.ROOT, "%.1f km", dist)),
                "duration", o("value", seconds, "text", Math.max(1, seconds / 60) + " mins"), "steps", steps);
        JsonArray legs = new JsonArray(), routes = new JsonArray();
        legs.add(leg);
        routes.add(o("summary", "Straight line", "legs", legs, "overview_polyline", o("points", encodePolyline(List.of(from, to)))));
        return o("status", "OK", "routes", routes);
    }

    private static double[] latLng(String text) {
        String[] parts = text.split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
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

    private List<JsonObject> schedule(JsonObject channel, LocalDate day, int fromHour, int toHour) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray programs = channel.getAsJsonArray("programs");
        LocalDateTime time = day.atStartOfDay(), end = day.plusDays(1).atStartOfDay(), from = time.plusHours(fromHour), to = time.plusHours(toHour);
        for (int i = 0; time.isBefore(end); i++) {
            JsonArray program = programs.get(i % programs.size()).getAsJsonArray();
            LocalDateTime stop = time.plusMinutes(program.get(1).getAsInt());
            if (stop.isAfter(end)) stop = end;
            if (stop.isAfter(from) && time.isBefore(to)) out.add(o("name", program.get(0), "start", time.format(FULL), "stop", stop.format(FULL)));
            time = stop;
        }
        return out;
    }

    private static long millis(String full) { return LocalDateTime.parse(full, FULL).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(); }

    private static int num(JsonObject body, String key, int dflt) {
        try { return Integer.parseInt(str(body, key).trim()); } catch (NumberFormatException e) { return dflt; }
    }

    private static LocalDate date(JsonObject body) {
        try { return LocalDate.parse(str(body, "Date").trim()); } catch (RuntimeException e) { return LocalDate.now(); }
    }

    private JsonObject tvTimeline(JsonObject body) {
        LocalDate day = date(body);
        int from = num(body, "hour", 0), to = num(body, "limithour", 24), start = num(body, "start", 0), limit = num(body, "limit", 100);
        JsonArray channels = seed.getAsJsonArray("channels"), rows = new JsonArray();
        for (int i = Math.max(0, start); i < Math.min(channels.size(), start + limit); i++) {
            JsonObject channel = channels.get(i).getAsJsonObject();
            JsonArray programs = new JsonArray();
            for (JsonObject p : schedule(channel, day, from, to))
                programs.add(o("programName", p.get("name"), "StartTime", String.valueOf(millis(str(p, "start"))), "FinishTime", String.valueOf(millis(str(p, "stop"))), "isSearched", "0"));
            rows.add(o("channelID", channel.get("id"), "LogoUrl", "{base}images/channel-" + str(channel, "id") + ".png", "channelName", channel.get("name"), "programs", programs));
        }
        return rows.size() == 0 ? fail("6", "There are no more channels.") : ok(o("Programs", rows));
    }

    private JsonObject tvChannel(JsonObject body) {
        JsonObject channel = null;
        for (JsonElement e : seed.getAsJsonArray("channels")) if (str(e, "id").equals(str(body, "channelId").trim())) channel = e.getAsJsonObject();
        if (channel == null) return fail("2", "Channel " + str(body, "channelId") + " was not found.");
        LocalDateTime now = LocalDateTime.now();
        JsonArray programs = new JsonArray();
        int playing = 0;
        for (JsonObject p : schedule(channel, date(body), num(body, "hour", 0), num(body, "limithour", 24))) {
            LocalDateTime start = LocalDateTime.parse(str(p, "start"), FULL), end = LocalDateTime.parse(str(p, "stop"), FULL);
            boolean run = !now.isBefore(start) && now.isBefore(end);
            if (run) playing = programs.size();
            programs.add(o("programTime", start.format(HM) + " - " + end.format(HM), "programName", p.get("name"), "isRun", run ? "1" : "0"));
        }
        return ok(o("LogoUrl", "{base}images/channel-" + str(channel, "id") + ".png", "channelName", channel.get("name"), "PositionProgramPlay", playing, "programs", programs));
    }

    // ------------------------------------------------------------------ modem

    private String modemStatus(JsonObject modem) {
        return modem.has("restartUntil") && LocalDateTime.parse(str(modem, "restartUntil"), FULL).isAfter(LocalDateTime.now()) ? "Offline" : str(modem, "ModemStatus");
    }

    private List<JsonArray> devices(JsonObject modem, Boolean lan) {
        List<JsonArray> list = new ArrayList<>();
        if (!modemStatus(modem).equals("Online")) return list;
        for (JsonElement d : modem.getAsJsonArray("devices")) {
            JsonArray x = d.getAsJsonArray();
            boolean isLan = x.get(4).getAsBoolean();
            if (!isLan && !str(modem, "WifiStatus").equals("1")) continue;
            if (lan == null || lan == isLan) list.add(x);
        }
        return list;
    }

    private JsonObject deviceStatus(JsonObject contract) {
        JsonObject modem = contract.getAsJsonObject("modem");
        String state = modemStatus(modem);
        JsonArray months = traffic(contract);
        JsonObject thisMonth = months.size() == 0 ? new JsonObject() : months.get(0).getAsJsonObject();
        JsonArray lan = new JsonArray(), wifi = new JsonArray();
        for (JsonArray x : devices(modem, null))
            (x.get(4).getAsBoolean() ? lan : wifi).add(o("HostName", x.get(0), "MacAddress", x.get(1), "IpAdress", x.get(2), "Type", x.get(3)));
        return o("IsSupportWifi", modem.get("IsSupportWifi"), "IsModemSuportDevicesConnected", modem.get("IsModemSuportDevicesConnected"),
                "ModemInfo", o("ModemStatus", state, "IpAdress", state.equals("Online") ? str(modem, "IpAdress") : "", "DayOnline", state.equals("Online") ? str(modem, "DayOnline") : "0",
                        "Upload", str(thisMonth, "Out") + " GB", "Download", str(thisMonth, "In") + " GB", "ModelModem", modem.get("ModelModem"),
                        "NewTrafficTime", str(thisMonth, "Month") + "/" + str(thisMonth, "Year"), "NewTrafficString", str(thisMonth, "Total") + " GB used this month"),
                "Wifi", o("WifiName", modem.get("WifiName"), "IsEnable", modem.get("WifiStatus")),
                "DevicesConnected", o("CountLan", String.valueOf(lan.size()), "CountWifi", String.valueOf(wifi.size()), "DevicesLan", lan, "DevicesWifi", wifi));
    }

    private JsonObject modemChange(JsonObject contract, java.util.function.Function<JsonObject, JsonObject> change) {
        JsonObject modem = contract.getAsJsonObject("modem");
        if (!modemStatus(modem).equals("Online")) return fail("2", "The modem of " + str(contract, "Contract") + " is offline. Please try again later.");
        if (!str(modem, "IsSupportWifi").equals("1")) return fail("2", "This modem cannot be managed from the app.");
        return change.apply(modem);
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
        JsonObject result = o("statusCode", "0", "message", message);
        if (data != null) result.add("data", data);
        return result;
    }
    static JsonObject fail(String code, String message) { return fail(code, message, null); }
    static JsonObject fail(String code, String message, JsonElement data) {
        JsonObject result = o("statusCode", code, "message", message);
        if (data != null) result.add("data", data);
        return result;
    }

    /** Builds an object from key, value pairs (String, Number, Boolean, JsonElement or null). */
    static JsonObject o(Object... kv) {
        JsonObject result = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String key = (String) kv[i];
            Object value = kv[i + 1];
            if (value == null) result.add(key, JsonNull.INSTANCE);
            else if (value instanceof JsonElement) result.add(key, (JsonElement) value);
            else if (value instanceof Number) result.addProperty(key, (Number) value);
            else if (value instanceof Boolean) result.addProperty(key, (Boolean) value);
            else result.addProperty(key, value.toString());
        }
        return result;
    }

    static String str(JsonElement element, String key) {
        JsonElement value = element.getAsJsonObject().get(key);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    static String fmt(double value) { return String.format(Locale.ROOT, "%.1f", value); }
    static String money(double value) { return String.format(Locale.ROOT, "$%.2f", value); }
}
