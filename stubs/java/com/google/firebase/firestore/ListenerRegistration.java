// Stand-in for Firestore's ListenerRegistration (Firebase is not served here).
package com.google.firebase.firestore;

public interface ListenerRegistration {
    /** Stops the listener; snapshots already queued for it are dropped. */
    void remove();
}
