// Stand-in for Firebase Realtime Database (firebase-database is not served here): one in-process JSON tree.
// setValue stores the value converted to JSON; every listener whose location changed is called on the
// main looper, with the data as it was right after that write (value listeners with the new value, child
// listeners with the children added, changed and removed).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FirebaseDatabase {
    /**
     * Objects map through Gson's field reflection here, private fields included; Firebase maps
     * only public fields and getter/setter properties.
     */
    static final Gson GSON = new Gson();
    private static FirebaseDatabase instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final JsonObject root = new JsonObject();
    private final List<Registration> registrations = new ArrayList<>();
    private long lastPushTime;
    private int pushCounter;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    static List<String> split(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) parts.add(part);
        }
        return parts;
    }

    /** Children in the database's order: integer keys first by value, then the rest as strings. */
    static List<String> sortedKeys(JsonObject object) {
        List<String> keys = new ArrayList<>(object.keySet());
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // Up to 18 digits count as integer keys here, while Firebase sorts first only keys
                // that parse as 32-bit integers.
                boolean ia = a.matches("-?\\d{1,18}"), ib = b.matches("-?\\d{1,18}");
                if (ia && ib) return Long.compare(Long.parseLong(a), Long.parseLong(b));
                if (ia != ib) return ia ? -1 : 1;
                return a.compareTo(b);
            }
        });
        return keys;
    }

    /**
     * Keys here are a dash, 13 time digits, a dash and 6 counter digits; real push keys are 20
     * characters with a random part, still ordered by time.
     */
    synchronized String nextPushKey() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        pushCounter = now == lastPushTime ? pushCounter + 1 : 0;
        lastPushTime = now;
        return String.format(Locale.US, "-%013d-%06d", now, pushCounter);
    }

    synchronized void write(List<String> path, Object value) {
        // Lists stay JSON arrays here, so child and getChildren cannot reach their items; Firebase
        // stores them as objects keyed 0, 1, 2.
        JsonElement json = value == null ? null : GSON.toJsonTree(value);
        if (path.isEmpty()) {
            for (String key : new ArrayList<>(root.keySet())) root.remove(key);
            if (json != null && json.isJsonObject()) {
                for (String key : json.getAsJsonObject().keySet()) root.add(key, json.getAsJsonObject().get(key));
            }
        } else {
            JsonObject parent = root;
            for (String name : path.subList(0, path.size() - 1)) {
                JsonElement next = parent.get(name);
                if (next == null || !next.isJsonObject()) {
                    if (json == null) return;
                    next = new JsonObject();
                    parent.add(name, next);
                }
                parent = next.getAsJsonObject();
            }
            String last = path.get(path.size() - 1);
            if (json == null) parent.remove(last);
            else parent.add(last, json);
            pruneEmpty(root);
        }
        for (Registration registration : new ArrayList<>(registrations)) {
            registration.update(read(registration.path));
        }
    }

    private static void pruneEmpty(JsonObject object) {
        for (String key : new ArrayList<>(object.keySet())) {
            JsonElement child = object.get(key);
            if (child.isJsonObject()) {
                pruneEmpty(child.getAsJsonObject());
                if (child.getAsJsonObject().size() == 0) object.remove(key);
            }
        }
    }

    private JsonElement read(List<String> path) {
        JsonElement node = root.size() == 0 ? null : root;
        for (String name : path) {
            node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(name) : null;
        }
        return node == null ? null : node.deepCopy();
    }

    synchronized void listen(List<String> path, Object listener, boolean once) {
        Registration registration = new Registration(path, listener, once);
        if (!once) registrations.add(registration);
        registration.update(read(path));
    }

    synchronized void unlisten(Object listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.listener == listener) {
                registration.active = false;
                registrations.remove(registration);
            }
        }
    }

    private class Registration {
        final List<String> path;
        final Object listener;
        final boolean once;
        boolean active = true;
        boolean delivered;
        JsonElement last;

        Registration(List<String> path, Object listener, boolean once) {
            this.path = new ArrayList<>(path);
            this.listener = listener;
            this.once = once;
        }

        /** Queues the calls that take this listener from the data it last saw to {@code now}. */
        void update(final JsonElement now) {
            if (delivered && (last == null ? now == null : last.equals(now))) return;
            final JsonElement before = last;
            last = now;
            final boolean first = !delivered;
            delivered = true;
            final String key = path.isEmpty() ? null : path.get(path.size() - 1);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // No listener ever gets onCancelled here, while Firebase calls it when a
                    // listen is denied or cancelled.
                    if (!active) return;
                    if (listener instanceof ValueEventListener) {
                        ((ValueEventListener) listener).onDataChange(new DataSnapshot(key, now));
                    } else if (listener instanceof ChildEventListener) {
                        dispatchChildren((ChildEventListener) listener, first ? null : before, now);
                    }
                }
            });
        }
    }

    private static void dispatchChildren(ChildEventListener listener, JsonElement before, JsonElement now) {
        JsonObject old = before != null && before.isJsonObject() ? before.getAsJsonObject() : new JsonObject();
        JsonObject cur = now != null && now.isJsonObject() ? now.getAsJsonObject() : new JsonObject();
        for (String name : sortedKeys(old)) {
            if (!cur.has(name)) listener.onChildRemoved(new DataSnapshot(name, old.get(name)));
        }
        String previous = null;
        for (String name : sortedKeys(cur)) {
            if (!old.has(name)) {
                listener.onChildAdded(new DataSnapshot(name, cur.get(name)), previous);
            } else if (!old.get(name).equals(cur.get(name))) {
                listener.onChildChanged(new DataSnapshot(name, cur.get(name)), previous);
            }
            previous = name;
        }
    }
}
