/*
 * Stand-in for the fab-transformation library (not served by any registry): turns a floating
 * button into another view and back by visibility, without animation.
 */
package com.konifar.fab_transformation;

import android.view.View;

public class FabTransformation {
    private final View fab;
    private OnTransformListener listener;

    public interface OnTransformListener {
        void onStartTransform();

        void onEndTransform();
    }

    private FabTransformation(View fab) {
        this.fab = fab;
    }

    public static FabTransformation with(View fab) {
        return new FabTransformation(fab);
    }

    public FabTransformation setListener(OnTransformListener listener) {
        this.listener = listener;
        return this;
    }

    /** Turns the fab into the given view. */
    public void transformTo(View view) {
        swap(fab, view);
    }

    /** Turns the given view back into the fab. */
    public void transformFrom(View view) {
        swap(view, fab);
    }

    private void swap(View from, View to) {
        if (listener != null) {
            listener.onStartTransform();
        }
        from.setVisibility(View.GONE);
        to.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onEndTransform();
        }
    }
}
