/*
 * Shows a grid of image URLs as square thumbnails sized to fit three to a row across the window
 * width, building on CommonBaseAdapter's item-layout handling. Each bind resizes the cell, labels
 * GIF URLs, loads a size-suffixed URL through Glide and sets a tap that opens
 * PicturePreviewActivity over the whole list at that position.
 */
package com.welmerex.mobileark.ui.adapter.workcircle;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welmerex.mobileark.pad.adapter.message.base.CommonBaseAdapter;
import com.welmerex.mobileark.pad.adapter.message.base.ViewHolder;
import com.welmerex.mobileark.ui.activity.workcircle.PicturePreviewActivity;
import com.welmerex.util.ViewUtil;
import com.gzgas.mobileark.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collection;

public class CircleListImageAdapter extends CommonBaseAdapter<String> {
    private final int IMAGE_PREVIEW = 4;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private Context context;

    private int oneImgHeight;
    private int imagePadding;
    private String imageSize;

    public CircleListImageAdapter(Context context) {
        super(context, R.layout.mobark_item_circle_item_image);
        this.context = context;
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.mobark_circle_image_loading)
            .showImageOnLoading(R.drawable.mobark_circle_image_loading)
            .showImageOnFail(R.drawable.mobark_circle_image_loading).cacheInMemory(true).cacheOnDisk(true).build();
        imageLoader = ImageLoader.getInstance();
        // Example: on a 1080px window where 20dp is 60px, the cell edge is (1080 - 60) / 3 = 340,
        // so imageSize becomes "_340x340" and is appended to each URL that is loaded.
        oneImgHeight = (ViewUtil.getWindowWidth(context) - ViewUtil.dip2px(context, 20)) / 3;
        imagePadding = ViewUtil.dip2px(context, 5);
        imageSize = "_" + oneImgHeight + "x" + oneImgHeight;
    }

    @Override
    public void setData(Collection<String> collection) {
        super.setData(collection);
        // Recomputes the cell edge from the current window width whenever new data arrives, so
        // cells bound afterwards use that width.
        oneImgHeight = (ViewUtil.getWindowWidth(context) - ViewUtil.dip2px(context, 20)) / 3;
    }

    @Override
    public void convert(ViewHolder holder, final String item) {
        final ImageView imageView = (ImageView) holder.getView(R.id.mobark_circle_item_image);
        TextView gidLab = (TextView) holder.getView(R.id.group_grid_item_gif);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
        lp.width = oneImgHeight;
        lp.height = oneImgHeight;
        lp.leftMargin = imagePadding;
        lp.bottomMargin = imagePadding;
        imageView.setLayoutParams(lp);
        // The check is case-sensitive, so a URL ending in ".GIF" gets no label.
        if (item.endsWith(".gif")) {
            gidLab.setVisibility(View.VISIBLE);
        } else {
            gidLab.setVisibility(View.GONE);
        }
        // Skips a new Glide request when the view's tag already equals the size-suffixed URL it
        // would load.
        if (imageView.getTag() == null || !(item + imageSize).equals(imageView.getTag().toString())) {
            Glide.with(context).load(item + imageSize).asBitmap().placeholder(R.drawable.mobark_circle_image_loading).into(imageView);
        }
        // getData must return an ArrayList, or this cast throws ClassCastException; the same list
        // is passed as both list arguments to the preview.
        final ArrayList<String> mSelectedPaths = (ArrayList<String>) getData();
        final int position = holder.getPosition();
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PicturePreviewActivity.actionStart(context, mSelectedPaths, mSelectedPaths, position, IMAGE_PREVIEW, false);
            }
        });
        // Lets CommonBaseAdapter finish the bind after this class has done its own work.
        super.convert(holder, item);

    }

}
