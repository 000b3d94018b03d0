// Stand-in for Firestore's Query (Firebase is not served here): filters, ordering and a limit
// run over one collection of the in-process store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore firestore;
    final String collectionPath;
    /** Each filter is {field, value, arrayContains}; each order is {field, direction}. */
    private final List<Object[]> filters = new ArrayList<>();
    private final List<Object[]> orders = new ArrayList<>();
    private long limit = -1;

    Query(FirebaseFirestore firestore, String collectionPath) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
    }

    private Query copy() {
        Query query = new Query(firestore, collectionPath);
        query.filters.addAll(filters);
        query.orders.addAll(orders);
        query.limit = limit;
        return query;
    }

    public Query whereEqualTo(String field, Object value) {
        Query query = copy();
        query.filters.add(new Object[]{field, DocumentMapper.serialize(value), false});
        return query;
    }

    /**
     * Several array-contains filters can be combined here, and each must match, while Firestore
     * throws IllegalArgumentException when a query has a second array-contains filter.
     */
    public Query whereArrayContains(String field, Object value) {
        Query query = copy();
        query.filters.add(new Object[]{field, DocumentMapper.serialize(value), true});
        return query;
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    /** Documents without the field are left out, as in Firestore. */
    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        query.orders.add(new Object[]{field, direction});
        return query;
    }

    /**
     * Any value is taken: a negative limit returns every match and 0 returns none, while Firestore
     * throws IllegalArgumentException for a limit that is not positive.
     */
    public Query limit(long limit) {
        Query query = copy();
        query.limit = limit;
        return query;
    }

    /**
     * The task is already complete when it is returned, while Firestore's get() completes only
     * after it reads the cache or the server.
     */
    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> documents = run();
        return Tasks.forResult(new QuerySnapshot(documents, changes(Collections.<QueryDocumentSnapshot>emptyList(), documents)));
    }

    /** Fires once with the current result (every document ADDED) and after each change to it. */
    public ListenerRegistration addSnapshotListener(final EventListener<QuerySnapshot> listener) {
        return firestore.watch(new FirebaseFirestore.Watch(firestore) {
            private List<QueryDocumentSnapshot> last;

            @Override
            void refresh() {
                List<QueryDocumentSnapshot> now = run();
                List<DocumentChange> changes = changes(last == null ? Collections.<QueryDocumentSnapshot>emptyList() : last, now);
                if (last == null || !changes.isEmpty()) {
                    deliver(listener, new QuerySnapshot(now, changes));
                }
                last = now;
            }
        });
    }

    private List<QueryDocumentSnapshot> run() {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        for (QueryDocumentSnapshot document : firestore.documentsIn(collectionPath)) {
            if (matches(document)) {
                result.add(document);
            }
        }
        Collections.sort(result, order());
        if (limit >= 0 && result.size() > limit) {
            return new ArrayList<>(result.subList(0, (int) limit));
        }
        return result;
    }

    private boolean matches(DocumentSnapshot document) {
        for (Object[] filter : filters) {
            Object value = DocumentMapper.field(document.data, (String) filter[0]);
            if ((Boolean) filter[2]) {
                if (!(value instanceof List) || !containsValue((List<?>) value, filter[1])) {
                    return false;
                }
            } else if (value == DocumentMapper.MISSING || DocumentMapper.compare(value, filter[1]) != 0) {
                return false;
            }
        }
        for (Object[] order : orders) {
            if (DocumentMapper.field(document.data, (String) order[0]) == DocumentMapper.MISSING) {
                return false;
            }
        }
        return true;
    }

    private static boolean containsValue(List<?> list, Object value) {
        for (Object element : list) {
            if (DocumentMapper.compare(element, value) == 0) {
                return true;
            }
        }
        return false;
    }

    /** The orderBy fields in turn, then the document id in the direction of the last orderBy. */
    private Comparator<DocumentSnapshot> order() {
        return new Comparator<DocumentSnapshot>() {
            @Override
            public int compare(DocumentSnapshot a, DocumentSnapshot b) {
                boolean descending = false;
                for (Object[] order : orders) {
                    String field = (String) order[0];
                    descending = order[1] == Direction.DESCENDING;
                    int result = DocumentMapper.compare(DocumentMapper.field(a.data, field), DocumentMapper.field(b.data, field));
                    if (result != 0) {
                        return descending ? -result : result;
                    }
                }
                int result = a.getId().compareTo(b.getId());
                return descending ? -result : result;
            }
        };
    }

    /**
     * The changes from one result to the next, as Firestore lists them: REMOVED, then ADDED, then
     * MODIFIED; each index counts the changes listed before it as applied.
     */
    private List<DocumentChange> changes(List<QueryDocumentSnapshot> before, List<QueryDocumentSnapshot> after) {
        List<QueryDocumentSnapshot> current = new ArrayList<>(before);
        List<DocumentChange> changes = new ArrayList<>();
        for (QueryDocumentSnapshot document : before) {
            if (indexOf(after, document) < 0) {
                int oldIndex = indexOf(current, document);
                current.remove(oldIndex);
                changes.add(new DocumentChange(DocumentChange.Type.REMOVED, document, oldIndex, -1));
            }
        }
        for (QueryDocumentSnapshot document : after) {
            if (indexOf(before, document) < 0) {
                changes.add(new DocumentChange(DocumentChange.Type.ADDED, document, -1, insert(current, document)));
            }
        }
        for (QueryDocumentSnapshot document : after) {
            int previous = indexOf(before, document);
            if (previous >= 0 && !before.get(previous).data.equals(document.data)) {
                int oldIndex = indexOf(current, document);
                current.remove(oldIndex);
                changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, document, oldIndex, insert(current, document)));
            }
        }
        return changes;
    }

    private static int indexOf(List<QueryDocumentSnapshot> documents, DocumentSnapshot document) {
        for (int i = 0; i < documents.size(); i++) {
            if (documents.get(i).getId().equals(document.getId())) {
                return i;
            }
        }
        return -1;
    }

    private int insert(List<QueryDocumentSnapshot> documents, QueryDocumentSnapshot document) {
        Comparator<DocumentSnapshot> order = order();
        int position = 0;
        while (position < documents.size() && order.compare(documents.get(position), document) < 0) {
            position++;
        }
        documents.add(position, document);
        return position;
    }
}
