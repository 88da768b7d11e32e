/*
 * Walks MainActivity through its whole lifecycle with Robolectric's ActivityController and checks
 * what reaches the bridge and native code at each step. A PlatformService binder is offered for a
 * fixed component before start, and its serial is expected to win over the Build serial. After
 * loading and playing 5 s of media, one StatsReporter log is expected; the HOME intent, pause and
 * stop must send three app events in that order and no further stats. Destroying the activity must
 * drop the proxy's player and unbind the service once. Each step depends on the state left by the
 * previous one, so they cannot be reordered.
 */
package tv.caldalin.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import org.robolectric.RuntimeEnvironment;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import platform.service.api.PlatformService;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class,
        shadows = {ShadowNatives.OfPlayerProxy.class, ShadowNatives.OfAppManager.class, ShadowNatives.OfNetworkUtil.class})
public class MainActivityTest {
    /** Bridge and its parts, platform service serial, stats on start only, app events, release on destroy. */
    @Test
    public void startsBridgeAndForwardsLifecycle() {
        ShadowBuild.setManufacturer("Caldalin");
        // A Build serial is set so that the assertion below shows the service's value is preferred
        // over it.
        ShadowBuild.setSerial("BUILD1");
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric hands this binder to any bindService call for the named component, so the
        // activity talks to the anonymous stub below.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("tv.caldalin.smlframework", "tv.caldalin.smlframework.PlatformSettingsService"),
                new PlatformService.Stub() {
                    @Override
                    public String getSerial() {
                        return "SVC42";
                    }
                });
        ActivityController<MainActivity> controller = Native.start();
        // Robolectric delivers onServiceConnected through the main looper, so it is idled before
        // the serial is read.
        shadowOf(Looper.getMainLooper()).idle();
        ExtendedStarboardBridge bridge = Native.bridge(controller);
        assertSame(controller.get(), bridge.getActivity());
        assertSame(controller.get().f(), bridge.getSurfaceView());
        assertTrue(bridge.getCobaltStb() != null);
        // The service returns "SVC42" and the expected result is "svc42", so the serial is
        // lower-cased on the way to native.
        assertEquals("svc42", Native.call(bridge.getAppManager(), "getSerial"));

        PlayerProxy proxy = bridge.getPlayerProxy();
        // A plain http link with a src parameter is accepted, not only the sml scheme.
        Native.call(proxy, "init", "http://x/?src=http://cdn/a.mpd");
        Native.call(proxy, "seek", 0L);
        // 5 s of playback are enough for exactly one stats report, whose message starts with the
        // media URL and a colon.
        Native.advance(proxy, 5000);
        assertEquals(1, ShadowLog.getLogsForTag("StatsReporter").size());
        assertTrue(ShadowLog.getLogsForTag("StatsReporter").get(0).msg.startsWith("http://cdn/a.mpd: "));

        // Cleared so the next assertion sees only the events caused by the intent, pause and stop.
        ShadowNatives.calls.clear();
        controller.newIntent(new Intent().addCategory(Intent.CATEGORY_HOME)).pause().stop();
        // One appEvent per step, in the same order as the newIntent, pause, stop calls; the second
        // number differs per event.
        assertEquals(Arrays.asList("appEvent 0 2", "appEvent 0 0", "appEvent 0 1"), ShadowNatives.calls);
        // A further 20 s after stop must produce no new stats log, so the count stays at one.
        Native.advance(proxy, 20000);
        assertEquals(1, ShadowLog.getLogsForTag("StatsReporter").size());

        controller.destroy();
        // The proxy's player field is expected to be null once the activity is destroyed.
        assertNull(Native.field(proxy, "player"));
        // Exactly one service connection is unbound, the one made for the platform service.
        assertTrue(shadowOf(app).getUnboundServiceConnections().size() == 1);
    }
}
