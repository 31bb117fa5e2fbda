// Stand-in for the company server: its data store. Tables and columns carry the names the app's
// entities declare (@DatabaseTable / @DatabaseField columnName); the rows are seeded from
// stubs/server/seed.json, and tables.json next to it names each table's id column and, for the
// per-object bodies the app reads with Gson, the keys that differ from the column names.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

final class Store {

    /** A stored file: the name it is served under and its bytes. */
    static final class Content {
        final String name;
        final byte[] bytes;

        Content(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    private final Map<String, String> ids = new HashMap<>();
    private final Map<String, JsonObject> keys = new HashMap<>();
    final Map<String, Content> files = new ConcurrentHashMap<>();
    private int revision;

    Store(Path seed) throws IOException {
        for (Map.Entry<String, JsonElement> e : read(seed).entrySet()) {
            if (!e.getValue().isJsonArray()) {
                continue;
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement row : e.getValue().getAsJsonArray()) {
                rows.add(row.getAsJsonObject());
            }
            tables.put(e.getKey(), rows);
        }
        JsonObject meta = read(seed.resolveSibling("tables.json"));
        for (Map.Entry<String, JsonElement> e : meta.getAsJsonObject("ids").entrySet()) {
            ids.put(e.getKey(), e.getValue().getAsString());
        }
        for (Map.Entry<String, JsonElement> e : meta.getAsJsonObject("keys").entrySet()) {
            keys.put(e.getKey(), e.getValue().getAsJsonObject());
        }
        for (JsonObject f : rows("Files")) {
            files.put(str(f, "FileID"), generate(str(f, "FileName"), str(f, "Text")));
        }
    }

    private static JsonObject read(Path path) throws IOException {
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    synchronized int revision() {
        return revision;
    }

    /** Copies of all rows of a table (none for an unknown table). */
    synchronized List<JsonObject> rows(String table) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : tables.getOrDefault(table, new ArrayList<>())) {
            out.add(row.deepCopy());
        }
        return out;
    }

    /** Copies of the rows a company sees: those without a CompanyID or with its own. */
    synchronized List<JsonObject> rows(String table, long company) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows(table)) {
            JsonElement owner = row.get("CompanyID");
            if (owner == null || owner.isJsonNull() || owner.getAsLong() == company) {
                out.add(row);
            }
        }
        return out;
    }

    synchronized JsonObject find(String table, String column, String value) {
        for (JsonObject row : tables.getOrDefault(table, new ArrayList<>())) {
            if (value != null && value.equals(str(row, column))) {
                return row.deepCopy();
            }
        }
        return null;
    }

    String idColumn(String table) {
        return ids.get(table);
    }

    /**
     * Keeps the tables of an uploaded ModuleDto: rows replace the stored row with the same id, or
     * are added. Rows of the uploader's company without an owner are given it; the server has now
     * seen them, so they are no longer new; paths of files on the phone are not kept.
     */
    synchronized int merge(JsonObject moduleDto, long company) {
        int count = 0;
        for (Map.Entry<String, JsonElement> e : moduleDto.entrySet()) {
            if (!e.getValue().isJsonArray()) {
                continue;
            }
            List<JsonObject> stored = tables.computeIfAbsent(e.getKey(), k -> new ArrayList<>());
            String idColumn = ids.get(e.getKey());
            for (JsonElement element : e.getValue().getAsJsonArray()) {
                JsonObject row = element.getAsJsonObject();
                JsonElement owner = row.get("CompanyID");
                if (owner != null && (owner.isJsonNull() || owner.getAsLong() == 0)) {
                    row.addProperty("CompanyID", company);
                }
                if (row.has("ModifiedDateTime") && row.get("ModifiedDateTime").isJsonNull()) {
                    row.addProperty("ModifiedDateTime", now());
                }
                if (row.has("IsNew")) {
                    row.addProperty("IsNew", false);
                }
                row.keySet().removeIf(column -> column.matches("Local.*Path"));
                int at = -1;
                for (int i = 0; i < stored.size() && at < 0; i++) {
                    boolean same = idColumn == null ? stored.get(i).equals(row)
                            : String.valueOf(str(row, idColumn)).equals(str(stored.get(i), idColumn));
                    at = same ? i : -1;
                }
                if (at >= 0) {
                    stored.set(at, row);
                } else {
                    stored.add(row);
                }
                count++;
            }
        }
        revision++;
        return count;
    }

    /** Sets one column on the rows whose id is listed; answers how many rows it changed. */
    synchronized int set(String table, Collection<String> rowIds, String column, JsonElement value) {
        int count = 0;
        for (JsonObject row : tables.getOrDefault(table, new ArrayList<>())) {
            if (rowIds.contains(str(row, ids.get(table)))) {
                row.add(column, value);
                count++;
            }
        }
        revision++;
        return count;
    }

    /** A row with its keys renamed where the app's Gson reads another key than the column name. */
    JsonObject toApp(String table, JsonObject row) {
        JsonObject renames = keys.get(table);
        if (renames == null) {
            return row;
        }
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : row.entrySet()) {
            out.add(renames.has(e.getKey()) ? renames.get(e.getKey()).getAsString() : e.getKey(), e.getValue());
        }
        return out;
    }

    /**
     * Builds a per-object body. spec[0] is "Key=Table" of the object itself; each further entry is
     * "Key=Table", optionally ":Column>IdColumn" when the table links to an id under another name,
     * and "+Column" for a foreign key whose rows later entries link to. A row belongs to the body
     * when one of its columns holds an id already collected (the object's own, then the ids of the
     * rows added before it). questionIds, when given, limits the Question rows.
     */
    synchronized JsonObject dto(String[] spec, String id, long company, Set<String> questionIds) {
        JsonObject out = new JsonObject();
        Map<String, Set<String>> known = new HashMap<>();
        for (int i = 0; i < spec.length; i++) {
            String[] part = spec[i].split("[=:>+]");
            String table = part[1];
            String alias = spec[i].contains(":") ? part[2] : null;
            String aliasOf = alias != null ? part[3] : null;
            String collect = spec[i].contains("+") ? part[part.length - 1] : null;
            JsonArray rows = new JsonArray();
            for (JsonObject row : rows(table, company)) {
                boolean in = i == 0 ? id.equals(str(row, ids.get(table))) : false;
                for (Map.Entry<String, JsonElement> e : row.entrySet()) {
                    String column = e.getKey().equalsIgnoreCase(alias) ? aliasOf : e.getKey();
                    Set<String> values = known.get(column.toUpperCase(Locale.ROOT));
                    in |= i > 0 && values != null && values.contains(text(e.getValue()));
                }
                if (in && questionIds != null && table.equals("Question")) {
                    in = questionIds.contains(str(row, "QuestionID"));
                }
                if (in) {
                    for (String column : new String[]{ids.get(table), collect}) {
                        if (column != null && str(row, column) != null) {
                            known.computeIfAbsent(column.toUpperCase(Locale.ROOT), k -> new HashSet<>()).add(str(row, column));
                        }
                    }
                    rows.add(toApp(table, row));
                }
            }
            if (i == 0 && rows.size() == 0) {
                return null;
            }
            if (i == 0) {
                out.add(part[0], rows.get(0));
            } else if (rows.size() > 0) {
                out.add(part[0], rows);
            }
        }
        return out;
    }

    /** The value under a key, matched without regard to case; null when absent or JSON null. */
    static JsonElement get(JsonObject o, String key) {
        if (o == null) {
            return null;
        }
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getKey().equalsIgnoreCase(key) && !e.getValue().isJsonNull()) {
                return e.getValue();
            }
        }
        return null;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = key == null ? null : get(o, key);
        return e == null ? null : text(e);
    }

    static String text(JsonElement e) {
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonElement value(String s) {
        return s == null ? JsonNull.INSTANCE : new JsonPrimitive(s);
    }

    /** The current time in the ISO form the app parses, in UTC. */
    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /** The contents of a seeded file, made from its name's extension and a line of text. */
    static Content generate(String name, String text) throws IOException {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        if (ext.equals("pdf")) {
            return new Content(name, pdf(text));
        }
        if (ext.equals("png")) {
            BufferedImage image = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(0xF4F1E8));
            g.fillRect(0, 0, 320, 200);
            g.setColor(new Color(Math.abs(text.hashCode()) & 0x7F7F7F));
            for (int i = 0; i < text.length(); i++) {
                g.fillRect(20 + (i % 8) * 36, 30 + (i / 8) * 40, 28, 28);
            }
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return new Content(name, out.toByteArray());
        }
        return new Content(name, text.getBytes(StandardCharsets.UTF_8));
    }

    /** A one-page PDF showing the text, with a correct cross-reference table. */
    private static byte[] pdf(String text) {
        String escaped = text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String stream = "BT /F1 18 Tf 72 720 Td (" + escaped + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1)
                .append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
