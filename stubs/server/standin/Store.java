package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * What the stand-in server knows: the reference data of stubs/server/data/*.json (catalogue,
 * societies, texts...; each file's top-level keys; the rows under "tables" seed the tables), and the tables that the app's calls fill in
 * (customers, orders, payments, subscriptions, feedback, notifications...), kept in memory.
 */
public class Store {

    public final JSONObject data = new JSONObject();
    private final Map<String, JSONArray> tables = new HashMap<>();
    private final Map<String, Integer> ids = new HashMap<>();

    public static File dataDir() {
        return new File(System.getProperty("standin.data", "stubs/server/data"));
    }

    public static Store load() throws IOException, JSONException {
        Store store = new Store();
        File[] files = dataDir().listFiles((dir, name) -> name.endsWith(".json"));
        if (files == null) {
            throw new IOException("no data in " + dataDir().getAbsolutePath());
        }
        for (File file : files) {
            JSONObject part = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (Iterator<String> it = part.keys(); it.hasNext(); ) {
                String key = it.next();
                if (key.equals("tables") && store.data.has("tables")) {
                    JSONObject tables = store.data.getJSONObject("tables");
                    for (Iterator<String> t = part.getJSONObject(key).keys(); t.hasNext(); ) {
                        String table = t.next();
                        tables.put(table, part.getJSONObject(key).get(table));
                    }
                } else {
                    store.data.put(key, part.get(key));
                }
            }
        }
        // Tables that start with rows from the data files (e.g. known customers).
        JSONObject seed = store.data.optJSONObject("tables");
        if (seed != null) {
            for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
                String key = it.next();
                store.tables.put(key, new JSONArray(seed.getJSONArray(key).toString()));
            }
        }
        return store;
    }

    /** A table of rows; created empty on first use. */
    public JSONArray table(String name) {
        return tables.computeIfAbsent(name, k -> new JSONArray());
    }

    /** A new id for a row of the table: 1001, 1002, ... or the next above the seeded rows. */
    public String nextId(String name) {
        int next = ids.getOrDefault(name, 1000) + 1;
        for (JSONObject row : rows(name)) {
            next = Math.max(next, row.optInt("Id", 0) + 1);
        }
        ids.put(name, next);
        return String.valueOf(next);
    }

    public JSONObject add(String name, JSONObject row) {
        table(name).put(row);
        return row;
    }

    public List<JSONObject> rows(String name) {
        return Json.list(table(name));
    }

    /** The rows whose key holds the value (compared as text). */
    public List<JSONObject> where(String name, String key, String value) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject row : rows(name)) {
            if (value != null && value.equals(row.optString(key))) {
                list.add(row);
            }
        }
        return list;
    }

    /** The first row whose key holds the value, or null. */
    public JSONObject find(String name, String key, String value) {
        List<JSONObject> list = where(name, key, value);
        return list.isEmpty() ? null : list.get(0);
    }

    public void remove(String name, JSONObject row) {
        JSONArray table = table(name);
        for (int i = 0; i < table.length(); i++) {
            if (table.opt(i) == row) {
                table.remove(i);
                return;
            }
        }
    }

    /** The customer with this id, or null. */
    public JSONObject customer(String id) {
        return find("customers", "Id", id);
    }

    /** A list of the reference data (an array under that key in a data file). */
    public List<JSONObject> list(String key) {
        return Json.list(data.optJSONArray(key));
    }
}
