// Stand-in for Google PAL's NonceManager (the library is not served here): holds the nonce of one playback
// session. The playback signals would go to Google's ad servers, which the stand-in has none of.
package com.google.ads.interactivemedia.pal;

public final class NonceManager {
    private final String nonce;

    NonceManager(String nonce) {
        this.nonce = nonce;
    }

    public String getNonce() {
        return nonce;
    }

    public void sendAdClick() {
    }

    public void sendPlaybackStart() {
    }

    public void sendPlaybackEnd() {
    }
}
