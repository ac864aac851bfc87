/*
 * Counts user events by name and tag in memory, then writes each count to the log and empties the
 * cache when dumpEvents runs. All overloads of addEvent lead to addEvent(UserEvent), which finds
 * an equal cached event and increments its count, or else adds the event with count 1.
 */
package com.netease.game.common.event;

import android.content.Context;

import com.netease.caipiao.publicservice.EventWatcherService;
import com.netease.game.common.context.AppLog;
import com.netease.game.common.util.Tools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class EventWatcher implements EventWatcherService {
    public static final String EVENT_COUPON_BUY = "coupon_buy";
    public static final String EVENT_NAME_BETS_CONFIRMED = "bets_confirmed";
    public static final String EVENT_PAY_TYPE = "pay_type";
    public static final String EVENT_NAME_PAY_PAGE = "pay_page";
    public static final String EVENT_NAME_ACCOUNT= "account";
    /**
     * Maps each distinct event to how many times it was added since the last dump.
     */
    private Map<UserEvent, Integer> eventCache;

    public EventWatcher() {
        super();
        eventCache = new HashMap<UserEvent, Integer>();
    }

    @Override
    public void addEvent(String name, String tag) {
        AppLog.debug("caipiao", "event=" + name + " " + tag);
        UserEvent userEvent = new UserEvent(name, tag);
        addEvent(userEvent);
    }

    public void addEvent(String name, CharSequence tag) {
        if (!Tools.isEmpty(name) && !Tools.isEmpty(tag))
            addEvent(name, tag.toString());
    }

    public void addEvent(UserEvent userEvent) {

        // Null events and events with an empty name or tag are ignored; after the constructor's
        // substitution, only an empty name can still leave the tag empty.
        if (userEvent == null || Tools.isEmpty(userEvent.getName()) || Tools.isEmpty(userEvent.getTag()))
            return;

        // 先从缓存中查询，有的话就把次数+1，没有的话就把事件转换成UserEvent加入缓存
        UserEvent cacheUserEvent = null;
        int count = 0;

        // UserEvent overrides equals but not hashCode, so equal events hash differently and a
        // direct map lookup would miss. Scanning the keys with equals and then reusing the stored
        // key lets put replace its count.
        Set<UserEvent> userEvents = eventCache.keySet();
        for (UserEvent cacheEvent : userEvents) {
            if (cacheEvent.equals(userEvent)) {
                cacheUserEvent = cacheEvent;
            }
        }

        if (cacheUserEvent != null) {
            userEvent = cacheUserEvent;
            count = eventCache.get(userEvent);
        }
        // For example, the first add of an event stores 1; a second equal event finds the cached
        // key with 1 and stores 2 under that same key.
        count++;
        eventCache.put(userEvent, count);
    }

    public void dumpEvents(Context context) {
        try {
            Set<Map.Entry<UserEvent, Integer>> entries = eventCache.entrySet();
            Iterator<Map.Entry<UserEvent, Integer>> iterator = entries.iterator();
            Map.Entry<UserEvent, Integer> entry;
            UserEvent event;
            while (iterator.hasNext()) {
                entry = iterator.next();
                event = entry.getKey();

                AppLog.info("EventWatcher", event.getName() + ":" + event.getTag() + ":" + entry.getValue());
            }
        }
        catch (Exception e) {
        }
        finally {
            // The finally clause empties the cache even if logging fails, so each dump starts a
            // fresh count.
            eventCache.clear();
        }
    }

}
