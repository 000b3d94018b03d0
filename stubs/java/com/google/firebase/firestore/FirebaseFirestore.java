// Stand-in for FirebaseFirestore (Firebase is not served here): one shared in-process document
// store; listener snapshots are posted to the main thread, as the real SDK delivers them.
//
// Seed file (loadSeed): a JSON object {"collectionPath": {"docId": {"field": value, ...}}}.
// A collection path may name a sub-collection, e.g. "users/7/trips". Values: strings, booleans,
// null, arrays (List), objects (Map); numbers without '.', 'e' or 'E' become Long, others Double.
// Special one-key objects: {"$geo": [lat, lng]} GeoPoint; {"$date": "2019-06-01T18:00:00Z"} Date
// (ISO-8601 with Z or an offset like +03:00); {"$ref": "places/p1"} DocumentReference.
// The system property firestore.seed names a seed file loaded when the store is first used.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    /** Document fields by document path ("news/n1", "users/7/trips/t1"). */
    private final Map<String, Map<String, Object>> documents = new HashMap<>();
    private final List<Watch> watches = new ArrayList<>();
    private FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
            String seed = System.getProperty("firestore.seed");
            if (seed != null) {
                try {
                    loadSeed(new File(seed));
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot read firestore.seed " + seed, e);
                }
            }
        }
        return instance;
    }

    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        this.settings = settings;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public static void loadSeed(File seedFile) throws IOException {
        try (InputStream in = new FileInputStream(seedFile)) {
            loadSeed(in);
        }
    }

    /**
     * Replaces everything the shared store holds with the seed's documents. Meant to run once at
     * start: listeners registered before are dropped.
     */
    @SuppressWarnings("unchecked")
    public static void loadSeed(InputStream in) {
        FirebaseFirestore store = getInstance();
        JsonObject root = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        synchronized (store) {
            for (Watch watch : store.watches) {
                watch.active = false;
            }
            store.watches.clear();
            store.documents.clear();
            for (Map.Entry<String, JsonElement> collection : root.entrySet()) {
                for (Map.Entry<String, JsonElement> document : collection.getValue().getAsJsonObject().entrySet()) {
                    store.documents.put(collection.getKey() + "/" + document.getKey(),
                            (Map<String, Object>) store.seedValue(document.getValue()));
                }
            }
        }
    }

    private Object seedValue(JsonElement element) {
        if (element.isJsonNull()) {
            return null;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(seedValue(item));
            }
            return list;
        }
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            if (object.has("$geo")) {
                JsonArray point = object.getAsJsonArray("$geo");
                return new GeoPoint(point.get(0).getAsDouble(), point.get(1).getAsDouble());
            }
            if (object.has("$date")) {
                try {
                    return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(object.get("$date").getAsString());
                } catch (ParseException e) {
                    throw new IllegalArgumentException("Bad $date in seed: " + object, e);
                }
            }
            if (object.has("$ref")) {
                return new DocumentReference(this, object.get("$ref").getAsString());
            }
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                map.put(entry.getKey(), seedValue(entry.getValue()));
            }
            return map;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isString()) {
            return primitive.getAsString();
        }
        String number = primitive.getAsString();
        if (number.contains(".") || number.contains("e") || number.contains("E")) {
            return primitive.getAsDouble();
        }
        return primitive.getAsLong();
    }

    /** The stored fields (not to be changed by the caller), or null when there is no document. */
    synchronized Map<String, Object> read(String documentPath) {
        return documents.get(documentPath);
    }

    /** The documents directly inside the collection, in no particular order. */
    synchronized List<QueryDocumentSnapshot> documentsIn(String collectionPath) {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        String prefix = collectionPath + "/";
        for (Map.Entry<String, Map<String, Object>> entry : documents.entrySet()) {
            String path = entry.getKey();
            if (path.startsWith(prefix) && path.indexOf('/', prefix.length()) < 0) {
                result.add(new QueryDocumentSnapshot(new DocumentReference(this, path), entry.getValue()));
            }
        }
        return result;
    }

    /** Stores the fields (null deletes the document), then lets every listener see the change. */
    synchronized void write(String documentPath, Map<String, Object> fields) {
        if (fields == null) {
            documents.remove(documentPath);
        } else {
            documents.put(documentPath, fields);
        }
        for (Watch watch : new ArrayList<>(watches)) {
            watch.refresh();
        }
    }

    synchronized ListenerRegistration watch(Watch watch) {
        watches.add(watch);
        watch.refresh();
        return watch;
    }

    /** One snapshot listener: refresh() compares the store with what it last delivered. */
    abstract static class Watch implements ListenerRegistration {
        private final FirebaseFirestore store;
        volatile boolean active = true;

        Watch(FirebaseFirestore store) {
            this.store = store;
        }

        abstract void refresh();

        final <T> void deliver(final EventListener<T> listener, final T value) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (active) {
                        listener.onEvent(value, null);
                    }
                }
            });
        }

        @Override
        public void remove() {
            synchronized (store) {
                active = false;
                store.watches.remove(this);
            }
        }
    }
}
