/*
 * Feeds a RecyclerView one tile per drawable resource id in the array it is given, in array order.
 * Each created view is inflated from sticker_item and gets a new GradientDrawable background in
 * the separator colour: a rectangle when square is true, an oval otherwise. Binding only swaps the
 * image, so the shape and colour set at creation carry over to recycled views. The item count is
 * the array's length, so an empty array shows no tiles.
 */
package com.norsato.photoeditor.beautyedit;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import jsn.beautyplusmagicselfie.R;

/** The drawables of a horizontal list, each on a square (or round) tile. */
public class StickersAdapter extends RecyclerView.Adapter<StickersAdapter.Holder> {
    private final Context context;
    private final int[] drawables;
    private final boolean square;

    public StickersAdapter(Context context, int[] drawables, boolean square) {
        this.context = context;
        this.drawables = drawables;
        this.square = square;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout's root must be an ImageView, since onBindViewHolder casts itemView to one.
        View view = LayoutInflater.from(context).inflate(R.layout.sticker_item, parent, false);
        GradientDrawable tile = new GradientDrawable();
        tile.setShape(square ? GradientDrawable.RECTANGLE : GradientDrawable.OVAL);
        tile.setColor(context.getResources().getColor(R.color.seperator));
        view.setBackground(tile);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ((ImageView) holder.itemView).setImageResource(drawables[position]);
    }

    @Override
    public int getItemCount() {
        return drawables.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
