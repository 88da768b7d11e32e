// Stand-in for the Cobalt engine's dev.cobalt.account.UserAuthorizerImpl. The engine's sign-in flow
// is not rebuilt: nothing on the JVM asks it to sign in, so it keeps nothing.
package dev.cobalt.account;

import android.app.Activity;
import android.content.Context;

import dev.cobalt.util.b_2;

public class UserAuthorizerImpl implements UserAuthorizer {
    public UserAuthorizerImpl(Context appContext, b_2<Activity> activityHolder, Runnable stopRequester) {
    }
}
