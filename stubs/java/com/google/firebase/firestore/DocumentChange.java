// Stand-in for Firestore's DocumentChange (Firebase is not served here).
package com.google.firebase.firestore;

public class DocumentChange {
    public enum Type { ADDED, MODIFIED, REMOVED }

    private final Type type;
    private final QueryDocumentSnapshot document;
    private final int oldIndex;
    private final int newIndex;

    DocumentChange(Type type, QueryDocumentSnapshot document, int oldIndex, int newIndex) {
        this.type = type;
        this.document = document;
        this.oldIndex = oldIndex;
        this.newIndex = newIndex;
    }

    public Type getType() {
        return type;
    }

    /** The document after the change; for REMOVED, the last state the listener saw. */
    public QueryDocumentSnapshot getDocument() {
        return document;
    }

    /** Position before the change once earlier changes of the snapshot are applied; -1 for ADDED. */
    public int getOldIndex() {
        return oldIndex;
    }

    /** Position after the change; -1 for REMOVED. */
    public int getNewIndex() {
        return newIndex;
    }
}
