// Stand-in for Firestore's DocumentSnapshot (Firebase is not served here): one document's data
// as read from the in-process store.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final DocumentReference reference;
    final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public String getId() {
        return reference.getId();
    }

    public DocumentReference getReference() {
        return reference;
    }

    public boolean exists() {
        return data != null;
    }

    /** A fresh copy of the fields, or null when the document does not exist. */
    public Map<String, Object> getData() {
        return data == null ? null : DocumentMapper.copy(data);
    }

    /** The fields mapped onto a new T, or null when the document does not exist. */
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : DocumentMapper.toObject(DocumentMapper.copy(data), valueType);
    }
}
