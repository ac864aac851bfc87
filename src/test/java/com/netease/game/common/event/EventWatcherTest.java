/*
 * Checks how EventWatcher counts events and reports them. Each test reads the counts back from the
 * lines the watcher dumps to the log, one "name:tag:count" per entry. A dump also empties the
 * counts, so each test dumps once first to start from none.
 */
package com.netease.game.common.event;

import static org.junit.Assert.*;

import com.netease.caipiao.publicservice.EventWatcherService;
import com.netease.game.common.context.AppContext;

import org.junit.*;
import org.junit.runner.RunWith;
import org.osgi.framework.BundleContext;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;
import org.spark.apkplug.framework.FrameworkFactory;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class EventWatcherTest {
    private final EventWatcher watcher = AppContext.getInstance().getEventWatcher();

    /**
     * Clearing the captured log first keeps the returned set to the lines of this one dump.
     */
    private Set<String> dump() {
        ShadowLog.clear();
        watcher.dumpEvents(null);
        Set<String> lines = new HashSet<>();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("EventWatcher")) {
            lines.add(i.msg);
        }
        return lines;
    }

    @Test
    public void pluginEventsCountedAndDumped() {
        dump();
        BundleContext c = FrameworkFactory.getInstance().getFramework().getSystemBundleContext();
        // Events added through the service found in the plugin framework's system bundle land in
        // the same counts that the watcher dumps.
        EventWatcherService s = (EventWatcherService) c.getService(c.getServiceReference(EventWatcherService.class.getName()));
        s.addEvent("pay", "wx");
        s.addEvent("pay", "wx");
        s.addEvent("pay", "ali");
        // The two "wx" events count as one entry with 2. The second dump right after is empty
        // because the first one reset the counts.
        assertEquals(new HashSet<>(Arrays.asList("pay:wx:2", "pay:ali:1")), dump());
        assertTrue(dump().isEmpty());
    }

    @Test
    public void emptyNamesAndTags() {
        dump();
        watcher.addEvent("a", "");
        watcher.addEvent("b", (CharSequence) "");
        watcher.addEvent("", "t");
        watcher.addEvent("c", (CharSequence) "t");
        // A String tag that is empty falls back to the name, giving "a:a:1". An empty CharSequence
        // tag and an empty name are both dropped.
        assertEquals(new HashSet<>(Arrays.asList("a:a:1", "c:t:1")), dump());
    }
}
