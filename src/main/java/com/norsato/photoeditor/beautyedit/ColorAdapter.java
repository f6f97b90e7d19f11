/*
 * Turns an array of ARGB colours into swatch views: each bound item gets a freshly built shape
 * drawable as its background, rectangle or oval as chosen at construction.
 */
package com.norsato.photoeditor.beautyedit;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jsn.beautyplusmagicselfie.R;

/** Colour swatches (ARGB ints) for a horizontal list, square or round. */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.Holder> {
    private final Context context;
    private final int[] colors;
    private final boolean square;

    public ColorAdapter(Context context, int[] colors, boolean square) {
        this.context = context;
        // The array is held as given, so position i always shows colors[i] and callers can index
        // the same array on a tap.
        this.colors = colors;
        this.square = square;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the item view itself.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.color_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // A new drawable per bind, so a recycled view never keeps the previous item's colour.
        GradientDrawable swatch = new GradientDrawable();
        // With square false the oval looks round only if color_item is square.
        swatch.setShape(square ? GradientDrawable.RECTANGLE : GradientDrawable.OVAL);
        swatch.setColor(colors[position]);
        holder.itemView.setBackground(swatch);
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
