/*
 * Checks the network manager reached through AppManager: the names and states it gives native, and
 * what it sends when the ConnectivityManager callbacks fire. It sets native context 3 and then
 * finds, through Robolectric's ConnectivityManager shadow, the callbacks the manager registered,
 * telling them apart by their networkName field. The WIFI callback goes through available, losing
 * and lost, the other through available and unavailable, and the resulting states and the "net"
 * strings recorded for native are compared with the expected ones.
 */
package tv.caldalin.framework;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetwork;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class,
        shadows = {ShadowNatives.OfPlayerProxy.class, ShadowNatives.OfAppManager.class, ShadowNatives.OfNetworkUtil.class})
public class NetworkUtilTest {
    /** Names and states for native, each callback's change sent with the native context. */
    @Test
    public void reportsNetworkStates() {
        Object networks = Native.call(Native.bridge(Native.start()).getAppManager(), "getNetworkManager");
        assertEquals("WIFI,ETHERNET", Native.call(networks, "getNetworkNames"));
        // Before any callback, every network reports state 0.
        assertEquals(0, (int) Native.call(networks, "getNetworkState", "WIFI"));
        // Every later "net" string carries this context as its second token.
        Native.call(networks, "setNativeContext", 3L);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any Network object will do, the callbacks are only told that something changed.
        Network network = ShadowNetwork.newInstance(1);
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) {
            if ("WIFI".equals(Native.field(cb, "networkName"))) {
                // Available maps to state 1, recorded as "net 3 WIFI 1 0".
                cb.onAvailable(network);
                assertEquals(1, (int) Native.call(networks, "getNetworkState", "WIFI"));
                // Losing maps to state 2 and carries the 500 ms given here as the last number:
                // "net 3 WIFI 2 500".
                cb.onLosing(network, 500);
                cb.onLost(network);
                // Lost maps to state 3, which is what getNetworkState keeps afterwards.
                assertEquals(3, (int) Native.call(networks, "getNetworkState", "WIFI"));
            } else {
                cb.onAvailable(network);
                // Unavailable maps back to state 0, so ETHERNET ends where it started.
                cb.onUnavailable();
            }
        }
        assertEquals(0, (int) Native.call(networks, "getNetworkState", "ETHERNET"));
        // A name with no callback also gives 0.
        assertEquals(0, (int) Native.call(networks, "getNetworkState", "MOBILE"));
        // The calls from start and other sources are dropped first, so only these five strings are
        // counted; their order is not checked.
        ShadowNatives.calls.retainAll(Arrays.asList("net 3 WIFI 1 0", "net 3 WIFI 2 500", "net 3 WIFI 3 0",
                "net 3 ETHERNET 1 0", "net 3 ETHERNET 0 0"));
        assertEquals(5, ShadowNatives.calls.size());
    }
}
