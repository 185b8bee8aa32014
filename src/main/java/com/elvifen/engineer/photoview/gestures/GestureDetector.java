/*
 * Contract for feeding MotionEvents to a detector that reports gestures to an OnGestureListener.
 */
package com.elvifen.engineer.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    public boolean onTouchEvent(MotionEvent ev);

    public boolean isScaling();

    public void setOnGestureListener(OnGestureListener listener);

}
