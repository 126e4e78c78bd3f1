/*
 * Requests an ad-serving nonce from the Google PAL SDK for a player of a given size and reports it
 * through a listener. The listener gets the nonce on success, or an empty string on failure, on an
 * exception, or when 500 ms pass first. The loader, consent settings, last manager and nonce
 * string are static, so each call replaces the previous ones. getNonceManager returns the manager
 * from the latest success.
 */
package com.calvabex.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.ads.interactivemedia.pal.ConsentSettings;
import com.google.ads.interactivemedia.pal.NonceLoader;
import com.google.ads.interactivemedia.pal.NonceManager;
import com.google.ads.interactivemedia.pal.NonceRequest;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class NonceGenerator {

    private static ConsentSettings consentSettings;
    private static NonceLoader nonceLoader;
    private static NonceManager nonceManager;
    private static String nonceString = "";

    public interface NonceStatusListener {
        void onNonceGenerated(@NonNull String nonceString);
    }

    public static void nonceGenerator(int vHeight, int vWidth, NonceStatusListener nonceListener){
        try {

            // Storage is disallowed in the consent settings for every request.
            consentSettings = ConsentSettings.builder().allowStorage(false).build();

            nonceLoader = new NonceLoader(MFApp.getContext(), consentSettings);

            // The supported API framework codes are fixed at 2, 7 and 9 for every request.
            Set<Integer> supportedApiFrameworks =new HashSet<>();
            supportedApiFrameworks.add(2);
            supportedApiFrameworks.add(7);
            supportedApiFrameworks.add(9);

            // Create a nonce request with a unique video session id
            NonceRequest.Builder nonceRequest = NonceRequest.builder()
                    .iconsSupported(true)
                    .playerType("MediaPlayer3")
                    .playerVersion("1.6.0")
                    .ppid("")
                    .sessionId(UUID.randomUUID().toString())
                    .supportedApiFrameworks(supportedApiFrameworks)
                    .videoPlayerHeight(vHeight)
                    .videoPlayerWidth(vWidth)
                    .willAdAutoPlay(true)
                    .willAdPlayMuted(false);

            long toNonceGenerationTime = System.currentTimeMillis();
            // The timeout is posted to the main looper, so the empty-nonce fallback is delivered
            // on the main thread.
            Handler timeoutHandler = new Handler(Looper.getMainLooper());

            // Report an empty nonce if generation takes longer than 500 ms
            Runnable timeoutRunnable = () -> nonceListener.onNonceGenerated("");
            timeoutHandler.postDelayed(timeoutRunnable, 500L);

            // Both completion listeners cancel the pending timeout before reporting, so a result
            // that arrives within 500 ms is the only value delivered.
            nonceLoader.loadNonceManager(nonceRequest.build()).addOnSuccessListener(nonceManager -> {
                    timeoutHandler.removeCallbacks(timeoutRunnable);
                NonceGenerator.nonceManager = nonceManager;
                nonceString = nonceManager.getNonce();
                Log.i("PALSample", "Generated nonce: " + nonceString);
                nonceListener.onNonceGenerated(nonceString);
            }).addOnFailureListener(exception -> {
                timeoutHandler.removeCallbacks(timeoutRunnable);
                Log.e("PALSample", "Nonce generation failed: " + exception.getMessage());
                nonceListener.onNonceGenerated("");
               });
        } catch (Exception e) {
            // An exception while building the request also reports an empty nonce, synchronously
            // on the caller's thread.
            nonceListener.onNonceGenerated("");
        }
    }
    /**
     * Null until the first successful load.
     */
    public static NonceManager getNonceManager() {
        return nonceManager;
    }
}
