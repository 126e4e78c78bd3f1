package com.calvabex.ads.nativo;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The container a Nativo ad is placed in within a section list.
 */
public class NativoLayout extends FrameLayout {
    public NativoLayout(Context context) {
        super(context);
    }
}
