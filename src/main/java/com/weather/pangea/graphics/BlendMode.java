/*
 * Maps each blend mode to an integer code that the native library supplies; the codes are fetched
 * once and then cached in an enum map.
 */
package com.weather.pangea.graphics;

import java.util.EnumMap;
import java.util.Map;

public enum BlendMode {
    NONE, ALPHA_BLEND, ONE_ONE;

    static {
        LibraryLoader.loadLibrary();
    }

    int getModeCode() {
        return StaticData.codeMap.get(this);
    }

    /**
     * This holder is set up only on the first getModeCode call, after the enum's static block has
     * loaded the native library, so each native getter runs once.
     */
    private static final class StaticData {
        static final Map<BlendMode, Integer> codeMap = new EnumMap<>(BlendMode.class);

        static {
            codeMap.put(NONE, getNoneCode());
            codeMap.put(ALPHA_BLEND, getAlphaBlendCode());
            codeMap.put(ONE_ONE, getOneOneCode());
        }
    }

    static native int getNoneCode();

    static native int getAlphaBlendCode();

    static native int getOneOneCode();
}
