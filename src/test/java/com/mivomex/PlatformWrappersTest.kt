/*
 * Checks that each static method of the class imported as Wrappers passes its call straight to the
 * platform API it covers. These are the content info builders, the multi-resolution stream info
 * constructor, casts to OutcomeReceiver and OnBackInvokedCallback, an inspector exception, a
 * dialog's back dispatcher, and a view's record of where its styled attributes came from.
 */
package com.mivomex

import android.content.ClipData
import android.hardware.camera2.params.MultiResolutionStreamInfo
import android.os.OutcomeReceiver
import android.view.ContentInfo
import android.view.View
import android.view.inspector.InspectionCompanion
import android.window.OnBackInvokedCallback
import androidx.activity.ComponentDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.os.ProfilingExternalSyntheticApiModelOutline0 as Wrappers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class PlatformWrappersTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun eachWrapperHandsItsCallOnUnchanged() {
        val clip = ClipData.newPlainText("note", "hello")
        val info = Wrappers.newContentInfoBuilder(clip, ContentInfo.SOURCE_CLIPBOARD)
            .setFlags(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT).build()
        assertSame(clip, info.clip)
        assertEquals(ContentInfo.SOURCE_CLIPBOARD, info.source)
        // Building from an existing ContentInfo copies its clip, source and flags.
        val copy = Wrappers.newContentInfoBuilder(info).build()
        assertEquals(
            listOf(clip, ContentInfo.SOURCE_CLIPBOARD, ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT),
            listOf(copy.clip, copy.source, copy.flags),
        )

        val stream = Wrappers.createMultiResolutionStreamInfo(640, 480, "2")
        // Relies on MultiResolutionStreamInfo's value equality.
        assertEquals(MultiResolutionStreamInfo(640, 480, "2"), stream)

        val receiver = OutcomeReceiver<String, Exception> { }
        val callback = OnBackInvokedCallback { }
        // The as-methods are plain casts: null passes through, the same object comes back, and a
        // wrong type throws ClassCastException rather than being converted.
        assertNull(Wrappers.asOutcomeReceiver(null))
        assertSame(receiver, Wrappers.asOutcomeReceiver(receiver))
        assertThrows(ClassCastException::class.java) { Wrappers.asOutcomeReceiver(callback) }
        assertNull(Wrappers.asOnBackInvokedCallback(null))
        assertSame(callback, Wrappers.asOnBackInvokedCallback(callback))
        assertThrows(ClassCastException::class.java) { Wrappers.asOnBackInvokedCallback(receiver) }

        assertEquals(
            InspectionCompanion.UninitializedPropertyMapException::class.java,
            Wrappers.newUninitializedPropertyMapException().javaClass,
        )

        val dialog = ComponentDialog(context)
        // This must be the dialog's own dispatcher, not a new one.
        assertSame(dialog.onBackInvokedDispatcher, Wrappers.getOnBackInvokedDispatcher(dialog))

        val layout = CoordinatorLayout(context)
        val styleable = androidx.coordinatorlayout.R.styleable.CoordinatorLayout
        val style = androidx.coordinatorlayout.R.style.Widget_Support_CoordinatorLayout
        // There is no AttributeSet and no theme attribute, so every value comes from the default
        // CoordinatorLayout style.
        val values = context.obtainStyledAttributes(null, styleable, 0, style)
        // Views keep attribute data only while attribute debugging is on, and show it only then.
        ReflectionHelpers.setStaticField(View::class.java, "sDebugViewAttributes", true)
        try {
            // Afterwards the view maps each styled attribute to the resource that supplied it.
            // statusBarBackground came from the default style, so it maps to that style's id.
            Wrappers.saveStyleableAttributeData(layout, context, styleable, null, values, 0, style)
            assertEquals(
                style,
                layout.attributeSourceResourceMap[androidx.coordinatorlayout.R.attr.statusBarBackground],
            )
        } finally {
            // The flag is static, so it is reset even when the assertion fails.
            ReflectionHelpers.setStaticField(View::class.java, "sDebugViewAttributes", false)
        }
    }
}
