// Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): reads the document off the
// main thread; answers each listener on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONTokener;

import java.io.InputStream;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DatabaseReference {
    private final String path;
    private final Set<ValueEventListener> listeners = ConcurrentHashMap.newKeySet();

    DatabaseReference(String path) {
        this.path = path;
    }

    /**
     * Reads the document only once per listener, whereas Firebase keeps the listener and calls it
     * again on each later change until removed.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        listeners.add(listener);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Runnable answer;
            try (InputStream in = new URL(System.getProperty("firebase.database.url")).openStream()) {
                DataSnapshot root = new DataSnapshot(new JSONTokener(new String(in.readAllBytes(), "UTF-8")).nextValue());
                answer = () -> listener.onDataChange(root.child(path));
            } catch (Exception e) {
                answer = () -> listener.onCancelled(new DatabaseError());
            }
            Runnable reply = answer;
            mainHandler.post(() -> {
                if (listeners.contains(listener)) {
                    reply.run();
                }
            });
        }).start();
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }
}
