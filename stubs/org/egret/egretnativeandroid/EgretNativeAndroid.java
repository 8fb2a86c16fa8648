// Stand-in for the Egret native runtime (the engine can't be had here): it renders no game, it
// shows the URL that it loaded, keeps the game's interfaces by name and records what the app
// hands to the game, in order.
package org.egret.egretnativeandroid;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.egret.runtime.launcherInterface.INativePlayer;

public class EgretNativeAndroid {

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
    }

    public final Config config = new Config();

    /** The game's side calls these by name. */
    public final Map<String, INativePlayer.INativeInterface> externalInterfaces = new HashMap<>();

    /** What the app handed to the game, in order: {name, message}. */
    public final List<String[]> messagesToGame = new ArrayList<>();

    private final Context context;

    private FrameLayout rootFrameLayout;

    public EgretNativeAndroid(Context context) {
        this.context = context;
    }

    public boolean checkGlEsVersion() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    public boolean initialize(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return false;
        }
        TextView game = new TextView(context);
        game.setText(url);
        rootFrameLayout = new FrameLayout(context);
        rootFrameLayout.addView(game);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void pause() {
        // No game loop runs in this stand-in.
    }

    public void resume() {
        // No game loop runs in this stand-in.
    }

    /** The game ends: its view is gone. */
    public void exitGame() {
        rootFrameLayout = null;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        externalInterfaces.put(name, nativeInterface);
    }

    public void callExternalInterface(String name, String message) {
        messagesToGame.add(new String[] {name, message});
    }
}
