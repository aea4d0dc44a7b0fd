/*
 * Each function forwards to a single platform or library call: a cast, a constructor or builder, a
 * dispatcher getter, or a saved-attribute call, plus two empty functions. The object holds no
 * state, so the functions are independent and may be called in any order.
 */
package androidx.core.os

import android.content.ClipData
import android.content.Context
import android.content.res.TypedArray
import android.hardware.camera2.params.MultiResolutionStreamInfo
import android.os.OutcomeReceiver
import android.util.AttributeSet
import android.view.ContentInfo
import android.view.inspector.InspectionCompanion
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.activity.ComponentDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout

/** Wraps calls to newer platform APIs so callers don't reference those types directly. */
object ProfilingExternalSyntheticApiModelOutline0 {
  /**
   * A null argument returns null; a non-null object that is not an OutcomeReceiver throws
   * ClassCastException.
   */
  fun asOutcomeReceiver(obj: Any?): OutcomeReceiver<*, *>? {
    return obj as OutcomeReceiver<*, *>?
  }

  fun newContentInfoBuilder(data: ClipData, source: Int): ContentInfo.Builder {
    return ContentInfo.Builder(data, source)
  }

  /**
   * Starts the builder from an existing ContentInfo instead of raw clip data.
   */
  fun newContentInfoBuilder(other: ContentInfo): ContentInfo.Builder {
    return ContentInfo.Builder(other)
  }

  fun newUninitializedPropertyMapException(): InspectionCompanion.UninitializedPropertyMapException {
    return InspectionCompanion.UninitializedPropertyMapException()
  }

  /**
   * Same nullable cast rule: null passes through, any other type throws.
   */
  fun asOnBackInvokedCallback(obj: Any?): OnBackInvokedCallback? {
    return obj as OnBackInvokedCallback?
  }

  fun getOnBackInvokedDispatcher(dialog: ComponentDialog): OnBackInvokedDispatcher {
    return dialog.getOnBackInvokedDispatcher()
  }

  /**
   * Has no body and returns immediately.
   */
  fun doNothing() {
  }

  fun saveStyleableAttributeData(
    coordinatorLayout: CoordinatorLayout,
    context: Context,
    styleable: IntArray,
    attrs: AttributeSet?,
    typedArray: TypedArray,
    defStyleAttr: Int,
    defStyleRes: Int
  ) {
    // Passes all six remaining arguments through unchanged and in order; attrs may be null.
    coordinatorLayout.saveAttributeDataForStyleable(
      context,
      styleable,
      attrs,
      typedArray,
      defStyleAttr,
      defStyleRes
    )
  }

  fun doNothingToo() {
  }

  fun createMultiResolutionStreamInfo(width: Int, height: Int, physicalCameraId: String): MultiResolutionStreamInfo {
    return MultiResolutionStreamInfo(width, height, physicalCameraId)
  }
}
