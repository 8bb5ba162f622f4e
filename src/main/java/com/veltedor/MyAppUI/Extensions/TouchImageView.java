/*
 * Pinch-to-zoom image view: a ScaleGestureDetector feeds each pinch step into a matrix that scales
 * the image around the fingers. The view switches between its fitted layout and that matrix as the
 * zoom leaves 1 or returns to it.
 */
package com.veltedor.MyAppUI.Extensions;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

// an image view that zooms the image with a pinch (from its fitted size up to 4 times)
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_SCALE = 4f;

    private final Matrix zoomMatrix = new Matrix();
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (scale == 1f) {
                    // Starting from the matrix the fitted layout produced keeps the first zoom
                    // step from jumping.
                    zoomMatrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                // The step is applied as a ratio to the clamped scale: at 2 with a factor of 3,
                // the target of 6 is clamped to 4, so the matrix is scaled by 2.
                float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                zoomMatrix.postScale(newScale / scale, newScale / scale, detector.getFocusX(), detector.getFocusY());
                scale = newScale;
                if (scale == 1f) {
                    // Back at 1, the fitted layout takes over again and any earlier zoom position
                    // is dropped.
                    setScaleType(ScaleType.FIT_CENTER);
                } else {
                    setImageMatrix(zoomMatrix);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // While zoomed or pinching, the parent is asked not to take the touch stream, so an
        // enclosing scroller does not steal the gesture.
        getParent().requestDisallowInterceptTouchEvent(scale > 1f || scaleDetector.isInProgress());
        return true;
    }
}
