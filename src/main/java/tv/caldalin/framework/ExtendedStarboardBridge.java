/*
 * Extends the Cobalt starboard bridge with the framework's own helpers, an AppManager, a
 * PlayerProxy and a CobaltStb, each created once in the constructor and shared through getters.
 * The overridden g and h run the base behaviour first and then switch player statistics reporting
 * on and off. The current Activity and its SurfaceView are read through the activity holder
 * returned by a().
 */
package tv.caldalin.framework;

import android.app.Activity;
import android.content.Context;
import android.view.SurfaceView;

import dev.cobalt.account.UserAuthorizer;
import dev.cobalt.coat.CobaltActivity;
import dev.cobalt.coat.StarboardBridge;
import dev.cobalt.coat.d_2;
import dev.cobalt.feedback.FeedbackService;
import dev.cobalt.util.b_2;

public class ExtendedStarboardBridge extends StarboardBridge
{
    private final AppManager appManager;
    private final PlayerProxy playerProxy;
    private final CobaltStb cobaltStb;

    public ExtendedStarboardBridge(Context appContext, b_2<Activity> activityHolder, UserAuthorizer userAuthorizer,
                                    FeedbackService feedbackService, String[] args, String startupUrl)
    {
        super(appContext, activityHolder, userAuthorizer, feedbackService, args, startupUrl);
        // Receives this bridge before playerProxy is assigned; AppManager's constructor only
        // stores the reference, and its exit path checks getPlayerProxy for null.
        appManager = new AppManager(appContext, this);
        this.playerProxy = new PlayerProxy(appContext, this);
        this.cobaltStb = new CobaltStb();
    }

    @Override
    protected void g(Activity activity, d_2 inputPoller)
    {
        super.g(activity, inputPoller);
        // Reporting is enabled only after the base g has completed.
        playerProxy.enableStatsReporting();
    }

    @Override
    protected void h(Activity activity)
    {
        super.h(activity);
        // Called after the base h, so reporting stops once the base cleanup has run.
        playerProxy.disableStatsReporting();
    }

    public Activity getActivity()
    {
        return a().a();
    }

    public AppManager getAppManager()
    {
        return appManager;
    }

    public CobaltStb getCobaltStb()
    {
        return cobaltStb;
    }

    public PlayerProxy getPlayerProxy()
    {
        return playerProxy;
    }

    public SurfaceView getSurfaceView()
    {
        Activity activity = a().a();
        // Null when no activity is attached or the attached activity is not a CobaltActivity.
        return activity instanceof CobaltActivity ? ((CobaltActivity) activity).f() : null;
    }
}
