// Stand-in for the Google IMA SDK's ImaSdkSettings (its ad servers can't be had here): there is no ad server to send
// the settings to.
package com.google.ads.interactivemedia.v3.api;

public final class ImaSdkSettings {
    ImaSdkSettings() {
    }

    public void setPpid(String ppid) {
    }

    public void setPlayerType(String playerType) {
    }

    public void setDebugMode(boolean debugMode) {
    }
}
