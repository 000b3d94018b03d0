// Stand-in for FirebaseFirestoreException (Firebase is not served here): the error given to
// listeners and failed tasks.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
