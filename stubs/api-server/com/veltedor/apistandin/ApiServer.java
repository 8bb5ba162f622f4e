// Stands in for MyApp's REST API server, which can't be had here.
// A small working server on the JDK's HttpServer, state in memory, seeded from stubs/api-server/data.json:
// OAuth-style tokens bound to a user and an organisation, accounts, the organisation's content, the member's
// profile, settings, favourites and events, image blobs, push tokens and statistics.
// Run on its own: mvn -q test-compile exec:java -Dexec.mainClass=com.veltedor.apistandin.ApiServer -Dexec.classpathScope=test
// Tests: start() once per JVM, reset() between tests, and the hooks below.
package com.veltedor.apistandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public final class ApiServer {
    public static final int PORT = 8642;
    public static final String BASE = "http://localhost:" + PORT + "/";
    public static final String DATA_FILE = "stubs/api-server/data.json"; // relative to the project root
    private static final List<String> PRIVATE_KEYS = Arrays.asList("AuthorizationCode", "AllowsAuthorizationCode", "Product", "Images",
            "Links", "Members", "Events", "News", "Albums", "Notifications");
    private static final long TOKEN_SECONDS = 3600;

    record Blob(String type, byte[] bytes) {}

    // what an access or refresh token stands for: a user and an organisation (0 = none chosen yet)
    private record Token(String userId, int organizationId, Instant expires) {}

    // an error answer: status and JSON body
    private static final class Fail extends RuntimeException {
        final int status;
        final JsonObject body;

        Fail(int status, JsonObject body) {
            super(body.toString(), null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    private static HttpServer server;
    private static JsonObject data;
    private static final Map<String, Blob> blobs = new HashMap<>();
    private static final Map<String, Token> accessTokens = new HashMap<>(), refreshTokens = new HashMap<>();
    private static int nextId;
    private static Integer nextStatus;
    private static String nextBody;

    public static void main(String[] args) {
        start();
        System.out.println("MyApp API stand-in serving " + DATA_FILE + " on " + BASE + " (Ctrl-C stops it)");
    }

    // test hooks ----------------------------------------------------------------------------------

    // starts the server on PORT, once per JVM (later calls do nothing)
    public static synchronized void start() {
        if (server != null) return;
        reset();
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        } catch (BindException e) {
            throw new IllegalStateException("port " + PORT + " is taken: is another API stand-in running?", e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", ApiServer::handle);
        server.start();
    }

    // back to the seed data: no tokens, no uploads, nothing recorded
    public static synchronized void reset() {
        blobs.clear();
        accessTokens.clear();
        refreshTokens.clear();
        data = Seed.load(Paths.get(DATA_FILE), BASE, blobs);
        nextId = 10000;
        nextStatus = null;
    }

    // the access tokens handed out so far go stale (their refresh tokens still work)
    public static synchronized void expireAccessTokens() {
        accessTokens.replaceAll((key, token) -> new Token(token.userId, token.organizationId, Instant.EPOCH));
    }

    // every access and refresh token handed out so far is forgotten
    public static synchronized void revokeTokens() {
        accessTokens.clear();
        refreshTokens.clear();
    }

    // the next request, whatever it is, gets this answer
    public static synchronized void answerNext(int status, String body) {
        nextStatus = status;
        nextBody = body;
    }

    // the whole state: VersionPolicy, Industries, Users, Organizations (with their Members, Events, News, Albums,
    // Notifications...), and what was recorded: Statistics, PushRegistrations, PasswordResets
    public static synchronized JsonObject data() {
        return data;
    }

    public static synchronized JsonArray recorded(String name) {
        return data.getAsJsonArray(name);
    }

    public static synchronized JsonObject user(String email) {
        for (JsonElement user : data.getAsJsonArray("Users"))
            if (str(user.getAsJsonObject(), "Email").equalsIgnoreCase(email)) return user.getAsJsonObject();
        return null;
    }

    // the user's membership of the organisation: Id, UserId, MemberInfo (CategoryIds, MyEvents, settings), Favorites
    public static synchronized JsonObject member(String email, int organizationId) {
        JsonObject user = user(email);
        return user == null ? null : membership(user, organizationId);
    }

    public static synchronized byte[] blob(String url) {
        Blob blob = url.startsWith(BASE) ? blobs.get(url.substring(BASE.length())) : null;
        return blob == null ? null : blob.bytes;
    }

    // HTTP ----------------------------------------------------------------------------------------

    private static final class Request {
        final String method, path, route, auth, contentType;
        final Map<String, String> query;
        final List<Integer> ids = new ArrayList<>();
        final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
            query = form(exchange.getRequestURI().getRawQuery());
            auth = exchange.getRequestHeaders().getFirst("Authorization");
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            body = exchange.getRequestBody().readAllBytes();
            StringBuilder normalized = new StringBuilder();
            for (String segment : path.split("/")) {
                boolean number = segment.matches("-?\\d{1,9}");
                if (number) ids.add(Integer.parseInt(segment));
                normalized.append(normalized.length() == 0 ? "" : "/").append(number ? "#" : segment.toLowerCase());
            }
            route = method + " " + normalized;
        }

        JsonObject json() {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            try {
                return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                throw fail(400, "The request body is not a JSON object.");
            }
        }

        int intParam(String name, int fallback) {
            try {
                return query.containsKey(name) ? Integer.parseInt(query.get(name)) : fallback;
            } catch (NumberFormatException e) {
                throw fail(400, "The value '" + query.get(name) + "' is not valid for " + name + ".");
            }
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Request request = new Request(exchange);
            synchronized (ApiServer.class) {
                if (nextStatus != null) {
                    status = nextStatus;
                    out = nextBody.getBytes(StandardCharsets.UTF_8);
                    nextStatus = null;
                } else {
                    Object result = route(request);
                    if (result instanceof Blob blob) {
                        type = blob.type;
                        out = blob.bytes;
                    } else out = result == null ? new byte[0] : result.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Fail f) {
            status = f.status;
            out = f.body.toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            out = message("An error has occurred: " + e).toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    private static Object route(Request r) {
        if (r.method.equals("GET") && (r.path.startsWith("images/") || r.path.startsWith("blobs/"))) {
            Blob blob = blobs.get(r.path);
            if (blob == null) throw fail(404, "There is no file " + r.path + ".");
            return blob;
        }
        if (r.method.equals("PUT") && r.path.matches("blobs/[^/]+/[^/]+")) return upload(r);
        switch (r.route) {
            case "POST token": return token(r);
            case "GET api/version": return version(r);
            case "POST api/account/register": return register(r.json(), false);
            case "POST api/account/registerandadd": return register(r.json(), true);
            case "POST api/account/forgotpassword": return forgotPassword(r.json());
            case "GET api/account/allowsauthorizationcode": return object("AllowsAuthorizationCode", firstOrganization().get("AllowsAuthorizationCode"));
            case "GET api/theme": return firstOrganization().get("Theme");
            case "GET api/industries": auth(r); return data.get("Industries");
            case "GET api/organizations": return organizations(auth(r));
            case "POST api/pushnotifications/register": return registerPushToken(auth(r), r.json());
            case "POST api/statistics": return logStatistic(auth(r), r.json());
        }
        if (r.route.startsWith("GET api/organizations/#")) return organizationContent(r, auth(r));
        if (r.route.equals("POST api/organizations/#/albums/#/media")) return addMedia(r, auth(r));
        if (r.route.startsWith(r.method + " api/members/me")) return me(r, auth(r));
        throw fail(404, "No HTTP resource was found that matches the request URI '" + BASE + r.path + "' for " + r.method + ".");
    }

    // tokens and accounts -------------------------------------------------------------------------

    private static JsonObject token(Request r) {
        Map<String, String> form = form(new String(r.body, StandardCharsets.UTF_8));
        int organizationId = Integer.parseInt(form.getOrDefault("organizationId", "0"));
        JsonObject user;
        String grant = String.valueOf(form.get("grant_type"));
        if (grant.equals("password")) {
            user = user(form.get("username"));
            if (user == null) throw oauth("invalid_not_registered", "There is no account for " + form.get("username") + ". Please sign up.");
            if (!str(user, "Password").equals(form.get("password"))) throw oauth("invalid_grant", "The user name or password is incorrect.");
        } else if (grant.equals("refresh_token")) {
            Token old = refreshTokens.get(String.valueOf(form.get("refresh_token")));
            if (old == null) throw oauth("invalid_grant", "The refresh token is invalid or has expired. Please sign in again.");
            user = userById(data, old.userId);
        } else throw oauth("unsupported_grant_type", "The grant type '" + grant + "' is not supported.");
        if (organizationId != 0 && membership(user, organizationId) == null)
            throw oauth("invalid_grant", "You are not a member of organization " + organizationId + ".");
        refreshTokens.remove(String.valueOf(form.get("refresh_token"))); // refresh tokens are used once

        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        accessTokens.put(access, new Token(str(user, "UserId"), organizationId, Instant.now().plusSeconds(TOKEN_SECONDS)));
        refreshTokens.put(refresh, new Token(str(user, "UserId"), organizationId, null));
        JsonObject response = object("access_token", access, "refresh_token", refresh, "token_type", "bearer", "expires_in", TOKEN_SECONDS,
                "organizationId", organizationId, "sid", str(user, "UserId"), "email", str(user, "Email"));
        response.addProperty("given_name", str(user, "FirstName"));
        response.addProperty("family_name", str(user, "LastName"));
        return response;
    }

    // the access token's user and organisation; 401 for a missing, unknown or stale one
    private static Token auth(Request r) {
        String header = r.auth == null ? "" : r.auth.trim();
        Token token = header.regionMatches(true, 0, "Bearer ", 0, 7) ? accessTokens.get(header.substring(7).trim()) : null;
        if (token == null || Instant.now().isAfter(token.expires)) throw fail(401, "Authorization has been denied for this request.");
        return token;
    }

    private static JsonObject version(Request r) {
        int versionCode = r.intParam("versionCode", 0);
        JsonObject policy = data.getAsJsonObject("VersionPolicy");
        boolean required = versionCode < policy.get("MinimumVersionCode").getAsInt();
        boolean recommended = !required && versionCode < policy.get("RecommendedVersionCode").getAsInt();
        return object("IsUpdateRequired", required, "IsUpdateRecommended", recommended,
                "Message", required ? str(policy, "RequiredMessage") : recommended ? str(policy, "RecommendedMessage") : "");
    }

    // a new user; with an organisation's authorization code, also a new member of it
    private static JsonObject register(JsonObject body, boolean addToOrganization) {
        String email = str(body, "Email").trim(), password = str(body, "Password");
        checkEmail(email);
        if (password.length() < 6) throw invalid("model.Password", "The Password must be at least 6 characters long.");
        JsonObject organization = null;
        if (addToOrganization) {
            for (JsonElement org : data.getAsJsonArray("Organizations")) {
                JsonObject o = org.getAsJsonObject();
                if (str(o, "AllowsAuthorizationCode").equals("true") && str(o, "AuthorizationCode").equalsIgnoreCase(str(body, "AuthorizationCode").trim())) organization = o;
            }
            if (organization == null) throw invalid("model.AuthorizationCode", "The authorization code is not valid.");
            if (str(body, "FirstName").trim().isEmpty() || str(body, "LastName").trim().isEmpty())
                throw invalid("model.FirstName", "Please enter your first and last name.");
        }
        if (user(email) != null) throw invalid("", "Email '" + email + "' is already taken.");
        JsonObject user = object("UserId", UUID.randomUUID().toString(), "Email", email, "Password", password,
                "FirstName", str(body, "FirstName").trim(), "LastName", str(body, "LastName").trim());
        user.addProperty("PhoneNumber", str(body, "PhoneNumber").trim());
        data.getAsJsonArray("Users").add(user);
        if (organization != null) {
            String today = Seed.FORMAT.format(LocalDate.now().atStartOfDay()); // the device's time zone
            JsonObject info = object("MembershipType", 1, "MembershipNumber", "M" + nextId, "StartDate", today,
                    "RenewalDate", Seed.FORMAT.format(LocalDate.now().plusYears(1).atStartOfDay()), "LanguageId", 1, "CanUploadMedia", false);
            for (String flag : new String[] {"ShouldDisplayInDirectory", "ShouldReceivePushNotifications", "ShouldReceiveEmailNotifications", "ShouldViewSocialMedia"})
                info.addProperty(flag, true);
            info.addProperty("ShouldReceiveSmsNotifications", false);
            info.add("CategoryIds", new JsonArray());
            info.add("MyEvents", new JsonArray());
            JsonObject member = object("Id", nextId++, "UserId", str(user, "UserId"), "MemberInfo", info, "Favorites", new JsonArray());
            organization.getAsJsonArray("Members").add(member);
        }
        return null;
    }

    private static void checkEmail(String email) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw invalid("model.Email", "The Email field is not a valid e-mail address.");
    }

    private static JsonObject forgotPassword(JsonObject body) {
        String email = str(body, "Email").trim();
        if (user(email) == null) throw fail(400, "There is no account for " + email + ".");
        data.getAsJsonArray("PasswordResets").add(object("Email", email, "DateUTC", Seed.utc(Instant.now())));
        return null;
    }

    // organisation content ------------------------------------------------------------------------

    private static JsonArray organizations(Token token) {
        JsonArray list = new JsonArray();
        for (JsonElement org : data.getAsJsonArray("Organizations"))
            if (membership(userById(data, token.userId), org.getAsJsonObject().get("Id").getAsInt()) != null) list.add(organizationJson(org.getAsJsonObject()));
        return list;
    }

    private static JsonObject organizationJson(JsonObject organization) {
        JsonObject json = organization.deepCopy();
        for (String key : PRIVATE_KEYS) json.remove(key);
        json.addProperty("FeatureJson", organization.get("FeatureJson").toString()); // a string of JSON
        return json;
    }

    // the organisation of the URL, which must be the token's
    private static JsonObject organization(Request r, Token token) {
        int id = r.ids.get(0);
        if (id != token.organizationId) throw fail(403, "This access token is not for organization " + id + ".");
        JsonObject org = organizationById(id);
        if (org == null) throw fail(404, "There is no organization " + id + ".");
        return org;
    }

    private static Object organizationContent(Request r, Token token) {
        JsonObject org = organization(r, token), member = currentMember(token);
        switch (r.route) {
            case "GET api/organizations/#": return organizationJson(org);
            case "GET api/organizations/#/product": {
                JsonObject product = org.getAsJsonObject("Product").deepCopy();
                product.addProperty("FeatureJson", product.get("FeatureJson").toString());
                return product;
            }
            case "GET api/organizations/#/images": return org.get("Images");
            case "GET api/organizations/#/sponsorcategories": return org.get("SponsorCategories");
            case "GET api/organizations/#/departments": return org.get("Departments");
            case "GET api/organizations/#/links": return org.get("Links");
            case "GET api/organizations/#/members": return directory(org);
            case "GET api/organizations/#/newsfeed": return newsFeed(r, org, member);
            case "GET api/organizations/#/events": return events(r, org);
            case "GET api/organizations/#/albums/#": return album(org, member, r.ids.get(1));
            case "GET api/organizations/#/notifications": return notifications(r, org);
            default: throw fail(404, "No HTTP resource was found that matches the request URI '" + BASE + r.path + "'.");
        }
    }

    // the members who show in the directory, by last name
    private static JsonArray directory(JsonObject org) {
        List<JsonObject> members = new ArrayList<>();
        for (JsonElement member : org.getAsJsonArray("Members"))
            if (member.getAsJsonObject().getAsJsonObject("MemberInfo").get("ShouldDisplayInDirectory").getAsBoolean())
                members.add(memberJson(org, member.getAsJsonObject(), false));
        members.sort(Comparator.comparing((JsonObject m) -> str(m, "LastName")).thenComparing(m -> str(m, "FirstName")));
        return array(members);
    }

    // the published news, newest first, a page at a time; social posts only for members who want them
    private static JsonArray newsFeed(Request r, JsonObject org, JsonObject member) {
        int page = Math.max(0, r.intParam("page", 0)), pageSize = Math.max(1, r.intParam("pageSize", 30));
        boolean social = member.getAsJsonObject("MemberInfo").get("ShouldViewSocialMedia").getAsBoolean();
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement news : org.getAsJsonArray("News")) {
            JsonObject item = news.getAsJsonObject();
            if (item.get("IsPublished").getAsBoolean() && !Seed.utc(str(item, "PostDateUTC")).isAfter(Instant.now())
                    && (social || item.get("NewsFeedType").getAsInt() < 2)) items.add(item);
        }
        items.sort(Comparator.comparing((JsonObject n) -> str(n, "PostDateUTC")).thenComparing(n -> n.get("Id").getAsInt()).reversed());
        JsonArray result = new JsonArray();
        for (JsonObject item : items.subList(Math.min(items.size(), page * pageSize), Math.min(items.size(), (page + 1) * pageSize))) {
            if (item.get("NewsFeedType").getAsInt() != 1) {
                result.add(item);
                continue;
            }
            JsonObject event = find(org.getAsJsonArray("Events"), item.get("Id").getAsInt()), json = new JsonObject();
            for (String key : new String[] {"Title", "ShortDescription", "LongDescription", "Photo", "Pdf", "AlbumId", "CategoryIds"})
                if (event.has(key)) json.add(key, event.get(key));
            for (Map.Entry<String, JsonElement> entry : item.entrySet()) json.add(entry.getKey(), entry.getValue());
            JsonObject eventData = new JsonObject();
            for (String key : new String[] {"StartDateUTC", "EndDateUTC", "RSVPLink", "RSVPGuestListLink", "Recurrence", "Location"})
                if (event.has(key)) eventData.add(key, event.get(key));
            eventData.addProperty("LocationText", event.has("Location") ? str(event.getAsJsonObject("Location"), "Name") : "");
            eventData.addProperty("IsMyEvent", contains(member.getAsJsonObject("MemberInfo").getAsJsonArray("MyEvents"), event.get("Id").getAsInt()));
            json.add("EventData", eventData);
            result.add(json);
        }
        return result;
    }

    // the published events with an occurrence between from and to (UTC), by start
    private static JsonArray events(Request r, JsonObject org) {
        Instant from, to;
        try {
            from = Seed.utc(r.query.get("from"));
            to = Seed.utc(r.query.get("to"));
        } catch (RuntimeException e) {
            throw fail(400, "from and to must be UTC dates as yyyy-MM-ddTHH:mm:ss.");
        }
        List<JsonObject> events = new ArrayList<>();
        for (JsonElement e : org.getAsJsonArray("Events")) {
            JsonObject event = e.getAsJsonObject();
            Instant start = Seed.utc(str(event, "StartDateUTC"));
            long length = ChronoUnit.SECONDS.between(start, Seed.utc(str(event, "EndDateUTC")));
            List<Instant> starts = new ArrayList<>();
            if (event.has("Recurrence")) {
                for (JsonElement date : event.getAsJsonObject("Recurrence").getAsJsonArray("RecurrenceDateInfo"))
                    starts.add(Seed.utc(str(date.getAsJsonObject(), "DateUtc")));
            } else starts.add(start);
            boolean inRange = false;
            for (Instant s : starts) inRange |= !s.isAfter(to) && !s.plusSeconds(length).isBefore(from);
            if (inRange && event.get("IsPublished").getAsBoolean()) events.add(event);
        }
        events.sort(Comparator.comparing(e -> str(e, "StartDateUTC")));
        return array(events);
    }

    // a folder (0 = the root) with its child albums, an album with its images, or (-1) the member's favourites
    private static JsonObject album(JsonObject org, JsonObject member, int id) {
        JsonArray albums = org.getAsJsonArray("Albums");
        if (id == -1) {
            List<JsonObject> favorites = new ArrayList<>();
            for (JsonElement imageId : member.getAsJsonArray("Favorites")) favorites.add(image(org, imageId.getAsInt()));
            favorites.sort(Comparator.comparing(a -> str(a, "CreatedOn")));
            JsonObject album = object("Id", -1, "Name", "Favorites", "IsFolder", false, "ImageAssets", array(favorites));
            countMedia(album, album.getAsJsonArray("ImageAssets"));
            return album;
        }
        JsonObject stored = id == 0 ? object("Id", 0, "Name", "Photos", "IsFolder", true) : find(albums, id);
        if (stored == null) throw fail(404, "There is no album " + id + ".");
        JsonObject album = summary(albums, stored);
        if (!album.get("IsFolder").getAsBoolean()) album.add("ImageAssets", stored.get("ImageAssets"));
        else {
            List<JsonObject> children = new ArrayList<>();
            for (JsonElement child : albums) if (child.getAsJsonObject().get("ParentId").getAsInt() == id) children.add(summary(albums, child.getAsJsonObject()));
            children.sort(Comparator.comparing(a -> a.get("Order").getAsInt()));
            album.add("ChildAlbums", array(children));
        }
        return album;
    }

    // an album or folder without its images: counts and a thumbnail (its first image, or its first child's)
    private static JsonObject summary(JsonArray albums, JsonObject stored) {
        JsonObject album = stored.deepCopy();
        album.remove("ImageAssets");
        for (String key : new String[] {"ParentId", "Order"}) if (!album.has(key)) album.addProperty(key, 0);
        JsonArray media = new JsonArray();
        collectMedia(albums, stored, media);
        countMedia(album, media);
        int children = 0;
        for (JsonElement child : albums) if (child.getAsJsonObject().get("ParentId").getAsInt() == stored.get("Id").getAsInt()) children++;
        album.addProperty("ChildAlbumCount", children);
        if (media.size() > 0) album.add("Thumbnail", media.get(0));
        return album;
    }

    private static void collectMedia(JsonArray albums, JsonObject album, JsonArray media) {
        if (album.has("ImageAssets")) media.addAll(album.getAsJsonArray("ImageAssets"));
        for (JsonElement child : albums)
            if (child.getAsJsonObject().get("ParentId").getAsInt() == album.get("Id").getAsInt() && child != album) collectMedia(albums, child.getAsJsonObject(), media);
    }

    private static void countMedia(JsonObject album, JsonArray media) {
        int photos = 0, videos = 0;
        for (JsonElement asset : media) {
            if (asset.getAsJsonObject().get("AssetType").getAsInt() == 2) videos++;
            else photos++;
        }
        album.addProperty("PhotosCount", photos);
        album.addProperty("VideosCount", videos);
    }

    private static JsonObject image(JsonObject org, int imageId) {
        for (JsonElement album : org.getAsJsonArray("Albums")) {
            JsonObject image = album.getAsJsonObject().has("ImageAssets") ? find(album.getAsJsonObject().getAsJsonArray("ImageAssets"), imageId) : null;
            if (image != null) return image;
        }
        throw fail(404, "There is no image " + imageId + ".");
    }

    // the latest notifications sent (and those scheduled, if asked), newest first
    private static JsonArray notifications(Request r, JsonObject org) {
        int count = r.intParam("count", 10);
        boolean scheduled = "true".equalsIgnoreCase(r.query.get("includeScheduled"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement n : org.getAsJsonArray("Notifications"))
            if (scheduled || !Seed.utc(str(n.getAsJsonObject(), "ScheduledDateTimeUTC")).isAfter(Instant.now())) list.add(n.getAsJsonObject());
        list.sort(Comparator.comparing((JsonObject n) -> str(n, "ScheduledDateTimeUTC")).reversed());
        return array(list.subList(0, Math.min(Math.max(count, 0), list.size())));
    }

    // uploads ---------------------------------------------------------------------------------------

    // stores the bytes PUT to blobs/{owner}/{file}; answers where GET serves them
    private static JsonObject upload(Request r) {
        auth(r);
        try {
            if (ImageIO.read(new ByteArrayInputStream(r.body)) == null) throw fail(400, "The upload is not an image.");
        } catch (IOException e) {
            throw fail(400, "The upload is not a readable image.");
        }
        blobs.put(r.path, new Blob(r.contentType == null ? "application/octet-stream" : r.contentType, r.body));
        return object("Url", BASE + r.path);
    }

    // an uploaded image added to an album by a member who may upload
    private static JsonObject addMedia(Request r, Token token) {
        JsonObject org = organization(r, token), member = currentMember(token), album = find(org.getAsJsonArray("Albums"), r.ids.get(1));
        if (album == null || album.get("IsFolder").getAsBoolean()) throw fail(404, "There is no album " + r.ids.get(1) + ".");
        if (!member.getAsJsonObject("MemberInfo").get("CanUploadMedia").getAsBoolean()) throw fail(403, "You may not upload photos or videos.");
        JsonObject asset = newAsset(r.json(), token, org.get("Id").getAsInt());
        album.getAsJsonArray("ImageAssets").add(asset);
        return asset;
    }

    private static JsonObject newAsset(JsonObject body, Token token, int organizationId) {
        String url = str(body, "Url");
        if (!url.startsWith("http")) throw invalid("model.Url", "The Url field is required.");
        int id = nextId++, type = body.has("AssetType") ? body.get("AssetType").getAsInt() : 1;
        JsonArray images = new JsonArray();
        images.add(Seed.rendition(id * 10 + 1, "original", url, body.has("Width") ? body.get("Width").getAsInt() : 0, body.has("Height") ? body.get("Height").getAsInt() : 0));
        return Seed.asset(id, type, organizationId, images, url, userById(data, token.userId), Seed.utc(Instant.now()));
    }

    // the member ------------------------------------------------------------------------------------

    private static Object me(Request r, Token token) {
        JsonObject user = userById(data, token.userId), member = currentMember(token), info = member.getAsJsonObject("MemberInfo");
        JsonObject org = organizationById(token.organizationId), body = r.json();
        switch (r.route) {
            case "GET api/members/me": return memberJson(org, member, true);
            case "PUT api/members/me": {
                String email = str(body, "Email").trim();
                checkEmail(email);
                JsonObject owner = user(email);
                if (owner != null && owner != user) throw invalid("model.Email", "Email '" + email + "' is already taken.");
                for (String key : new String[] {"FirstName", "LastName", "Email", "PhoneNumber"}) user.addProperty(key, str(body, key).trim());
                return null;
            }
            case "PUT api/members/me/professionalinfo": {
                JsonObject professional = user.has("ProfessionalInfo") ? user.getAsJsonObject("ProfessionalInfo") : new JsonObject();
                for (String key : new String[] {"Title", "CompanyName", "CompanyPhone", "CompanyWebSiteUrl"}) professional.addProperty(key, str(body, key));
                professional.add("IndustryIds", knownIds(body.getAsJsonArray("IndustryIds"), data.getAsJsonArray("Industries"), "industry"));
                user.add("ProfessionalInfo", professional);
                return null;
            }
            case "POST api/members/me/photo": {
                JsonObject photo = newAsset(body, token, 0);
                user.add("Photo", photo);
                return photo;
            }
            case "PUT api/members/me/settings": {
                for (String flag : new String[] {"ShouldDisplayInDirectory", "ShouldReceivePushNotifications", "ShouldReceiveEmailNotifications",
                        "ShouldReceiveSmsNotifications", "ShouldViewSocialMedia"})
                    info.addProperty(flag, body.has(flag) && body.get(flag).getAsBoolean());
                info.add("CategoryIds", knownIds(body.getAsJsonArray("CategoryIds"), org.getAsJsonArray("CategoryItems"), "category"));
                return null;
            }
            case "POST api/members/me/favorites/#": case "DELETE api/members/me/favorites/#":
                image(org, r.ids.get(0));
                return toggle(member.getAsJsonArray("Favorites"), r.ids.get(0), r.method.equals("POST"));
            case "POST api/members/me/events/#": case "DELETE api/members/me/events/#":
                if (find(org.getAsJsonArray("Events"), r.ids.get(0)) == null) throw fail(404, "There is no event " + r.ids.get(0) + ".");
                return toggle(info.getAsJsonArray("MyEvents"), r.ids.get(0), r.method.equals("POST"));
            default: throw fail(404, "No HTTP resource was found that matches the request URI '" + BASE + r.path + "'.");
        }
    }

    // the member as the app reads it: the user's profile, and with info, the membership (categories, events, settings)
    private static JsonObject memberJson(JsonObject org, JsonObject member, boolean withInfo) {
        JsonObject user = userById(data, str(member, "UserId")), json = object("Id", member.get("Id"));
        for (String key : new String[] {"UserId", "FirstName", "LastName", "Email", "PhoneNumber", "Photo", "ProfessionalInfo"})
            if (user.has(key)) json.add(key, user.get(key).deepCopy());
        if (!withInfo) return json;
        JsonObject info = member.getAsJsonObject("MemberInfo").deepCopy();
        JsonArray categories = new JsonArray();
        for (JsonElement category : org.getAsJsonArray("CategoryItems"))
            if (contains(info.getAsJsonArray("CategoryIds"), category.getAsJsonObject().get("Id").getAsInt())) categories.add(category);
        info.remove("CategoryIds");
        info.add("CategoryItems", categories);
        info.add("Id", member.get("Id"));
        info.add("OrganizationId", org.get("Id"));
        info.add("OrganizationName", org.get("Name"));
        json.add("MemberInfo", info);
        return json;
    }

    private static JsonObject registerPushToken(Token token, JsonObject body) {
        String pushToken = str(body, "Token");
        if (pushToken.isEmpty()) throw invalid("model.Token", "The Token field is required.");
        JsonArray registrations = data.getAsJsonArray("PushRegistrations");
        for (int i = registrations.size() - 1; i >= 0; i--)
            if (str(registrations.get(i).getAsJsonObject(), "Token").equals(pushToken)) registrations.remove(i);
        registrations.add(object("UserId", token.userId, "OrganizationId", token.organizationId, "Token", pushToken, "Platform", str(body, "Platform")));
        return null;
    }

    private static JsonObject logStatistic(Token token, JsonObject body) {
        if (!body.has("ActionType")) throw invalid("model.ActionType", "The ActionType field is required.");
        JsonObject member = membership(userById(data, token.userId), token.organizationId);
        JsonObject entry = object("UserId", token.userId, "MemberId", member == null ? 0 : member.get("Id").getAsInt(),
                "OrganizationId", token.organizationId, "ActionType", body.get("ActionType").getAsInt());
        if (body.has("Id")) entry.add("Id", body.get("Id"));
        entry.add("CustomData", body.has("CustomData") ? body.get("CustomData") : new JsonObject());
        entry.addProperty("DateUTC", Seed.utc(Instant.now()));
        data.getAsJsonArray("Statistics").add(entry);
        return null;
    }

    // lookups ---------------------------------------------------------------------------------------

    static JsonObject userById(JsonObject data, String userId) {
        for (JsonElement user : data.getAsJsonArray("Users"))
            if (str(user.getAsJsonObject(), "UserId").equals(userId)) return user.getAsJsonObject();
        return null;
    }

    private static JsonObject membership(JsonObject user, int organizationId) {
        JsonObject org = organizationById(organizationId);
        if (org == null) return null;
        for (JsonElement member : org.getAsJsonArray("Members"))
            if (str(member.getAsJsonObject(), "UserId").equals(str(user, "UserId"))) return member.getAsJsonObject();
        return null;
    }

    // the token's membership; 403 while no organisation is chosen
    private static JsonObject currentMember(Token token) {
        JsonObject member = membership(userById(data, token.userId), token.organizationId);
        if (member == null) throw fail(403, "Choose an organization first.");
        return member;
    }

    private static JsonObject organizationById(int id) {
        return find(data.getAsJsonArray("Organizations"), id);
    }

    private static JsonObject firstOrganization() {
        return data.getAsJsonArray("Organizations").get(0).getAsJsonObject();
    }

    private static JsonObject find(JsonArray list, int id) {
        for (JsonElement item : list) if (item.getAsJsonObject().get("Id").getAsInt() == id) return item.getAsJsonObject();
        return null;
    }

    private static boolean contains(JsonArray ids, int id) {
        for (JsonElement item : ids) if (item.getAsInt() == id) return true;
        return false;
    }

    // adds or removes the id (once)
    private static JsonObject toggle(JsonArray ids, int id, boolean add) {
        for (int i = ids.size() - 1; i >= 0; i--) if (ids.get(i).getAsInt() == id) ids.remove(i);
        if (add) ids.add(id);
        return null;
    }

    // the ids (nulls left out), each of which must be one of the items'
    private static JsonArray knownIds(JsonArray ids, JsonArray items, String what) {
        JsonArray known = new JsonArray();
        if (ids == null) return known;
        for (JsonElement id : ids) {
            if (id.isJsonNull()) continue;
            if (find(items, id.getAsInt()) == null) throw invalid("model.Ids", "There is no " + what + " " + id + ".");
            if (!contains(known, id.getAsInt())) known.add(id.getAsInt());
        }
        return known;
    }

    // JSON ------------------------------------------------------------------------------------------

    static String str(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    // an object from name, value pairs
    private static JsonObject object(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof JsonElement) object.add((String) pairs[i], (JsonElement) value);
            else if (value instanceof Number) object.addProperty((String) pairs[i], (Number) value);
            else if (value instanceof Boolean) object.addProperty((String) pairs[i], (Boolean) value);
            else object.addProperty((String) pairs[i], (String) value);
        }
        return object;
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) array.add(item);
        return array;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static JsonObject message(String message) {
        return object("Message", message);
    }

    private static Fail fail(int status, String message) {
        return new Fail(status, message(message));
    }

    // 400 as ASP.NET Web API reports invalid input: {Message, ModelState: {field: [message]}}
    private static Fail invalid(String field, String message) {
        JsonObject modelState = new JsonObject(), body = message("The request is invalid.");
        JsonArray messages = new JsonArray();
        messages.add(message);
        modelState.add(field, messages);
        body.add("ModelState", modelState);
        return new Fail(400, body);
    }

    private static Fail oauth(String error, String description) {
        return new Fail(400, object("error", error, "error_description", description));
    }
}
