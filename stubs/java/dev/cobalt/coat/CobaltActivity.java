// Stand-in for the Cobalt engine's dev.cobalt.coat.CobaltActivity. Plain: onCreate shows a video
// SurfaceView (f() gives it) and creates the bridge with c(args, startupUrl) from the intent's
// "args" extra and data; onStart/onStop call the bridge's g/h. No engine is started.
package dev.cobalt.coat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceView;

public abstract class CobaltActivity extends Activity {
    private StarboardBridge starboardBridge;
    private SurfaceView videoSurfaceView;

    protected abstract StarboardBridge c(String[] args, String startupUrl);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoSurfaceView = new SurfaceView(this);
        setContentView(videoSurfaceView);
        Intent intent = getIntent();
        String[] args = intent.getStringArrayExtra("args");
        starboardBridge = c(args != null ? args : new String[0], intent.getDataString());
    }

    @Override
    protected void onStart() {
        super.onStart();
        starboardBridge.g(this, new d_2());
    }

    @Override
    protected void onStop() {
        super.onStop();
        starboardBridge.h(this);
    }

    protected StarboardBridge getStarboardBridge() {
        return starboardBridge;
    }

    public SurfaceView f() {
        return videoSurfaceView;
    }
}
