// Stand-in for Google PAL's NonceLoader (the library is not served here): each load answers, through a completed
// Task, with a manager holding a freshly generated random nonce (URL-safe Base64 of 32 random bytes).
package com.google.ads.interactivemedia.pal;

import android.content.Context;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public final class NonceLoader {
    private static final SecureRandom RANDOM = new SecureRandom();

    public NonceLoader(Context context, ConsentSettings consentSettings) {
    }

    public Task<NonceManager> loadNonceManager(NonceRequest nonceRequest) {
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        return Tasks.forResult(new NonceManager(Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP)));
    }
}
