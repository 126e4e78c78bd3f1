// Stand-in for Google PAL's ConsentSettings (the library is not served here). The stand-in stores nothing on the
// device, so the storage consent has nothing to govern.
package com.google.ads.interactivemedia.pal;

public final class ConsentSettings {
    private ConsentSettings() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder allowStorage(boolean allowStorage) {
            return this;
        }

        public ConsentSettings build() {
            return new ConsentSettings();
        }
    }
}
