/*
 * Forwards each global layout pass of a view tree to NewCreatePictureReferenceActivity's static
 * onLayoutChanged, passing the activity given at construction.
 */
package com.synefen.smartmeasure.activities;

import android.view.ViewTreeObserver;

final class PictureReferenceLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    PictureReferenceLayoutListener(NewCreatePictureReferenceActivity view) {
        super();
        activity = view;
    }

    @Override
    public final void onGlobalLayout() {
        NewCreatePictureReferenceActivity.onLayoutChanged(activity);
    }

    private NewCreatePictureReferenceActivity activity;
}
