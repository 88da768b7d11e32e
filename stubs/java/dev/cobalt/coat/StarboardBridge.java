// Stand-in for the Cobalt engine's dev.cobalt.coat.StarboardBridge, the Java side the engine's
// native code talks to. Plain: g/h (activity start/stop) put the activity into and out of the
// holder that a() gives; requestStop finishes that activity.
package dev.cobalt.coat;

import android.app.Activity;
import android.content.Context;

import dev.cobalt.account.UserAuthorizer;
import dev.cobalt.feedback.FeedbackService;
import dev.cobalt.util.b_2;

public class StarboardBridge {
    private final b_2<Activity> activityHolder;

    /**
     * Only the holder is kept; Cobalt's bridge also keeps the arguments, startup URL, authorizer
     * and feedback service for its native side.
     */
    public StarboardBridge(Context appContext, b_2<Activity> activityHolder, UserAuthorizer userAuthorizer,
                           FeedbackService feedbackService, String[] args, String startupUrl) {
        this.activityHolder = activityHolder;
    }

    protected void g(Activity activity, d_2 inputPoller) {
        activityHolder.b(activity);
    }

    protected void h(Activity activity) {
        if (activityHolder.a() == activity) {
            activityHolder.b(null);
        }
    }

    public b_2<Activity> a() {
        return activityHolder;
    }

    public void requestStop(int errorLevel) {
        Activity activity = activityHolder.a();
        if (activity != null) {
            activity.finish();
        }
    }
}
