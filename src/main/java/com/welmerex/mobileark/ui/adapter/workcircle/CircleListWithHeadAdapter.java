/*
 * Wraps the article list from CircleListAdapter so that one header row can sit at position 0,
 * ahead of the parent's items. getItemViewType picks the header: the recommendation strip when the
 * adapter was built in TYPE_CIRCLE_LSIT_HOME_HEAD mode, otherwise a personal header if
 * setPersonInfo supplied a user, otherwise a circle header. onCreateRealViewHolder and
 * onBindRealViewHolder handle those header types and pass every other type and position on to the
 * parent, shifting positions down by the header count. The setters only assign fields and never
 * notify, so callers set data and listeners first and then trigger a rebind.
 */
package com.welmerex.mobileark.ui.adapter.workcircle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.IMUtil;
import com.welmerex.util.Utils;
import com.welmerex.util.ViewUtil;
import com.gzgas.mobileark.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.CenterCircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class CircleListWithHeadAdapter extends CircleListAdapter {

    /**
     * Header type values returned by getItemViewType for header positions; onCreateRealViewHolder
     * compares against them, and any other type is created by the parent.
     */
    public final int TYPE_PERSON_CIRCLE_ARTICLE_LSIT_HEAD = 2;//个人文章列表head
    public final int TYPE_CIRCLE_LSIT_HEAD = 3;//文章列表head
    public static final int TYPE_CIRCLE_LSIT_HOME_HEAD = 4;//圈子动态主页head

    /**
     * Mode chosen at construction. Only TYPE_CIRCLE_LSIT_HOME_HEAD changes behaviour: it switches
     * the header to the recommendation strip and lets the header vanish when the list is empty.
     */
    private int viewType;
    private Context context;

    //个人头部信息
    private WorkGroupPersoninfo userInfo;
    private String userBgImg;

    //圈子头部信息
    private WorkGroupinfo circleInfo;
    /**
     * Banner URL for the circle header, used only while circleInfo is null; once circleInfo is
     * set, its bgImg is used instead.
     */
    private String circleImgCache;

    /**
     * Pixel height forced onto both banner images at bind time, computed once in the constructors.
     */
    private float bgImgHeight;

    private OnCircleHeadClickListener circleHeadListener;
    /**
     * Handed to the strip adapter only when that adapter is created, so a later change reaches the
     * strip only after the strip adapter is rebuilt.
     */
    private CircleListHomeAdapter.OnCircleHeadClickListener circleHeadClickListener;
    private OnPersonalHeadClickListener personalHeadListener;
    /**
     * Attached to the strip's "more" view only when the strip is built, so the same rebuild rule
     * as circleHeadClickListener applies.
     */
    private View.OnClickListener moreCirclesListener;

    /**
     * Shared by reference with the strip adapter; it starts empty, and the three-argument
     * constructor or setCircleRecommendList can replace it, possibly with null.
     */
    private ArrayList<WorkGroupinfo> circleRecommendList = new ArrayList<>();
    /**
     * Built lazily on the first home-header bind; null means the next bind must build the strip
     * again.
     */
    private CircleListHomeAdapter circleListHomeAdapter;
    private DisplayImageOptions circleOptions;
    private DisplayImageOptions circleBgOptions;

    /**
     * Assigned only when the strip is built; setHomeHeadPosition depends on it.
     */
    private LinearLayoutManager layoutManager;

    /**
     * This constructor leaves viewType at 0, so its header is never the home strip; it is always
     * the personal or circle header.
     */
    public CircleListWithHeadAdapter(Context context) {
        super(context);
        // Round cover options: the same placeholder shows while loading, for an empty URI and on
        // failure.
        circleOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.mobark_circle_zhanwie)
                .showImageOnLoading(R.drawable.mobark_circle_zhanwie)
                .showImageOnFail(R.drawable.mobark_circle_zhanwie)
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new CenterCircleBitmapDisplayer()).build();

        // Banner options with memory and disk caching and no placeholder images.
        circleBgOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .build();

        // HD phones get a fixed 240dp banner; others scale with the window width at 200/375, so a
        // 750-pixel-wide window gives a 400-pixel banner.
        if (ActivityUtil.isPhoneHD(Global.getInstance().getContext())) {
            bgImgHeight = Utils.dp2px(240, Global.getInstance().getContext());
        } else {
            bgImgHeight = ViewUtil.getWindowWidth(context) * 200 / 375;
        }
        this.context = context;
    }

    /**
     * Type picks the header mode, and the list feeds the strip; the list is kept by reference, not
     * copied.
     */
    public CircleListWithHeadAdapter(Context context, int Type, ArrayList<WorkGroupinfo> circleRecommendList) {
        super(context);
        viewType = Type;

        circleOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.mobark_circle_zhanwie)
                .showImageOnLoading(R.drawable.mobark_circle_zhanwie)
                .showImageOnFail(R.drawable.mobark_circle_zhanwie)
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new CenterCircleBitmapDisplayer()).build();

        circleBgOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .build();

        if (ActivityUtil.isPhoneHD(Global.getInstance().getContext())) {
            bgImgHeight = Utils.dp2px(240, Global.getInstance().getContext());
        } else {
            bgImgHeight = ViewUtil.getWindowWidth(context) * 200 / 375;
        }
        this.context = context;
        this.circleRecommendList = circleRecommendList;
    }

    @Override
    public int getRealItemCount() {
        // Adds the header row (0 or 1) to the parent's count; the parent's own items follow it.
        return super.getRealItemCount() + getHeadViewCount();
    }

    @Override
    public int getHeadViewCount() {
        // Only the home mode can drop its header, when the recommendation list is null or empty.
        // The personal and circle headers are always counted, even before their data is set, and
        // in that case the circle header shows only a banner.
        if (viewType == TYPE_CIRCLE_LSIT_HOME_HEAD &&
                (circleRecommendList == null || circleRecommendList.size() == 0)) {
            return 0;
        } else {
            return 1;
        }
    }

    public void setCircleRecommendList(ArrayList<WorkGroupinfo> circleRecommendList) {
        // Dropping the strip adapter when a different list object arrives makes
        // onBindRealViewHolder build a new one over it; passing the same list keeps the adapter,
        // which a rebind or notifyRecHeadDataSetChanged refreshes.
        if (this.circleRecommendList != circleRecommendList) {
            circleListHomeAdapter = null;
        }
        this.circleRecommendList = circleRecommendList;
    }
    public void setNoCircleRecommendList(){
        // Empties the shared list in place, so in home mode getHeadViewCount falls to 0 and the
        // strip adapter, which holds the same list, sees no items.
        this.circleRecommendList.clear();
    }

    public void setHomeHeadPosition() {
        // Scrolls the strip back to its first card; layoutManager exists only after the home
        // header has been bound once.
        layoutManager.scrollToPosition(0);
    }

    /**
     * A non-null user makes getItemViewType choose the personal header over the circle header, so
     * set it before the list is bound.
     */
    public void setPersonInfo(WorkGroupPersoninfo user) {
        userInfo = user;
    }

    public void setUserBgImg(String bg) {
        userBgImg = bg;
    }

    public void setCircleImgCache(String circleImg) {
        circleImgCache = circleImg;
    }

    /**
     * Supplies every text, cover and click handler of the circle header; while it is null, only
     * the banner is drawn.
     */
    public void setCircleInfo(WorkGroupinfo circle) {
        circleInfo = circle;
    }

    public void setOnCircleHeadClickListener(OnCircleHeadClickListener listener) {
        circleHeadListener = listener;
    }

    public void setOnPersonalHeadClickListener(OnPersonalHeadClickListener listener) {
        personalHeadListener = listener;
    }

    /** A tap on the home strip's "more circles" */
    public void setOnMoreCirclesClickListener(View.OnClickListener listener) {
        moreCirclesListener = listener;
    }

    public void setOnCircleCoverClickListerner(CircleListHomeAdapter.OnCircleHeadClickListener listerner) {
        circleHeadClickListener = listerner;
    }

    /**
     * Views of the personal header: banner, photo avatar, text avatar that stands in for the
     * photo, and name.
     */
    public static class PersonCircleArticleListHeadHolder extends RecyclerView.ViewHolder {

        public ImageView personalCircleArticleIV;
        public ImageView headIV;
        public TextView headTV;
        public TextView nameTV;

        public PersonCircleArticleListHeadHolder(View itemView) {
            super(itemView);
            personalCircleArticleIV = (ImageView) itemView.findViewById(R.id.mobark_iv_person_circle_article_bg);
            headIV = (ImageView) itemView.findViewById(R.id.mobark_person_circle_article_head_imageview);
            headTV = (TextView) itemView.findViewById(R.id.mobark_person_circle_article_head);
            nameTV = (TextView) itemView.findViewById(R.id.mobark_person_circle_article_name);
        }
    }

    /**
     * Views of the circle header; memberLayout and adminLayout are the tap targets for the member
     * and administrator callbacks.
     */
    public static class CircleListHeadHolder extends RecyclerView.ViewHolder {
        public ImageView circleBgIV;
        public ImageView circleHeadIV;
        public TextView ciecleNameTV;
        public TextView circleFollowTV;
        public TextView ciecleIntroduceTV;
        public TextView ciecleMemberTV;
        public TextView ciecleArticleTV;
        public TextView ciecleAdministratorTV;

        public LinearLayout memberLayout;
        public LinearLayout adminLayout;
        public LinearLayout allArticleLayout;

        public CircleListHeadHolder(View itemView) {
            super(itemView);
            circleBgIV = (ImageView) itemView.findViewById(R.id.mobark_iv_circle_bg);
            circleHeadIV = (ImageView) itemView.findViewById(R.id.mobark_circle_head_image);
            ciecleNameTV = (TextView) itemView.findViewById(R.id.mobark_circle_head_name_textview);
            circleFollowTV = (TextView) itemView.findViewById(R.id.tv_circle_attention);
            ciecleIntroduceTV = (TextView) itemView.findViewById(R.id.mobark_circle_head_introduction_textview);
            ciecleMemberTV = (TextView) itemView.findViewById(R.id.mobark_circle_head_member_textview);
            ciecleArticleTV = (TextView) itemView.findViewById(R.id.mobark_circle_head_article_textview);
            ciecleAdministratorTV = (TextView) itemView.findViewById(R.id.mobark_circle_head_administrator_textview);
            memberLayout = (LinearLayout) itemView.findViewById(R.id.member_ll);
            adminLayout = (LinearLayout) itemView.findViewById(R.id.admin_ll);
            allArticleLayout = (LinearLayout) itemView.findViewById(R.id.mobark_circle_list_all_article);
        }
    }

    /**
     * Holds only the horizontal RecyclerView that shows the recommended circles.
     */
    public static class CircleListHomeHeadHolder extends RecyclerView.ViewHolder {
        public RecyclerView circleBgRV;

        public CircleListHomeHeadHolder(View itemView) {
            super(itemView);
            circleBgRV = (RecyclerView) itemView.findViewById(R.id.mobark_circle_list_home_head);
        }
    }

    public void notifyRecHeadDataSetChanged() {
        // Does nothing until a home-header bind has built the strip.
        if (circleListHomeAdapter != null) {
            circleListHomeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        // viewType here is the parameter, not the field; types other than the three headers are
        // created by the parent.
        if (TYPE_PERSON_CIRCLE_ARTICLE_LSIT_HEAD == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mobark_layout_person_circle_article_head, parent, false);
            return new PersonCircleArticleListHeadHolder(view);
        } else if (TYPE_CIRCLE_LSIT_HEAD == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mobark_layout_circle_list_head, parent, false);
            return new CircleListHeadHolder(view);
        } else if (TYPE_CIRCLE_LSIT_HOME_HEAD == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mobark_layout_circle_home_head, parent, false);
            return new CircleListHomeHeadHolder(view);
        } else {
            return super.onCreateRealViewHolder(parent, viewType);
        }

    }

    @Override
    public void onBindRealViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Positions below the header count are header rows, and the type from getItemViewType
        // picks which header to fill.
        if (position < getHeadViewCount()) {
            if (getItemViewType(position) == TYPE_CIRCLE_LSIT_HEAD) {
                final CircleListHeadHolder headHolder = (CircleListHeadHolder) holder;
                //动态调整圈子详情Banner的高度，适配不同的手机屏幕
                if (headHolder.circleBgIV.getLayoutParams() != null) {
                    ViewGroup.LayoutParams lp = headHolder.circleBgIV.getLayoutParams();
                    lp.height = (int) bgImgHeight;
                    headHolder.circleBgIV.setLayoutParams(lp);
                }
                // Options are rebuilt on each bind with the same settings the constructors use.
                circleBgOptions = new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true)
                        .build();

                // Without circle details only the banner is drawn: the cached URL if one is set,
                // else the bundled default background. Texts and click handlers are left as they
                // are.
                if (circleInfo == null) {
                    if (circleImgCache != null) {
                        imageLoader.displayImage(circleImgCache, headHolder.circleBgIV, circleBgOptions);
                    } else {
                        imageLoader.displayImage("drawable://mobark_circle_list_bg",
                                headHolder.circleBgIV, circleBgOptions);
                    }
                } else {
                    imageLoader.displayImage(circleInfo.cover, headHolder.circleHeadIV, circleOptions);
                    // The URL tag on the banner skips reloading the same background on every
                    // rebind, which avoids flicker. The default background is not tagged, so it
                    // is reloaded each time.
                    if (circleInfo.bgImg == null || !circleInfo.bgImg.equals(headHolder.circleBgIV.getTag())) {
                        // An empty, non-null bgImg never matches the tag, so it takes this check
                        // every time and falls back to the default drawable.
                        if (!TextUtils.isEmpty(circleInfo.bgImg)) {
                            imageLoader.displayImage(circleInfo.bgImg, headHolder.circleBgIV, circleBgOptions);
                            headHolder.circleBgIV.setTag(circleInfo.bgImg);
                        } else {
                            imageLoader.displayImage("drawable://mobark_circle_list_bg",
                                    headHolder.circleBgIV, circleBgOptions);
                        }
                    }
                    headHolder.ciecleNameTV.setText(circleInfo.name);
                    headHolder.ciecleAdministratorTV.setText(circleInfo.getAdministrator().name);
                    headHolder.ciecleMemberTV.setText(circleInfo.follows);
                    // Article count in brackets, so 12 is shown as "(12)".
                    headHolder.ciecleArticleTV.setText("(" + circleInfo.articlenum + ")");
                    headHolder.ciecleIntroduceTV.setText(circleInfo.remarks);

                    // Only the string "1" counts as followed, and then the label drops its icon.
                    // Any other value shows the follow label with the add icon left of the text
                    // and 3dp of padding.
                    if ("1".equals(circleInfo.followed)) {
                        headHolder.circleFollowTV.setText(Utils.getString(R.string.work_circle_paid_attention));
                        headHolder.circleFollowTV.setCompoundDrawables(null, null, null, null);
                    } else {
                        headHolder.circleFollowTV.setText(Utils.getString(R.string.work_circle_list_head_pop_item_follow));
                        Drawable drawable = context.getResources().getDrawable(R.drawable.mobark_circle_detial_add);
                        // setCompoundDrawables draws nothing without explicit bounds, so the
                        // bounds are set from the drawable's minimum size.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        headHolder.circleFollowTV.setCompoundDrawablePadding(ViewUtil.dip2px(context, 3));
                        headHolder.circleFollowTV.setCompoundDrawables(drawable, null, null, null);
                    }

                    // A banner tap reaches onCircleBgClick only when the account held by Global
                    // matches the administrator's userid, ignoring case; taps from anyone else do
                    // nothing.
                    headHolder.circleBgIV.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (Global.getInstance().getPersonInfo().getAccount().
                                            equalsIgnoreCase(circleInfo.getAdministrator().userid)) {
                                        if (circleHeadListener != null)
                                            circleHeadListener.onCircleBgClick(v);
                                    }
                                }
                            });

                    // Member, administrator and follow taps are forwarded whenever a listener is
                    // set. The field is read at click time, so a listener set after binding still
                    // receives them.
                    headHolder.memberLayout.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (circleHeadListener != null)
                                        circleHeadListener.onMemberClick(v);
                                }
                            });
                    headHolder.adminLayout.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (circleHeadListener != null)
                                        circleHeadListener.onAdminClick(v);
                                }
                            });
                    headHolder.circleFollowTV.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (circleHeadListener != null)
                                        circleHeadListener.onFollowClick(v);
                                }
                            });
                }

            } else if (getItemViewType(position) == TYPE_PERSON_CIRCLE_ARTICLE_LSIT_HEAD) {

                // This branch is chosen only while userInfo is non-null, so its fields are read
                // directly.
                final PersonCircleArticleListHeadHolder headHolder = (PersonCircleArticleListHeadHolder) holder;
                //动态调整个人文章Banner的高度，适配不同的手机屏幕
                if (headHolder.personalCircleArticleIV.getLayoutParams() != null) {
                    ViewGroup.LayoutParams lp = headHolder.personalCircleArticleIV.getLayoutParams();
                    lp.height = (int) bgImgHeight;
                    headHolder.personalCircleArticleIV.setLayoutParams(lp);
                }
                // The banner tap handler is attached only when the shown user's userid matches the
                // account held by Global, ignoring case.
                if (Global.getInstance().getPersonInfo().getAccount().equalsIgnoreCase(userInfo.userid)) {
                    headHolder.personalCircleArticleIV.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if (personalHeadListener != null)
                                        personalHeadListener.onPersonalBgClick(v);
                                }
                            });
                }
                circleBgOptions = new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true)
                        .build();
                // A null or empty userBgImg falls back to the bundled default banner.
                if (!TextUtils.isEmpty(userBgImg)) {
                    imageLoader.displayImage(userBgImg, headHolder.personalCircleArticleIV, circleBgOptions);
                } else {
                    imageLoader.displayImage("drawable://mobark_person_article_list_my_bg",
                            headHolder.personalCircleArticleIV, circleBgOptions);
                }


                headHolder.nameTV.setText(userInfo.name);
                // The text avatar is filled on every bind, so it can stand in when there is no
                // photo or the photo has not loaded.
                IMUtil.setIconText(headHolder.headTV, userInfo.jianpin, userInfo.name);

                String url = userInfo.photo;

                // Both branches start with the text avatar showing. With a photo URL, the photo
                // replaces it only in onLoadingComplete, so a failed or cancelled load leaves the
                // text avatar visible.
                if (TextUtils.isEmpty(userInfo.photo)) {
                    headHolder.headIV.setVisibility(View.GONE);
                    headHolder.headTV.setVisibility(View.VISIBLE);
                } else {
                    headHolder.headIV.setVisibility(View.GONE);
                    headHolder.headTV.setVisibility(View.VISIBLE);
                    // options is a field inherited from the parent class, not one of this class's
                    // banner or cover options.
                    imageLoader.displayImage(url, headHolder.headIV, options, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            headHolder.headIV.setVisibility(View.VISIBLE);
                            if (headHolder != null) {
                                // INVISIBLE rather than GONE keeps the text avatar's space in the
                                // layout.
                                headHolder.headTV.setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                }
                // The photo and the text avatar both raise onPersonalHeadClick, so the tap works
                // whichever one is showing.
                headHolder.headIV.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (personalHeadListener != null)
                                    personalHeadListener.onPersonalHeadClick(v);
                            }
                        });
                headHolder.headTV.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (personalHeadListener != null)
                                    personalHeadListener.onPersonalHeadClick(v);
                            }
                        });

            } else if (circleListHomeAdapter == null) {
                // Reached for the home header only when no strip adapter exists, that is on the
                // first bind or after setCircleRecommendList swapped in a new list.
                CircleListHomeHeadHolder headHolder = (CircleListHomeHeadHolder) holder;
                // Each build of the strip makes a new horizontal layout manager, and
                // setHomeHeadPosition scrolls the latest one.
                layoutManager = new LinearLayoutManager(context);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                headHolder.circleBgRV.setLayoutManager(layoutManager);
                // The inner adapter gets the same list object held here, so
                // setNoCircleRecommendList clearing it is seen by the strip. After
                // setCircleRecommendList swaps in a new list, the strip adapter is rebuilt here.
                circleListHomeAdapter = new CircleListHomeAdapter(circleRecommendList);
                headHolder.circleBgRV.setAdapter(circleListHomeAdapter);
                // Cover clicks and the "more" listener are wired only here, at build time.
                circleListHomeAdapter.setOnCircleHeadRecClickListener(circleHeadClickListener);
                headHolder.itemView.findViewById(R.id.mobark_circle_list_home_more).setOnClickListener(moreCirclesListener);
            } else {
                // Later binds with the strip in place only refresh it against the shared list.
                circleListHomeAdapter.notifyDataSetChanged();
            }


        } else {
            // Parent positions exclude the header: with one header row, list position 3 binds
            // parent item 2, and with none, positions pass through unchanged.
            super.onBindRealViewHolder(holder, position - getHeadViewCount());
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The header type is derived at call time from the mode and userInfo, so setting userInfo
        // changes the header on the next bind.
        if (position < getHeadViewCount()) {
            if (viewType == TYPE_CIRCLE_LSIT_HOME_HEAD) {
                return TYPE_CIRCLE_LSIT_HOME_HEAD;
            } else {
                if (userInfo != null) {
                    return TYPE_PERSON_CIRCLE_ARTICLE_LSIT_HEAD;
                } else {
                    return TYPE_CIRCLE_LSIT_HEAD;
                }
            }
        } else {
            // Rows after the header take their type from the parent.
            return super.getItemViewType(position);
        }

    }

    /**
     * Callbacks from the circle header; onCircleBgClick fires only for the circle's administrator.
     */
    public interface OnCircleHeadClickListener {
        void onMemberClick(View v);

        void onAdminClick(View v);

        void onFollowClick(View v);

        void onCircleBgClick(View v);
    }

    /**
     * Callbacks from the personal header. onPersonalBgClick fires only when the shown user is the
     * account held by Global, and onPersonalHeadClick fires from either avatar view.
     */
    public interface OnPersonalHeadClickListener {
        void onPersonalHeadClick(View v);

        void onPersonalBgClick(View v);
    }
}
