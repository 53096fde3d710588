/*
 * Feeds a RecyclerView strip of fixed-size ImageViews. Positions 0 to n−1 show the n used frames
 * from the image loader's disk cache, and the rest show the bundled frames by resource id. With 1
 * used frame and the 3 bundled ones the strip holds 4 items, and position 1 shows
 * originalImageResource[0]. Taps go to the MyClickListener with the holder's current adapter
 * position.
 */
package com.fenrotia.photo.pipcamera.effect.pip.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenrotia.photo.pipcamera.effect.myinterface.MyClickListener;
import com.fenrotia.photo.pipcamera.effect.pip.model.PIPSubCategory;
import com.fenrotia.photo.pipcamera.effect.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;

/**
 * Frame strip: first the used (downloaded) frames, then the bundled ones. A tap reports the
 * position to the listener, so positions below the used list's size are used frames.
 */
public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.ViewHolder> {

    private ArrayList<PIPSubCategory> usedImages;
    private MyClickListener listener;
    private ImageSize imageSize;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public HorizontalAdapter(ArrayList<PIPSubCategory> usedImages, MyClickListener listener, ImageSize imageSize) {
        this.usedImages = usedImages;
        this.listener = listener;
        this.imageSize = imageSize;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        // Every cell gets the width and height of imageSize.
        imageView.setLayoutParams(new RecyclerView.LayoutParams(imageSize.getWidth(), imageSize.getHeight()));
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (position < usedImages.size()) {
            // Used frames were downloaded before, so they come from the image loader's disk cache.
            String frameUrl = usedImages.get(position).getOrigURL();
            imageLoader.displayImage("file://" + imageLoader.getDiskCache().get(frameUrl).getAbsolutePath(),
                    holder.imageView, imageSize);
        } else {
            // Subtracting the used count maps the first bundled position back to index 0.
            holder.imageView.setImageResource(Utils.originalImageResource[position - usedImages.size()]);
        }
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not bind time, so it follows the item if it
                // has moved since binding.
                listener.onHorizontalListItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Used frames plus every bundled frame; with no used frames only the bundled ones show.
        return usedImages.size() + Utils.originalImageResource.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
