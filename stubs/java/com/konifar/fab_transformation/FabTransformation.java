/*
 * Stand-in for the fab-transformation library (not served by any registry): turns a floating
 * button into another view and back by visibility, without animation.
 */
package com.konifar.fab_transformation;

import android.view.View;
import android.view.ViewGroup;

public class a_2 {
    private final View fab;
    private b listener;

    public interface b {
        void a();

        void b();
    }

    private a_2(View fab) {
        this.fab = fab;
    }

    public static a_2 a(View fab) {
        return new a_2(fab);
    }

    public a_2 a(b listener) {
        this.listener = listener;
        return this;
    }

    /** Turns the fab into the given view (a bar; the static a(View) takes the fab). */
    public void a(ViewGroup view) {
        swap(fab, view);
    }

    /** Turns the given view back into the fab. */
    public void b(View view) {
        swap(view, fab);
    }

    private void swap(View from, View to) {
        if (listener != null) {
            listener.a();
        }
        from.setVisibility(View.GONE);
        to.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.b();
        }
    }
}
