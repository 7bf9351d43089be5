/*
 * Stand-in for the app's REST server: a small in-memory HTTP server on 127.0.0.1 (JDK HttpServer +
 * Jackson) answering the account and report endpoints the app calls, with PascalCase keys as the
 * app's DTOs read them. Seeded from a JSON file (seed.json): organizations (Polygon or BoundingBox
 * area, Offices, Categories), Users and Reports.
 */
package com.dalberen.epart.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RestServer {
    private static final String REGISTER = "/json/accountservice.svc/register";
    private static final String AUTHENTICATE = "/json/accountservice.svc/authenticate";
    private static final String FIND_ORGANIZATION = "/json/reportservice.svc/FindOrganization";
    private static final String CREATE_REPORT = "/json/reportservice.svc/createreport";
    private static final String MY_REPORTS = "/JSON/ReportService.svc/MyReports";
    private static final String IMAGES = "/images/";

    private final ObjectMapper mapper = new ObjectMapper();
    private final JsonNode seed;
    private final List<ObjectNode> users = new ArrayList<>();
    private final Map<String, ObjectNode> tokens = new HashMap<>();
    private final List<ObjectNode> reports = new ArrayList<>();
    private final Map<Integer, Integer> owners = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private int nextUserId = 1, nextReportId = 1, nextImageId = 1, nextHistoryId = 1;
    private HttpServer http;
    private String baseUrl;

    /**
     * Organizations and Users are taken at once; the seed Reports are added by start(), once the
     * port (part of the image URLs) is known.
     */
    public RestServer(JsonNode seed) {
        this.seed = seed;
        for (JsonNode u : seed.path("Users")) {
            addUser(u.path("FirstName").asText(), u.path("LastName").asText(), u.path("Email").asText(),
                    u.path("UserName").asText(), u.path("Password").asText());
        }
    }

    /** Reads the seed from a file, or from the classpath resource of the same file name. */
    public static RestServer fromSeed(String path) throws IOException {
        File file = new File(path);
        try (InputStream in = file.exists() ? new FileInputStream(file)
                : RestServer.class.getResourceAsStream("/" + file.getName())) {
            if (in == null)
                throw new IOException("seed not found: " + path);
            return new RestServer(new ObjectMapper().readTree(in));
        }
    }

    /** Listens on 127.0.0.1:port (0 picks a free port) and returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        for (JsonNode r : seed.path("Reports"))
            addReport(r.path("UserName").asText(), r);
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** Returns the new UserId, or -1 when the e-mail is already registered. */
    public synchronized int addUser(String firstName, String lastName, String email, String userName, String password) {
        if (userBy("Email", email) != null)
            return -1;
        ObjectNode user = mapper.createObjectNode();
        user.put("UserId", nextUserId++);
        user.put("FirstName", firstName);
        user.put("LastName", lastName);
        user.put("Email", email);
        user.put("UserName", userName);
        user.put("Password", password);
        users.add(user);
        return user.get("UserId").asInt();
    }

    /** The authenticate answer with a new access token, or null when e-mail or password is wrong. */
    public synchronized ObjectNode authenticate(String email, String password) {
        ObjectNode user = userBy("Email", email);
        if (user == null || !user.get("Password").asText().equals(password))
            return null;
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        ObjectNode out = mapper.createObjectNode();
        out.put("UserId", user.get("UserId").asInt());
        out.put("AccessToken", token);
        out.put("Email", user.get("Email").asText());
        out.put("FirstName", user.get("FirstName").asText());
        out.put("LastName", user.get("LastName").asText());
        out.put("UserName", user.get("UserName").asText());
        out.put("TokenExpirationDate", new SimpleDateFormat("dd/MM/yyyy HH:mm")
                .format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000)));
        return out;
    }

    /**
     * Adds a report of the user (by UserName) as createreport does, from the keys Title, Description,
     * CategoryId, Latitude, Longitude, Address, ShowAuthorInfo and Pictures (base64); any other
     * Report key given (CurrentState, CurrentStateLabel, CreationDate, LastUpdateDate, ...) then
     * replaces the built one, and given ActivityHistoryEntries follow the first one. Returns the
     * stored report itself: changes to it are what MyReports serves next.
     */
    public synchronized ObjectNode addReport(String userName, JsonNode fields) {
        ObjectNode report = newReport(userBy("UserName", userName), fields.path("Title").asText(),
                fields.path("Description").asText(), fields.path("CategoryId").asInt(),
                fields.path("Latitude").asDouble(), fields.path("Longitude").asDouble(),
                fields.path("Address").asText(), fields.path("ShowAuthorInfo").asBoolean(), fields.path("Pictures"));
        for (Map.Entry<String, JsonNode> field : fields.properties()) {
            if (!List.of("UserName", "CategoryId", "Pictures", "ActivityHistoryEntries").contains(field.getKey()))
                report.set(field.getKey(), field.getValue().deepCopy());
        }
        ArrayNode history = (ArrayNode) report.get("ActivityHistoryEntries");
        ((ObjectNode) history.get(0)).put("ActivityDate", report.get("CreationDate").asInt());
        for (JsonNode entry : fields.path("ActivityHistoryEntries")) {
            ObjectNode copy = entry.deepCopy();
            copy.put("ActivityHistoryEntryId", nextHistoryId++);
            history.add(copy);
        }
        return report;
    }

    private ObjectNode userBy(String key, String value) {
        for (ObjectNode user : users) {
            if (user.get(key).asText().equalsIgnoreCase(value))
                return user;
        }
        return null;
    }

    private ObjectNode newReport(ObjectNode user, String title, String description, int categoryId, double latitude,
                                 double longitude, String address, boolean showAuthorInfo, JsonNode pictures) {
        JsonNode organization = findOrganization(latitude, longitude);
        JsonNode category = null;
        for (JsonNode c : organization.path("Categories")) {
            if (c.path("CategoryId").asInt() == categoryId)
                category = c;
        }
        JsonNode office = organization.path("Offices").path(0);
        for (JsonNode o : organization.path("Offices")) {
            if (category != null && o.path("OfficeId").asInt() == category.path("OfficeId").asInt())
                office = o;
        }
        int now = (int) (System.currentTimeMillis() / 1000);
        int id = nextReportId++;

        ObjectNode report = mapper.createObjectNode();
        report.put("ReportId", id);
        report.put("Title", title);
        report.put("Description", description);
        report.put("CurrentState", "Pending");
        report.put("CurrentStateLabel", "In Approvazione");
        report.put("AuthorUsername", user.get("UserName").asText());
        report.put("ShowAuthorInfo", showAuthorInfo);
        report.put("Latitude", latitude);
        report.put("Longitude", longitude);
        report.put("Address", address);
        ObjectNode c = report.putObject("Category");
        c.put("CategoryId", category == null ? 0 : categoryId);
        c.put("CategoryName", category == null ? "Altro" : category.path("CategoryName").asText());
        c.put("CategoryDescription", category == null ? "Altro" : category.path("CategoryDescription").asText());
        ObjectNode org = report.putObject("Organization");
        org.put("OrganizationId", organization.path("OrganizationId").asInt());
        org.put("OrganizationName", organization.path("Name").asText());
        org.put("OrganizationDescription", organization.path("Description").asText());
        ObjectNode off = report.putObject("Office");
        off.put("OfficeId", office.path("OfficeId").asInt());
        off.put("OfficeName", office.path("OfficeName").asText());
        off.put("OfficeDescription", office.path("OfficeDescription").asText());
        report.put("CreationDate", now);
        report.put("LastUpdateDate", now);

        ArrayNode imageList = report.putArray("Images");
        for (JsonNode picture : pictures) {
            String name = "report" + id + "_" + (imageList.size() + 1) + ".jpg";
            images.put(name, Base64.getMimeDecoder().decode(picture.asText()));
            ObjectNode image = imageList.addObject();
            image.put("ImageId", nextImageId++);
            image.put("ThumbUrl", baseUrl + IMAGES + name);
            image.put("SourceUrl", baseUrl + IMAGES + name);
        }

        ObjectNode entry = report.putArray("ActivityHistoryEntries").addObject();
        entry.put("ActivityHistoryEntryId", nextHistoryId++);
        entry.put("PublicNote", "Segnalazione ricevuta");
        entry.put("StateBefore", "");
        entry.put("StateBeforeLabel", "");
        entry.put("StateAfter", "Pending");
        entry.put("StateAfterLabel", "In Approvazione");
        entry.put("DriverFullName", user.get("FirstName").asText() + " " + user.get("LastName").asText());
        entry.put("EventRaised", "ReportCreated");
        entry.put("ActivityDate", now);
        entry.put("IsDriverRepoter", true);

        reports.add(report);
        owners.put(id, user.get("UserId").asInt());
        return report;
    }

    /** The first organization whose area holds the point, else epartdefaultorganization. */
    private JsonNode findOrganization(double latitude, double longitude) {
        JsonNode fallback = null;
        for (JsonNode org : seed.path("Organizations")) {
            if (org.path("Name").asText().equals("epartdefaultorganization"))
                fallback = org;
            JsonNode box = org.path("BoundingBox");
            if (!box.isMissingNode() && latitude >= box.path("MinLatitude").asDouble() && latitude <= box.path("MaxLatitude").asDouble()
                    && longitude >= box.path("MinLongitude").asDouble() && longitude <= box.path("MaxLongitude").asDouble())
                return org;
            JsonNode polygon = org.path("Polygon");
            boolean inside = false;
            for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
                double lat1 = polygon.get(i).get(0).asDouble(), lng1 = polygon.get(i).get(1).asDouble();
                double lat2 = polygon.get(j).get(0).asDouble(), lng2 = polygon.get(j).get(1).asDouble();
                if ((lat1 > latitude) != (lat2 > latitude)
                        && longitude < (lng2 - lng1) * (latitude - lat1) / (lat2 - lat1) + lng1)
                    inside = !inside;
            }
            if (inside)
                return org;
        }
        return fallback;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            synchronized (this) {
                if (method.equals("POST") && path.equals(REGISTER))
                    register(exchange, mapper.readTree(exchange.getRequestBody()));
                else if (method.equals("POST") && path.equals(AUTHENTICATE))
                    authenticate(exchange, mapper.readTree(exchange.getRequestBody()));
                else if (method.equals("GET") && path.equals(FIND_ORGANIZATION))
                    findOrganization(exchange, query(exchange));
                else if (method.equals("POST") && path.equals(CREATE_REPORT))
                    createReport(exchange, mapper.readTree(exchange.getRequestBody()));
                else if (method.equals("GET") && (path.equals(MY_REPORTS) || path.startsWith(MY_REPORTS + "/")))
                    myReports(exchange, path.substring(MY_REPORTS.length()), query(exchange));
                else if (method.equals("GET") && path.startsWith(IMAGES) && images.containsKey(path.substring(IMAGES.length()))) {
                    byte[] bytes = images.get(path.substring(IMAGES.length()));
                    exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
                    exchange.sendResponseHeaders(200, bytes.length);
                    exchange.getResponseBody().write(bytes);
                } else
                    send(exchange, 404, status(404, "Not found"));
            }
        } catch (Exception e) {
            send(exchange, 500, status(500, String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private void register(HttpExchange exchange, JsonNode body) throws IOException {
        int userId = addUser(body.path("FirstName").asText(), body.path("LastName").asText(), body.path("Email").asText(),
                body.path("UserName").asText(), body.path("Password").asText());
        if (userId < 0) {
            send(exchange, 409, status(409, "Indirizzo e-mail già registrato"));
            return;
        }
        ObjectNode out = mapper.createObjectNode();
        out.put("UserId", userId);
        out.put("AccountActivated", true);
        send(exchange, 200, out);
    }

    private void authenticate(HttpExchange exchange, JsonNode body) throws IOException {
        ObjectNode out = authenticate(body.path("UserName").asText(), body.path("Password").asText());
        if (out == null)
            send(exchange, 401, status(401, "Credenziali non valide"));
        else
            send(exchange, 200, out);
    }

    private void findOrganization(HttpExchange exchange, Map<String, String> query) throws IOException {
        JsonNode org = findOrganization(Double.parseDouble(query.get("latitude")), Double.parseDouble(query.get("longitude")));
        ObjectNode out = status(0, org.path("Description").asText());
        out.put("Name", org.path("Name").asText());
        out.put("Email", org.path("Email").asText());
        ArrayNode categories = out.putArray("Categories");
        for (JsonNode c : org.path("Categories")) {
            ObjectNode category = categories.addObject();
            category.put("CategoryId", c.path("CategoryId").asInt());
            category.put("CategoryName", c.path("CategoryName").asText());
            category.put("CategoryDescription", c.path("CategoryDescription").asText());
        }
        send(exchange, 200, out);
    }

    private void createReport(HttpExchange exchange, JsonNode body) throws IOException {
        ObjectNode user = tokens.get(body.path("AccessToken").asText());
        ObjectNode out = mapper.createObjectNode();
        if (user == null) {
            out.put("IsSuccess", false);
            send(exchange, 401, out);
            return;
        }
        ObjectNode report = newReport(user, body.path("Subject").asText(), body.path("Description").asText(),
                body.path("CategoryId").asInt(), body.path("Latitude").asDouble(), body.path("Longitude").asDouble(),
                body.path("Address").asText(), body.path("ShowAuthorInfo").asBoolean(), body.path("Pictures"));
        out.put("ReportID", report.get("ReportId").asInt());
        out.put("OrganizationID", report.get("Organization").get("OrganizationId").asInt());
        out.put("OrganizationName", report.get("Organization").get("OrganizationName").asText());
        out.put("CategoryName", report.get("Category").get("CategoryName").asText());
        out.put("IsSuccess", true);
        send(exchange, 200, out);
    }

    /** rest is "" for the list, "/{id}" for one report. */
    private void myReports(HttpExchange exchange, String rest, Map<String, String> query) throws IOException {
        ObjectNode user = tokens.get(exchange.getRequestHeaders().getFirst("AccessToken"));
        if (user == null) {
            send(exchange, 401, status(401, "Token non valido"));
            return;
        }
        int userId = user.get("UserId").asInt();
        if (rest.isEmpty()) {
            List<ObjectNode> own = new ArrayList<>();
            for (ObjectNode report : reports) {
                if (owners.get(report.get("ReportId").asInt()) == userId)
                    own.add(report);
            }
            own.sort((a, b) -> a.get("LastUpdateDate").asInt() != b.get("LastUpdateDate").asInt()
                    ? Integer.compare(b.get("LastUpdateDate").asInt(), a.get("LastUpdateDate").asInt())
                    : Integer.compare(b.get("ReportId").asInt(), a.get("ReportId").asInt()));
            int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
            int limit = Integer.parseInt(query.getOrDefault("limit", "20"));
            ObjectNode out = status(0, "OK");
            ArrayNode data = out.putArray("Data");
            for (int i = offset; i < own.size() && i < offset + limit; i++)
                data.add(own.get(i));
            send(exchange, 200, out);
            return;
        }
        int id = Integer.parseInt(rest.substring(1));
        for (ObjectNode report : reports) {
            if (report.get("ReportId").asInt() == id && owners.get(id) == userId) {
                ObjectNode out = status(0, "OK");
                out.set("Data", report);
                send(exchange, 200, out);
                return;
            }
        }
        send(exchange, 200, status(1, "Segnalazione non trovata"));
    }

    private ObjectNode status(int code, String description) {
        ObjectNode out = mapper.createObjectNode();
        out.put("Code", code);
        out.put("Description", description);
        return out;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private void send(HttpExchange exchange, int status, JsonNode body) throws IOException {
        byte[] bytes = mapper.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Arguments: [port (default 8089)] [seed file (default stubs/server/seed.json, else classpath seed.json)]. */
    public static void main(String[] args) throws IOException {
        RestServer server = fromSeed(args.length > 1 ? args[1] : "stubs/server/seed.json");
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("RestServer listening on " + server.baseUrl());
    }
}
