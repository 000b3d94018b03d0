// Stand-in for Firestore's DocumentReference (Firebase is not served here): reads and writes one
// document of the in-process store; writes apply at once and return completed Tasks.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(this, firestore.read(path)));
    }

    /** Replaces the whole document with the Map's entries or the object's properties. */
    public Task<Void> set(Object data) {
        firestore.write(path, DocumentMapper.toData(data));
        return Tasks.forResult(null);
    }

    /** Changes only the named fields; a dotted name reaches into nested maps. Fails when the document is missing. */
    public Task<Void> update(Map<String, Object> data) {
        synchronized (firestore) {
            Map<String, Object> stored = firestore.read(path);
            if (stored == null) {
                return Tasks.forException(new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path));
            }
            Map<String, Object> fields = DocumentMapper.copy(stored);
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                DocumentMapper.setField(fields, entry.getKey(), DocumentMapper.serialize(entry.getValue()));
            }
            firestore.write(path, fields);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(field, value);
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
            data.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return update(data);
    }

    public Task<Void> delete() {
        firestore.write(path, null);
        return Tasks.forResult(null);
    }

    /** Fires once with the current state (exists() false if there is none) and after each change. */
    public ListenerRegistration addSnapshotListener(final EventListener<DocumentSnapshot> listener) {
        return firestore.watch(new FirebaseFirestore.Watch(firestore) {
            private boolean delivered;
            private Map<String, Object> last;

            @Override
            void refresh() {
                Map<String, Object> now = firestore.read(path);
                if (!delivered || (now == null ? last != null : !now.equals(last))) {
                    delivered = true;
                    last = now;
                    deliver(listener, new DocumentSnapshot(DocumentReference.this, now));
                }
            }
        });
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DocumentReference && ((DocumentReference) other).firestore == firestore
                && ((DocumentReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return "DocumentReference(" + path + ")";
    }
}
