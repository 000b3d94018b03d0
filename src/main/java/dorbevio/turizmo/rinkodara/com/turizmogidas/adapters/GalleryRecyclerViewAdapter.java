/*
 * Shows photo and video thumbnails as rounded cards and opens the matching viewer on tap. During
 * bind each holder stores its media item and position, and onClick uses them to pick the viewer. A
 * tap on the thumbnail, or for 360 media on the extra 360 button, goes through the same onClick.
 * Photos open MediaSliderActivity with the whole list and the tapped position. 360 videos open
 * Test360VideoActivity, and other videos open TestVideoActivityExo, both by media id.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.GlideApp;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.MediaSliderActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.Test360VideoActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.TestVideoActivityExo;

import java.util.List;

public class GalleryRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static String TAG = "GalleryRecyclerVi.";

    private Context context;

    private List<MediaModel> list;
    private final boolean showSlider;


    public GalleryRecyclerViewAdapter(List<MediaModel> list, Context context, boolean openSlider) {
        this.context = context;
        this.list = list;
        showSlider = openSlider;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.gallery_fotovideo_item, parent, false);
        CardView view = v.findViewById(R.id.card_view);
        // CardView.setRadius works in pixels, so every card gets a fixed 50 px corner radius.
        view.setRadius(50f);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder");
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.bind(list.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder never calls list.get on it.
        return list == null ? 0 : list.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView galleryImg;
        private MediaModel media;
        private int position;
        private Button button360;

        private ItemViewHolder(View view) {
            super(view);
            galleryImg = view.findViewById(R.id.galleryImg);
            button360 = view.findViewById(R.id.button360);
        }

        /**
         * Stores the media and position in the holder so onClick, which the holder itself
         * implements, acts on the item most recently bound.
         */
        private void bind(MediaModel media, int position) {
            Log.d(TAG, "bind() mediaType: " + media.getType() + ", is360: " + media.is360());
            this.media = media;
            this.position = position;
            // getAnyUrl supplies the image URL, and spinner_placeholder is shown until Glide
            // finishes loading.
            GlideApp.with(context)
                    .load(media.getAnyUrl())
                    .placeholder(R.drawable.spinner_placeholder)
                    .centerCrop()
                    .into(galleryImg);
            galleryImg.setOnClickListener(this);
            // The visibility is set in both branches because holders are reused; without the GONE
            // branch a non-360 item could show a 360 button left over from an earlier bind.
            if (media.is360()) {
                button360.setVisibility(View.VISIBLE);
                button360.setOnClickListener(this);
            } else {
                button360.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            Log.d(TAG, "onHover*()");
            // The media field is only null before the first bind, so a click at that point is
            // logged and ignored.
            if (media == null) {
                Log.e(TAG, "(media == null)");
                return;
            }
            Intent intentGallery = null;
            if (media.getType() == MediaModel.TYPE_FOTO) {
                // The slider receives the full list rather than only this item, together with the
                // item's position in that list.
                intentGallery = MediaSliderActivity.newInstance(context, list, position);
            }
            else if (media.getType() == MediaModel.TYPE_VIDEO && media.is360()) {
                intentGallery = Test360VideoActivity.newInstance(context, media.getMediaId());
            }
            else if (media.getType() == MediaModel.TYPE_VIDEO && !media.is360()) {
                intentGallery = TestVideoActivityExo.newInstance(context,media.getMediaId());
            }

            // Any other type gives no intent, so the tap does nothing.
            if (intentGallery != null) context.startActivity(intentGallery);
        }

    }

}
