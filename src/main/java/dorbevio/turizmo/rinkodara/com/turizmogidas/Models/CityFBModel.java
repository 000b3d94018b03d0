package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;

import java.util.Map;

public class CityFBModel extends BaseFirebaseModel
{
    private static final String TAG = CityFBModel.class.getSimpleName();
    /**
     * The user's language when the model is made; used by setName.
     */
    private final String lang = App.user.getUserLangTag();

    String name;

    /* Set methods used by firebase */
    public void setName(Map<String, String> nameMap)
    {
        // This is null when the map has no entry for that language.
        this.name = nameMap.get(lang);
    }

    public String getName()
    {
        return name;
    }
}
