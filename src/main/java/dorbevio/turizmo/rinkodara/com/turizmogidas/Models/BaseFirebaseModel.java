package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import com.google.firebase.firestore.Exclude;

/**
 * A model read from a Firestore document; keeps the document's id.
 */
public class BaseFirebaseModel {
    private String id;

    public BaseFirebaseModel() {}

    @Exclude
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
