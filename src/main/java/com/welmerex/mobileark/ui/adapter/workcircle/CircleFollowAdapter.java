/*
 * Backs a single list that shows the user's followed work circles first and recommended circles
 * after them, turning each flat position into one of those two sections. When the followed list is
 * flagged as empty, the followed section shrinks to one placeholder row that shows a no-follow
 * layout instead of circle data. Rows are recycled through a ViewHolder kept in the view tag, so
 * every bind resets each child's visibility before filling it. Taps on the attention label and the
 * edit icon go to the attentionCallBack with the flat position, and the caller maps that position
 * back to a section.
 */
package com.welmerex.mobileark.ui.adapter.workcircle;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.util.Utils;
import com.gzgas.mobileark.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class CircleFollowAdapter extends BaseAdapter {
    private static final int NO_ATTENTION = 0;// 未关注
    private static final int ATTENTION = 1;// 已关注
    /**
     * Switches the followed section to a single placeholder row; getCount, getCircleAllViewCount
     * and getView all read it.
     */
    private boolean isNoMyCircle = false;// 我的已关注工作圈列表是否为空
    private List<WorkGroupinfo> myCircleAll = new ArrayList<WorkGroupinfo>();// 我的已关注工作圈数据列表
    private ArrayList<WorkGroupinfo> recCircleAll = new ArrayList<WorkGroupinfo>();// 推荐工作圈数据列表
    private LayoutInflater inflater;
    private Context context;
    private attentionCallBack mCallBack;
    private DisplayImageOptions options;
    protected ImageLoader imageLoader;

    public CircleFollowAdapter(Context context, attentionCallBack callback) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.mCallBack = callback;
        // One placeholder drawable serves for loading, failure and empty URLs; covers are cached
        // in memory and on disk and drawn as circles by CircleBitmapDisplayer.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.mobark_circle_zhanwie).showImageOnFail(R.drawable.mobark_circle_zhanwie).showImageOnLoading(R.drawable.mobark_circle_zhanwie).cacheInMemory(true)
                .cacheOnDisk(true).displayer(new CircleBitmapDisplayer()).build();
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * 当 已关注工作圈 无数据时，设为true，显示资源地图图标
     */
    public void setIsNoMyCircle(boolean flag) {
        // Only stores the flag; the list does not redraw until notifyDataSetChanged is called on
        // this adapter.
        isNoMyCircle = flag;
    }

    public int getCount() {
        // Example: with the flag false, 2 followed and 3 recommended circles give 5 rows; with the
        // flag true and an empty followed list, 1 placeholder plus 3 recommended give 4.
        return (isNoMyCircle ? myCircleAll.size() + 1 : myCircleAll.size()) + recCircleAll.size();
    }

    public Object getItem(int position) {
        // Returns the position itself rather than a WorkGroupinfo; circle data is read through
        // getMyCircleAll and getrecCircleAll instead.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the layout attributes on the item's XML root are
            // ignored.
            convertView = inflater.inflate(R.layout.mobark_circle_follow_item, null);
            holder = new ViewHolder();
            holder.contactAlpha = (TextView) convertView.findViewById(R.id.contact_alpha);
            holder.contactTypeLay = (LinearLayout) convertView.findViewById(R.id.contact_type_lay);
            holder.contactType = (TextView) convertView.findViewById(R.id.contact_type);
            holder.circleName = (TextView) convertView.findViewById(R.id.tv_circle_name);
            holder.circleIntroduction = (TextView) convertView.findViewById(R.id.tv_circle_introduction);
            holder.circleAttention = (TextView) convertView.findViewById(R.id.tv_circle_attention);
            holder.circleLay = (RelativeLayout) convertView.findViewById(R.id.rl_circle_name);
            holder.circleImg = (ImageView) convertView.findViewById(R.id.circle_img);
            holder.noFollowRl = (RelativeLayout) convertView.findViewById(R.id.rl_circle_no_attention);
            holder.editImg = (ImageView) convertView.findViewById(R.id.img_circle_edit);
            holder.divider = convertView.findViewById(R.id.divider2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Positions at or past the end of the followed section are recommended circles; with 2
        // followed circles, position 2 maps to recommended index 0.
        if (position >= getCircleAllViewCount()) {
            holder.noFollowRl.setVisibility(View.GONE);
            holder.contactAlpha.setVisibility(View.GONE);
            holder.contactType.setVisibility(View.VISIBLE);
            holder.contactTypeLay.setVisibility(View.VISIBLE);
            holder.circleLay.setVisibility(View.VISIBLE);
            holder.circleName.setVisibility(View.VISIBLE);
            holder.circleIntroduction.setVisibility(View.VISIBLE);
            holder.circleAttention.setVisibility(View.VISIBLE);
            holder.circleImg.setVisibility(View.VISIBLE);
            holder.editImg.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
            // Only the first recommended row carries the section header; position 0 here means the
            // followed section has no rows, so the header appears without contactAlpha.
            if (position == getCircleAllViewCount()) {
                if (position == 0) {
                    holder.contactType.setVisibility(View.VISIBLE);
                    holder.contactType.setText(Utils.getString(R.string.circle_recommend_follow));
                } else {
                    holder.contactAlpha.setVisibility(View.VISIBLE);
                    holder.contactType.setVisibility(View.VISIBLE);
                    holder.contactType.setText(Utils.getString(R.string.circle_recommend_follow));
                }
            } else {
                holder.contactTypeLay.setVisibility(View.GONE);
            }
            holder.circleAttention.setText(Utils.getString(R.string.work_circle_pay_attention));
            // Color.parseColor needs the color resource read back as a string such as #RRGGBB and
            // throws IllegalArgumentException for anything it cannot parse.
            holder.circleAttention.setTextColor(Color.parseColor(Utils.getString(R.color.m_changestyle_font_color)));
            int recPosition = position - getCircleAllViewCount();
            holder.circleName.setText(recCircleAll.get(recPosition).name);
            holder.circleIntroduction.setText(recCircleAll.get(recPosition).remarks);
            imageLoader.displayImage(recCircleAll.get(recPosition).cover, holder.circleImg, options);
        } else {
            holder.noFollowRl.setVisibility(View.GONE);
            holder.contactAlpha.setVisibility(View.GONE);
            holder.circleLay.setVisibility(View.VISIBLE);
            holder.circleName.setVisibility(View.VISIBLE);
            holder.circleIntroduction.setVisibility(View.VISIBLE);
            holder.circleAttention.setVisibility(View.VISIBLE);
            holder.circleImg.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
            // Made visible here and then decided below when real circle data is shown; in the
            // placeholder case it stays visible.
            holder.editImg.setVisibility(View.VISIBLE);// edit
            // The first followed row carries the "my follow" section header, and later rows hide
            // it.
            if (position == 0) {
                holder.contactType.setVisibility(View.VISIBLE);
                holder.contactTypeLay.setVisibility(View.VISIBLE);
                holder.contactType.setText(Utils.getString(R.string.circle_my_follow));
            } else {
                holder.contactTypeLay.setVisibility(View.GONE);
            }
            if (isNoMyCircle) {// 当我的已关注工作圈无数据时，显示资源图标，且隐藏分割线
                holder.noFollowRl.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.circleAttention.setText(Utils.getString(R.string.work_circle_paid_attention));
                holder.circleAttention.setTextColor(Color.parseColor(Utils.getString(R.color.text_gray_circle)));
                // The edit icon appears only when the circle's administrator userid matches the
                // logged-in account, ignoring case, so every followed circle needs an
                // administrator with a non-null userid.
                if(myCircleAll.get(position).getAdministrator().userid.
                        equalsIgnoreCase(Global.getInstance().getPersonInfo().getAccount())){
                    holder.editImg.setVisibility(View.VISIBLE);
                }else{
                    holder.editImg.setVisibility(View.GONE);
                }
                holder.circleName.setText(myCircleAll.get(position).name);
                holder.circleIntroduction.setText(myCircleAll.get(position).remarks);
                imageLoader.displayImage(myCircleAll.get(position).cover, holder.circleImg, options);
            }
        }

        // Listeners are set again on every bind so that a recycled row reports its current
        // position; the view argument is the tapped control, either the attention label or the
        // edit icon.
        holder.circleAttention.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mCallBack.click(v, position);

            }
        });
        holder.editImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mCallBack.click(v, position);
            }
        });

        // Empty listeners make the header and the placeholder clickable, so taps on them are
        // consumed there and do not select the list row.
        holder.contactTypeLay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {}
        });

        holder.noFollowRl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {}
        });

        return convertView;
    }

    public void setMyCircle(List<WorkGroupinfo> list) {
        // Stores the caller's list reference without copying; it must not be null because getCount
        // reads its size, and changes appear after notifyDataSetChanged.
        this.myCircleAll = list;
    }

    public void setRecCircle(ArrayList<WorkGroupinfo> list) {
        this.recCircleAll = list;
    }

    public int getCircleAllViewCount() {
        // Counts the rows taken by the followed section: 1 placeholder when it is flagged empty,
        // otherwise one per followed circle. This count is also the first recommended position.
        return isNoMyCircle ? 1 : myCircleAll.size();
    }

    public List<WorkGroupinfo> getMyCircleAll() {
        return myCircleAll;
    }

    public ArrayList<WorkGroupinfo> getrecCircleAll() {
        return recCircleAll;
    }

    /**
     * Receives taps on the attention label and the edit icon along with the flat list position,
     * which may fall in either section.
     */
    public interface attentionCallBack {
        public abstract void click(View v, int position);
    }

    /**
     * Caches the row's child views in its tag so that findViewById runs only when a row is first
     * inflated.
     */
    public static class ViewHolder {
        TextView contactAlpha;
        LinearLayout contactTypeLay;
        TextView contactType;
        TextView circleName;
        TextView circleIntroduction;
        TextView circleAttention;
        RelativeLayout circleLay;
        RelativeLayout noFollowRl;// 工作圈未关注 layout 显示 地图标志
        ImageView circleImg;
        ImageView editImg;
        View divider;

    }
}
