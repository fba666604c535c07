/*
 * Checks AgentDownloader's handling of server lines: it claims an AGENT line, declines PING, and
 * no progress_bar_start message reaches the bus after the main looper runs, so taking the offered
 * package starts no download progress.
 */
package net.quaritor.mobicontrol.installer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgentDownloaderTest {
    @Test
    public void theAgentTakesTheOfferedPackageAsNoneOfItsBusiness() {
        List<String> posted = new ArrayList<>();
        MessageBus bus = BaseApplication.getInjector().getInstance(MessageBus.class);
        // The listener records the destination of each progress_bar_start message, so an empty
        // list means none was sent.
        bus.register("net.quaritor.mobicontrol.installer.progress_bar_start", message -> posted.add(message.getDestination()));
        AgentDownloader downloader = BaseApplication.getInjector().getInstance(AgentDownloader.class);

        // true means the downloader claims the AGENT line; false means it declines PING.
        assertTrue(downloader.onServerLine("AGENT 3 agent.apk"));
        assertFalse(downloader.onServerLine("PING"));
        // Idling the main looper delivers any bus message these calls posted before the list is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(posted.isEmpty());
    }
}
