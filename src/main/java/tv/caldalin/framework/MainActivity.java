/*
 * Main Cobalt activity that installs ExtendedStarboardBridge as its bridge and relays lifecycle
 * events to AppManager. On devices from one specific manufacturer it binds a platform settings
 * service and passes the connected interface, or null on disconnect, to AppManager so getSerial
 * can use it. onPause, onStop and HOME intents send codes 0, 1 and 2 before the base handling
 * runs. onDestroy unbinds the service and releases the player before the base class tears down.
 */
package tv.caldalin.framework;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import platform.service.api.PlatformService;

import dev.cobalt.account.UserAuthorizer;
import dev.cobalt.account.UserAuthorizerImpl;
import dev.cobalt.coat.CobaltActivity;
import dev.cobalt.coat.StarboardBridge;
import dev.cobalt.feedback.FeedbackService;
import dev.cobalt.feedback.NoopFeedbackService;
import dev.cobalt.util.b_2;

public class MainActivity extends CobaltActivity {

    private static final String TAG = "MainActivity";

    private PlatformService platformService;
    /**
     * Non-null only while a binding request is outstanding; onDestroy uses this to decide whether
     * to unbind.
     */
    private ServiceConnection platformServiceConnection;

    private ExtendedStarboardBridge getExtendedBridge()
    {
        return (ExtendedStarboardBridge) getStarboardBridge();
    }

    private void connectPlatformService()
    {
        // The comparison uses the lower-cased manufacturer, so it matches regardless of case; on
        // other devices nothing is bound and the serial comes from Build.
        if ("caldalin".equals(Build.MANUFACTURER.toLowerCase())) {
            platformServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className, IBinder service) {
                    Log.v(TAG, "connected platform service");

                    // Turns the binder into the service interface and hands it to AppManager if
                    // the bridge and manager already exist.
                    platformService = PlatformService.Stub.asInterface(service);
                    ExtendedStarboardBridge bridge = getExtendedBridge();
                    if (bridge != null) {
                        AppManager appManager = bridge.getAppManager();
                        if (appManager != null) {
                            appManager.setPlatformService(platformService);
                        }
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName className) {
                    Log.e(TAG, "disconnected from platform service");
                    // Passing null makes getSerial fall back to Build.SERIAL until the service
                    // reconnects.
                    platformService = null;
                    ExtendedStarboardBridge bridge = getExtendedBridge();
                    if (bridge != null) {
                        AppManager appManager = bridge.getAppManager();
                        if (appManager != null) {
                            appManager.setPlatformService(platformService);
                        }
                    }
                }
            };

            Intent intent = new Intent();
            ComponentName componentName = new ComponentName(
                        "tv.caldalin.smlframework",
                        "tv.caldalin.smlframework.PlatformSettingsService");
            intent.setComponent(componentName);
            // BIND_AUTO_CREATE starts the service if it is not running, so binding succeeds even
            // before the service has been launched.
            bindService(intent, platformServiceConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
        }
    }

    /**
     * Factory the Cobalt activity uses to build its bridge; the activity holder is shared between
     * the authorizer and the bridge.
     */
    @Override
    protected StarboardBridge c(String[] args, String startupUrl)
    {
        b_2<Activity> activityHolder = new b_2<Activity>();
        // The authorizer's callback asks the bridge to stop with status 0.
        UserAuthorizer userAuthorizer =
                new UserAuthorizerImpl(getApplicationContext(), activityHolder,
                        () -> getStarboardBridge().requestStop(0));
        final FeedbackService feedbackService = new NoopFeedbackService();
        return new ExtendedStarboardBridge(getApplicationContext(), activityHolder, userAuthorizer, feedbackService, args,
            startupUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, by which point the bridge exists, so connection callbacks can
        // reach AppManager.
        connectPlatformService();
    }

    @Override
    protected void onDestroy()
    {
        // Unbinds before super.onDestroy and clears the field, so a second destroy does not unbind
        // twice.
        if (platformServiceConnection != null) {
            unbindService(platformServiceConnection);
            platformServiceConnection = null;
        }

        ExtendedStarboardBridge bridge = getExtendedBridge();
        if (bridge != null) {
            PlayerProxy playerProxy = bridge.getPlayerProxy();
            if (playerProxy != null) {
                playerProxy.releasePlayer();
            }
        }

        super.onDestroy();
    }

    /**
     * Silently dropped when the bridge or AppManager is missing; otherwise the code is forwarded
     * with AppManager's stored native context.
     */
    private void notifyAppEvent(int code)
    {
        ExtendedStarboardBridge bridge = getExtendedBridge();
        if (bridge != null) {
            AppManager appManager = bridge.getAppManager();
            if (appManager != null) {
                appManager.onAppEvent(code);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        if (intent == null) {
            return;
        }

        // Only HOME intents are reported; other new intents are ignored here.
        if (intent.hasCategory(Intent.CATEGORY_HOME)) {
            /*HOME*/
            notifyAppEvent(2);
        }
    }

    @Override
    protected void onPause()
    {
        /*PAUSE*/
        notifyAppEvent(0);
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        /*STOP*/
        notifyAppEvent(1);
        super.onStop();
    }
}
