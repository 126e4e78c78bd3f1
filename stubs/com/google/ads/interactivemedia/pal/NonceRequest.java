// Stand-in for Google PAL's NonceRequest (the library is not served here). The player's details only matter to
// Google's ad servers, which the stand-in has none of, so the builder drops them.
package com.google.ads.interactivemedia.pal;

import java.util.Set;

public final class NonceRequest {
    private NonceRequest() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder iconsSupported(boolean iconsSupported) {
            return this;
        }

        public Builder playerType(String playerType) {
            return this;
        }

        public Builder playerVersion(String playerVersion) {
            return this;
        }

        public Builder ppid(String ppid) {
            return this;
        }

        public Builder sessionId(String sessionId) {
            return this;
        }

        public Builder supportedApiFrameworks(Set<Integer> supportedApiFrameworks) {
            return this;
        }

        public Builder videoPlayerHeight(int videoPlayerHeight) {
            return this;
        }

        public Builder videoPlayerWidth(int videoPlayerWidth) {
            return this;
        }

        public Builder willAdAutoPlay(boolean willAdAutoPlay) {
            return this;
        }

        public Builder willAdPlayMuted(boolean willAdPlayMuted) {
            return this;
        }

        public NonceRequest build() {
            return new NonceRequest();
        }
    }
}
