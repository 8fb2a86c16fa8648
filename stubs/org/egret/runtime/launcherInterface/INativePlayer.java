// Stand-in for the Egret native runtime's player interface (the engine can't be had here).
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    /** An interface that the native side exposes to the game, called by name. */
    interface INativeInterface {
        void callback(String message);
    }
}
