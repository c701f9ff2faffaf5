// Stand-in for Firebase Auth (firebase-auth is not served here). A custom token signs a user in; the auth
// state listeners are told on the main looper.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    private static FirebaseAuth instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Returns nothing here, where Firebase returns a Task; any non-empty token signs a user in at
     * once, with no server check.
     */
    public synchronized void signInWithCustomToken(String token) {
        if (token == null || token.isEmpty()) throw new IllegalArgumentException("Given String is empty or null");
        currentUser = new FirebaseUser();
        for (AuthStateListener listener : listeners) notify(listener);
    }

    public synchronized void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        notify(listener);
    }

    public synchronized void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void notify(final AuthStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }
}
