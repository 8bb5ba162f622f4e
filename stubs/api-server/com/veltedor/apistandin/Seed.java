// Stands in for MyApp's API server, which can't be had here.
// Reads the seed data (stubs/api-server/data.json) into the stand-in's state: "{base}" becomes the server's URL,
// "{today+N HH:mm}" a UTC date N days from the day it is read, {"Image":name,...} a full ImageAsset with
// generated PNG renditions, and weekly or daily events get their occurrences.
package com.veltedor.apistandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

final class Seed {
    static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(base|today)([+-]\\d+)?(?: (\\d\\d:\\d\\d))?}");
    private static final Map<String, byte[]> pngs = new ConcurrentHashMap<>(); // generated once per JVM

    private final String base;
    private final LocalDate today = LocalDate.now(ZoneOffset.UTC);
    private final Map<String, ApiServer.Blob> blobs;
    private JsonObject data;

    private Seed(String base, Map<String, ApiServer.Blob> blobs) {
        this.base = base;
        this.blobs = blobs;
    }

    // the state read from the data file; the seeded images' PNGs go into blobs
    static JsonObject load(Path file, String base, Map<String, ApiServer.Blob> blobs) {
        try {
            Seed seed = new Seed(base, blobs);
            seed.data = seed.resolve(JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8))).getAsJsonObject();
            for (JsonElement user : seed.data.getAsJsonArray("Users")) seed.expandImages(user, 0);
            for (JsonElement org : seed.data.getAsJsonArray("Organizations")) {
                seed.expandImages(org, org.getAsJsonObject().get("Id").getAsInt());
                for (JsonElement event : org.getAsJsonObject().getAsJsonArray("Events")) seed.placeEvent(org.getAsJsonObject(), event.getAsJsonObject());
            }
            for (String recorded : new String[] {"Statistics", "PushRegistrations", "PasswordResets"}) seed.data.add(recorded, new JsonArray());
            return seed.data;
        } catch (IOException e) {
            throw new UncheckedIOException("can't read the stand-in's data " + file.toAbsolutePath(), e);
        }
    }

    // dates -----------------------------------------------------------------------------------------

    static String utc(Instant instant) {
        return FORMAT.format(LocalDateTime.ofInstant(instant, ZoneOffset.UTC));
    }

    static Instant utc(String text) {
        return LocalDateTime.parse(text, FORMAT).toInstant(ZoneOffset.UTC);
    }

    private JsonElement resolve(JsonElement element) {
        if (element.isJsonArray()) {
            JsonArray array = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) array.add(resolve(item));
            return array;
        }
        if (element.isJsonObject()) {
            JsonObject object = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) object.add(entry.getKey(), resolve(entry.getValue()));
            return object;
        }
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) return element;
        Matcher m = PLACEHOLDER.matcher(element.getAsString());
        StringBuffer text = new StringBuffer();
        while (m.find()) {
            String value = m.group(1).equals("base") ? base : FORMAT.format(today.plusDays(m.group(2) == null ? 0 : Integer.parseInt(m.group(2)))
                    .atTime(m.group(3) == null ? LocalTime.MIDNIGHT : LocalTime.parse(m.group(3))));
            m.appendReplacement(text, Matcher.quoteReplacement(value));
        }
        m.appendTail(text);
        return new JsonPrimitive(text.toString());
    }

    // images ----------------------------------------------------------------------------------------

    // replaces each {"Image":name, "Width", "Height", ...} below element by the ImageAsset it stands for
    private void expandImages(JsonElement element, int organizationId) {
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                if (isImage(array.get(i))) array.set(i, image(array.get(i).getAsJsonObject(), organizationId));
                else expandImages(array.get(i), organizationId);
            }
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                if (isImage(entry.getValue())) entry.setValue(image(entry.getValue().getAsJsonObject(), organizationId));
                else expandImages(entry.getValue(), organizationId);
            }
        }
    }

    private static boolean isImage(JsonElement element) {
        return element.isJsonObject() && element.getAsJsonObject().has("Image");
    }

    private JsonObject image(JsonObject shorthand, int organizationId) {
        String name = shorthand.get("Image").getAsString();
        int id = shorthand.get("Id").getAsInt(), width = shorthand.get("Width").getAsInt(), height = shorthand.get("Height").getAsInt();
        int thumbWidth = Math.min(200, width), thumbHeight = height * thumbWidth / width;
        JsonArray renditions = new JsonArray();
        renditions.add(seeded(id * 10 + 1, name, "images/" + name + ".png", width, height));
        renditions.add(seeded(id * 10 + 2, "thumbnail", "images/" + name + "-thumb.png", thumbWidth, thumbHeight));
        JsonObject asset = asset(id, shorthand.has("AssetType") ? shorthand.get("AssetType").getAsInt() : 1, organizationId,
                renditions, base + "images/" + name + "-thumb.png", ApiServer.userById(data, shorthand.has("UserId") ? shorthand.get("UserId").getAsString() : ""),
                shorthand.has("CreatedOn") ? shorthand.get("CreatedOn").getAsString() : "");
        for (String key : new String[] {"MediaURL", "Caption"}) if (shorthand.has(key)) asset.add(key, shorthand.get(key));
        return asset;
    }

    private JsonObject seeded(int id, String name, String path, int width, int height) {
        blobs.put(path, new ApiServer.Blob("image/png", png(path, width, height)));
        return rendition(id, name, base + path, width, height);
    }

    static JsonObject rendition(int id, String name, String uri, int width, int height) {
        JsonObject item = new JsonObject();
        item.addProperty("Id", id);
        item.addProperty("Name", name);
        item.addProperty("Uri", uri);
        item.addProperty("Width", width);
        item.addProperty("Height", height);
        return item;
    }

    // an ImageAsset as the app reads it (Images are its renditions)
    static JsonObject asset(int id, int assetType, int organizationId, JsonArray images, String thumbnailUrl, JsonObject user, String createdOn) {
        JsonObject asset = new JsonObject();
        asset.addProperty("Id", id);
        asset.addProperty("AssetType", assetType);
        asset.addProperty("OrganizationId", organizationId);
        asset.addProperty("ThumbnailURL", thumbnailUrl);
        asset.addProperty("MediaURL", "");
        asset.add("Images", images);
        if (user != null) {
            JsonObject by = new JsonObject();
            for (String key : new String[] {"FirstName", "LastName"}) by.add(key, user.get(key));
            by.add("Id", user.get("UserId"));
            asset.add("User", by);
        }
        asset.addProperty("CreatedOn", createdOn);
        asset.addProperty("Caption", "");
        return asset;
    }

    // a PNG of the given size: two diagonal bands in a colour picked from the name
    static byte[] png(String name, int width, int height) {
        return pngs.computeIfAbsent(name + "@" + width + "x" + height, key -> {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            int light = java.awt.Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.9f), dark = light & 0x7f7f7f;
            int[] pixels = new int[width * height];
            for (int i = 0; i < pixels.length; i++) pixels[i] = ((i % width + i / width) / 40) % 2 == 0 ? light : dark;
            image.setRGB(0, 0, width, height, pixels, 0, width);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        });
    }

    // events ----------------------------------------------------------------------------------------

    // gives the event its Location (from LocationId) and, if it recurs, each occurrence's date
    private void placeEvent(JsonObject organization, JsonObject event) {
        if (event.has("LocationId")) {
            int locationId = event.remove("LocationId").getAsInt();
            for (JsonElement location : organization.getAsJsonArray("Locations"))
                if (location.getAsJsonObject().get("Id").getAsInt() == locationId) event.add("Location", location.deepCopy());
        }
        JsonObject recurrence = event.getAsJsonObject("Recurrence");
        if (recurrence == null) return;
        LocalDateTime start = LocalDateTime.parse(event.get("StartDateUTC").getAsString(), FORMAT);
        LocalDateTime until = LocalDateTime.parse(recurrence.get("EndDateUTC").getAsString(), FORMAT);
        int type = recurrence.get("RecurrenceType").getAsInt(), interval = Math.max(1, recurrence.get("Interval").getAsInt());
        int mask = recurrence.has("DaysOfWeekMask") ? recurrence.get("DaysOfWeekMask").getAsInt() : 1 << (start.getDayOfWeek().getValue() % 7);
        LocalDate weekStart = start.toLocalDate().minusDays(start.getDayOfWeek().getValue() % 7); // the Sunday of the first week
        JsonArray dates = new JsonArray();
        for (LocalDateTime day = start; !day.isAfter(until); day = day.plusDays(1)) {
            long days = Duration.between(start.toLocalDate().atStartOfDay(), day.toLocalDate().atStartOfDay()).toDays();
            long weeks = Duration.between(weekStart.atStartOfDay(), day.toLocalDate().atStartOfDay()).toDays() / 7;
            boolean occurs = type == 0 ? days % interval == 0
                    : type == 1 && weeks % interval == 0 && (mask & 1 << (day.getDayOfWeek().getValue() % 7)) != 0;
            if (!occurs) continue;
            JsonObject date = new JsonObject();
            date.addProperty("DateUtc", FORMAT.format(day));
            dates.add(date);
        }
        recurrence.addProperty("StartDateUTC", event.get("StartDateUTC").getAsString());
        recurrence.addProperty("DaysOfWeekMask", type == 1 ? mask : 0);
        recurrence.add("RecurrenceDateInfo", dates);
    }
}
