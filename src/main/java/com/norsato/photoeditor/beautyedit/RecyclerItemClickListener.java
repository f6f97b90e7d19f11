package com.norsato.photoeditor.beautyedit;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/** Reports a tap on an item of a RecyclerView with the item's view and adapter position. */
public class RecyclerItemClickListener extends RecyclerView.SimpleOnItemTouchListener {
    private final OnItemClickListener listener;
    private final GestureDetector tapDetector;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
        // Quick taps on two items are two taps, not a double tap.
        tapDetector.setOnDoubleTapListener(null);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        if (tapDetector.onTouchEvent(e) && child != null) {
            listener.onItemClick(child, view.getChildAdapterPosition(child));
        }
        return false;
    }
}
