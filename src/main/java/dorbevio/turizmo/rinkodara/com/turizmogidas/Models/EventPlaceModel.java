/*
 * Holds an event place from Firebase: a name narrowed to the user's language, a city reference
 * with its loaded city model, coordinates and an address.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.GeoPoint;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;

import java.util.Map;

public class EventPlaceModel extends BaseFirebaseModel
{
    private static final String TAG = EventPlaceModel.class.getSimpleName();
    /**
     * The user's language when the model is made.
     */
    private final String lang = App.user.getUserLangTag();

    private String name;

    public DocumentReference cityRef;
    public CityFBModel city;
    public GeoPoint coordinates = null;

    public String address;

    public void setName(Map<String, String> nameMap)
    {
        // If the map has no entry for lang, the name becomes null.
        this.name = nameMap.get(lang);
    }

    public String getName()
    {
        return this.name;
    }
}
