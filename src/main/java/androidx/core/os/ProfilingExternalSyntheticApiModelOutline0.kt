/*
 * Gathers one-line static wrappers that each build, cast or call one platform or library object
 * and return the result unchanged. They keep no shared state and need no call order. With
 * @JvmStatic, Java code calls them as plain static methods rather than through the object
 * instance.
 */
package androidx.core.os

import android.content.ClipData
import android.content.Context
import android.content.res.TypedArray
import android.media.session.MediaSession
import android.os.Bundle
import android.os.OutcomeReceiver
import android.util.AttributeSet
import android.view.ContentInfo
import android.view.WindowInsets
import android.view.inspector.InspectionCompanion
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.activity.ComponentDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout

/** Outlined constructors, casts and calls for APIs newer than the minimum SDK. */
object ProfilingExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun newMediaSession(context: Context?, tag: String?, sessionInfo: Bundle?): MediaSession {
        return MediaSession(context, tag, sessionInfo)
    }

    @JvmStatic
    fun outcomeReceiverOf(`object`: Any?): OutcomeReceiver<*, *>? {
        // The generic arguments can't be checked at runtime, but the interface itself is, so a
        // non-null object of another type throws ClassCastException while null comes back as null.
        return `object` as OutcomeReceiver<*, *>?
    }

    @JvmStatic
    fun newContentInfoBuilder(clip: ClipData?, source: Int): ContentInfo.Builder {
        return ContentInfo.Builder(clip, source)
    }

    @JvmStatic
    fun newContentInfoBuilderFrom(payload: ContentInfo?): ContentInfo.Builder {
        return ContentInfo.Builder(payload)
    }

    @JvmStatic
    fun newWindowInsetsBuilder(): WindowInsets.Builder {
        return WindowInsets.Builder()
    }

    @JvmStatic
    fun newUninitializedPropertyMapException(): InspectionCompanion.UninitializedPropertyMapException {
        return InspectionCompanion.UninitializedPropertyMapException()
    }

    @JvmStatic
    fun onBackInvokedCallbackOf(`object`: Any?): OnBackInvokedCallback? {
        // As with outcomeReceiverOf, null passes through and any other non-OnBackInvokedCallback
        // value throws ClassCastException.
        return `object` as OnBackInvokedCallback?
    }

    @JvmStatic
    fun onBackInvokedDispatcherOf(componentDialog: ComponentDialog): OnBackInvokedDispatcher {
        return componentDialog.getOnBackInvokedDispatcher()
    }

    /**
     * The body is empty, so a call has no effect.
     */
    @JvmStatic
    fun empty() {}

    @JvmStatic
    fun saveAttributeData(
        layout: CoordinatorLayout,
        context: Context?,
        map: IntArray?,
        attrs: AttributeSet?,
        stream: TypedArray?,
        namespaceId: Int,
        attributeId: Int
    ) {
        // All six arguments are passed through in the same order; the layout is the receiver, and
        // the two ints are not checked here.
        layout.saveAttributeDataForStyleable(
            context, map, attrs, stream, namespaceId, attributeId
        )
    }
}
