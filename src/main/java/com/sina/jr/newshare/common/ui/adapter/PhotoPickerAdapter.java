/*
 * Shows picked photo file paths as a grid of thumbnails followed by one "add photo" tile.
 * buildItems wraps every path as view type 1 and appends a type-2 entry, so the item count is the
 * number of photos plus one. Photo tiles receive the adapter so that their delete icon can call
 * removePhoto, which removes the path and rebuilds through setPhotos. The add tile gets the
 * external click listener. Both holders make their image square once layout has measured its
 * width.
 */
package com.sina.jr.newshare.common.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sina.jr.newshare.R;
import com.sina.jr.newshare.common.model.VMTypeModel;
import com.sina.jr.newshare.lib.listener.DebouncedClickListener;

import java.util.ArrayList;
import java.util.List;

public class PhotoPickerAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Kept by reference, so removePhoto removes from the caller's list.
     */
    private List<String> photos;
    private List<VMTypeModel> items;
    private View.OnClickListener listener;

    public PhotoPickerAdapter(Context context, List<String> photos, View.OnClickListener listener) {
        this.context = context;
        this.photos = photos;
        // buildItems replaces a null photos list with an empty one, so the add tile still shows.
        this.items = buildItems();
        this.listener = listener;
    }

    private List<VMTypeModel> buildItems() {
        if (photos == null) {
            photos = new ArrayList<>();
        }
        List<VMTypeModel> items = new ArrayList<>();
        for (String photo : photos) {
            items.add(new VMTypeModel(photo, 1));
        }
        // trailing entry for the "add photo" button
        items.add(new VMTypeModel(null, 2));
        return items;
    }

    /**
     * List.remove removes only the first equal path. setPhotos then rebuilds all rows and redraws
     * everything.
     */
    private void removePhoto(String photo) {
        if (TextUtils.isEmpty(photo) || photos == null) {
            return;
        }
        if (photos.contains(photo)) {
            photos.remove(photo);
            setPhotos(photos);
        }
    }

    /**
     * A null argument keeps the current photos.
     */
    public void setPhotos(List<String> photos) {
        if (photos == null) {
            return;
        }
        this.photos = photos;
        this.items = buildItems();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The add tile needs no binding, because its click listener is set when it is created.
        if (holder == null || items.get(position) == null) {
            return;
        }
        VMTypeModel item = items.get(position);
        if (holder instanceof PhotoViewHolder) {
            ((PhotoViewHolder) holder).bindPhoto((String) item.data);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:
                holder = new PhotoViewHolder(LayoutInflater.from(context).inflate(R.layout.app_lay_photo, parent, false), this);
                break;

            case 2:
                // The add tile takes the listener given to the constructor, so the caller decides
                // what adding a photo does.
                holder = new AddPhotoViewHolder(LayoutInflater.from(context).inflate(R.layout.app_lay_add_photo, parent, false), listener);
                break;

            default:
                holder = new PhotoViewHolder(LayoutInflater.from(context).inflate(R.layout.app_lay_photo, parent, false), this);
                break;
        }
        return holder;
    }

    private static class PhotoViewHolder extends RecyclerView.ViewHolder {

        private View rootView;

        private ImageView photoView;

        private ImageView deleteView;

        /**
         * Adapter to call on delete; its private removePhoto is reachable because this holder is
         * nested inside it.
         */
        private PhotoPickerAdapter owner;

        /**
         * Path bound most recently. The delete click reads it at click time, so it follows the
         * holder through recycling.
         */
        private String photoPath;

        private PhotoViewHolder(View itemView, PhotoPickerAdapter owner) {
            super(itemView);

            this.rootView = itemView;
            this.photoView = itemView.findViewById(R.id.iv_photo);
            this.deleteView = itemView.findViewById(R.id.iv_delete);
            this.owner = owner;


            // keep the image square once its width is known
            this.photoView.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)
                            photoView.getLayoutParams();
                    // Assumes the image's layout params are margin params; the height is set to
                    // the measured width in pixels.
                    layoutParams.height = photoView.getWidth();
                    photoView.setLayoutParams(layoutParams);
                }
            });
            this.deleteView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (!TextUtils.isEmpty(photoPath)) {
                        PhotoViewHolder.this.owner.removePhoto(photoPath);
                    }
                }
            });
        }

        /**
         * An inSampleSize above 1 makes the decoder subsample, and the platform rounds it down to
         * a power of two. So 5 acts as 4, and a 4000x3000 photo decodes at about 1000x750. If the
         * file cannot be decoded, decodeFile returns null and the image is cleared.
         */
        private void bindPhoto(String path) {
            this.photoPath = path;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 5;
            Bitmap bitmap = BitmapFactory.decodeFile(this.photoPath, options);
            this.photoView.setImageBitmap(bitmap);
        }

    }

    private static class AddPhotoViewHolder extends RecyclerView.ViewHolder {

        private View rootView;

        private ImageView addImageView;

        private AddPhotoViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView);

            this.rootView = itemView;
            this.addImageView = itemView.findViewById(R.id.iv_add);
            // keep the button square once its width is known
            this.addImageView.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)
                            addImageView.getLayoutParams();
                    layoutParams.height = addImageView.getWidth();
                    addImageView.setLayoutParams(layoutParams);
                }
            });
            this.addImageView.setOnClickListener(listener);
        }

    }

}
