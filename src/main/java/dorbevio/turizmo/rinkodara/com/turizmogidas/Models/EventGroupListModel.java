/*
 * Groups events by the day they start on, in a TreeMap keyed by each start date set to midnight,
 * so the groups iterate in ascending day order. add puts each event into its day's EventListModel
 * and counts it, and getEventList flattens the groups back into one list in day order.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class EventGroupListModel
{
    private static final String TAG = EventGroupListModel.class.getSimpleName();

    private int totalEvents = 0;

    public void add(EventModel event)
    {
        Calendar date = event.getStartDateCalendar();

        // Two events on the same day at different hours share one key, because the TreeMap
        // compares the midnight Calendars by their time values.
        if (this.eventGroups.containsKey(date))
        {
            this.eventGroups.get(date).add(event);
        }
        else
            {
            EventListModel group = new EventListModel();
            group.add(event);

            this.eventGroups.put(date, group);
        }

        this.totalEvents++;
    }

    private TreeMap<Calendar, EventListModel> eventGroups = new TreeMap<>();

    public TreeMap<Calendar, EventListModel> getGroupMap()
    {
        return this.eventGroups;
    }

    public List<EventModel> getEventList()
    {
        List<EventModel> list = new ArrayList<>();

        for (Map.Entry<Calendar, EventListModel> entry : this.eventGroups.entrySet())
        {
            EventListModel groupList = entry.getValue();
            list.addAll(groupList.getList());
        }

        return list;
    }

    public int getTotalEventCount()
    {
        return this.totalEvents;
    }
}
