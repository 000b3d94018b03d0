/*
 * Collects events and sorts them in place by EventModel's own ordering; getList returns the live
 * backing list, not a copy.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventListModel {
    private List<EventModel> list = new ArrayList<>();

    public void add(EventModel event) {
        list.add(event);
    }

    public List<EventModel> getList() {
        return list;
    }

    public void sortByDate() {
        Collections.sort(list);
    }
}
