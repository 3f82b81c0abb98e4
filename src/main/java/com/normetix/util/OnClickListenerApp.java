/*
 * Binds an item's position, plus a type string or a child position, to a click handler, so one
 * View.OnClickListener can report which item was tapped. Each constructor stores a single callback
 * kind, and onClick forwards the view and the stored values to whichever callback is non-null.
 */
package com.normetix.util;

import android.view.View;

public class OnClickListenerApp implements View.OnClickListener {
    private OnClickCallback onClickCallback;
    private OnClickCallbackType onClickCallbackType;
    private OnClickCallbackChild onClickCallbackChild;
    /**
     * These default to 0 and "" when the chosen constructor does not set them.
     */
    private int position = 0;
    private int childPosition = 0;
    private String type = "";

    public OnClickListenerApp(int position, OnClickCallback onClickCallback) {
        this.position = position;
        this.onClickCallback = onClickCallback;
    }

    public OnClickListenerApp(int position, OnClickCallbackType onClickCallbackType, String type) {
        this.position = position;
        this.onClickCallbackType = onClickCallbackType;
        this.type = type;
    }

    /**
     * The position here is handed on as the group position.
     */
    public OnClickListenerApp(int position, int childPosition, OnClickCallbackChild onClickCallbackChild) {
        this.position = position;
        this.childPosition = childPosition;
        this.onClickCallbackChild = onClickCallbackChild;
    }


    public interface OnClickCallback {
        void onClicked(View v, int position);

    }

    public interface OnClickCallbackType {
        void onClicked(View v, String type, int position);

    }

    public interface OnClickCallbackChild {
        void onClicked(View v, int groupPosition, int childPosition);

    }

    @Override
    public void onClick(View view) {
        // Each constructor sets one callback and leaves the other two null, so at most one of
        // these branches runs on a click.
        if (onClickCallback != null) {
            onClickCallback.onClicked(view, position);
        }
        if (onClickCallbackType != null) {
            onClickCallbackType.onClicked(view, type, position);
        }
        if (onClickCallbackChild != null) {
            onClickCallbackChild.onClicked(view, position, childPosition);
        }
    }
}
