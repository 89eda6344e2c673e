/*
 * Binds recommended work circles to a RecyclerView, with one item layout per circle that holds a
 * circular cover, the circle's name and a followed badge. The list passed to the constructor
 * serves directly as the data, so the item count and bindings follow it. Cover taps go to an
 * optional OnCircleHeadClickListener, set after construction, along with the bound position.
 */
package com.welmerex.mobileark.ui.adapter.workcircle;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.gzgas.mobileark.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.ArrayList;

public class CircleListHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnCircleHeadClickListener circleHeadListener;
    private ArrayList<WorkGroupinfo> circleRecommendList = new ArrayList<>();// 推荐工作圈数据列表

    /**
     * One placeholder serves for loading, failure and empty URLs; covers are cached in memory and
     * on disk and drawn as circles.
     */
    protected DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.mobark_circle_zhanwie)
            .showImageOnLoading(R.drawable.mobark_circle_zhanwie).showImageOnFail(R.drawable.mobark_circle_zhanwie).cacheInMemory(true)
            .cacheOnDisk(true).displayer(new CircleBitmapDisplayer()).build();

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    public CircleListHomeAdapter(ArrayList<WorkGroupinfo> list) {
        // Replaces the default empty list with the caller's reference; a null list would make
        // getItemCount throw.
        this.circleRecommendList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // There is only one view type, so viewType is ignored; passing the parent with false
        // applies the parent's layout params without attaching the view, because RecyclerView
        // attaches it itself.
        CircleRecItemHolder circleRecItemHolder = new CircleRecItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mobark_item_circle_home_recomend, parent, false));
        viewHolder = circleRecItemHolder;
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        CircleRecItemHolder circleRecItemHolder = (CircleRecItemHolder) holder;
        imageLoader.displayImage(circleRecommendList.get(position).cover, circleRecItemHolder.circleCover, options);
        // The badge shows only when followed is exactly "1"; null, "0" or any other value hides
        // it, and the GONE branch also clears a badge left on a recycled holder.
        if ("1".equals(circleRecommendList.get(position).followed)) {
            circleRecItemHolder.circleFollow.setVisibility(View.VISIBLE);
        } else {
            circleRecItemHolder.circleFollow.setVisibility(View.GONE);
        }
        circleRecItemHolder.circleName.setText(circleRecommendList.get(position).name);
        circleRecItemHolder.circleCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional, so cover taps before setOnCircleHeadRecClickListener
                // is called do nothing; the position passed on is the one captured at bind time.
                if (circleHeadListener != null) {
                    circleHeadListener.onCircleCoverClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return circleRecommendList.size();
    }

    public void setOnCircleHeadRecClickListener(OnCircleHeadClickListener l) {
        this.circleHeadListener = l;
    }

    public interface OnCircleHeadClickListener {
        void onCircleCoverClick(View v, int position);
    }

    public static class CircleRecItemHolder extends RecyclerView.ViewHolder {
        public ImageView circleCover;
        public ImageView circleFollow;
        public TextView circleName;

        public CircleRecItemHolder(View itemView) {
            super(itemView);
            circleCover = (ImageView) itemView.findViewById(R.id.circle_cover);
            circleFollow = (ImageView) itemView.findViewById(R.id.circle_follow);
            circleName = (TextView) itemView.findViewById(R.id.circle_name);
        }
    }

}
