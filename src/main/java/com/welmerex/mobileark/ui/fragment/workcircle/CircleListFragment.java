/*
 * Shows one tab of work-circle articles in a RecyclerView: tab position 0 is the latest feed, 1
 * the hottest feed, 2 and above one circle's own articles, and -1 makes no request. onAttach reads
 * the tab from the arguments, and onViewCreated then builds the views and adapter, makes the first
 * page request and attaches the listeners. requestDatas asks MAWorkGroupManager for a page through
 * Handler callbacks, and notifyCircleList either replaces or extends circleList, the list the
 * adapter draws, then stores the ts and heat paging cursors for the next load. Taps on items,
 * menus and the comment box change entries of circleList in place once the server answers, and
 * then notify the adapter with the header rows added to the index. Results from the article detail
 * screen come back through onActivityResult, which reads a static field on CircleDetailActivity.
 */
package com.welmerex.mobileark.ui.fragment.workcircle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welmerex.mediaselector.ui.RealTimeVideoActivity;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.workcircle.CircleFollowObject;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mobileark.ui.activity.app.AppHtmlPreviewActivity;
import com.welmerex.mobileark.ui.activity.location.DetailActivity;
import com.welmerex.mobileark.ui.activity.workcircle.CircleDetailActivity;
import com.welmerex.mobileark.ui.activity.workcircle.CircleFileActivity;
import com.welmerex.mobileark.ui.activity.workcircle.CircleListActivity;
import com.welmerex.mobileark.ui.activity.workcircle.CircleNicknameActivity;
import com.welmerex.mobileark.ui.activity.workcircle.PersonCircleArticleActivity;
import com.welmerex.mobileark.ui.activity.workcircle.WorkCircleActivity;
import com.welmerex.mobileark.ui.adapter.workcircle.BaseLoadingRecylerAdapter;
import com.welmerex.mobileark.ui.adapter.workcircle.CircleListAdapter;
import com.welmerex.mobileark.ui.adapter.workcircle.CircleListHomeAdapter;
import com.welmerex.mobileark.ui.adapter.workcircle.CircleListWithHeadAdapter;
import com.welmerex.mobileark.ui.fragment.BaseFragment;
import com.welmerex.mobileark.ui.widget.ActionSheet;
import com.welmerex.mobileark.ui.widget.ChannelInputLinearlayout;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mobileark.ui.widget.LoadingRecyclerView;
import com.welmerex.mobileark.ui.widget.MySwipeRefreshLayout;
import com.welmerex.mobileark.ui.widget.NoAlphaItemAnimator;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupArticleReplayinfo;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.mos.workgroup.model.WorkGroupArticlesinfo;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.util.CircleUtils;
import com.welmerex.util.IntentLinkUtil;
import com.welmerex.util.UAANickNames;
import com.welmerex.util.Utils;
import com.gzgas.mobileark.R;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * RecyclerView列表，用于最新、最热、分组论坛列表
 */

public class CircleListFragment extends BaseFragment {
    /**
     * Request code for the article detail screen. It is used both by startActivityForResult here
     * and by WorkCircleFragment.startActivityForResultFromChild, and onActivityResult switches on
     * it.
     */
    public static final int REQUEST_CIRCLE_ARTICLE_DETAIL = 0x10;

    //分页Limt
    private final int PAGE_LIMIT = 10;
    /**
     * Number of replies asked for with each article in every list request. PAGE_LIMIT above is the
     * page size, and it is also passed to the loading view with the count each response returns.
     */
    private final int REPLYS_LIMIT = 8;

    /**
     * Draws the header rows and then the articles. Adapter positions are circleList indexes plus
     * getHeadViewCount, which is why the notify helpers below add that count.
     */
    private CircleListWithHeadAdapter circleListAdapter;
    private MySwipeRefreshLayout refreshLayout;
    private LoadingRecyclerView circleListRV;
    private LinearLayout noArticleLayout;

    /**
     * Recommended circles shown in the header. The list starts from MAWorkGroupManager's cache,
     * and notifyCircleList replaces it on each first-page response for tabs 0 and 1.
     */
    private ArrayList<WorkGroupinfo> circleRecommendList = new ArrayList<WorkGroupinfo>();
    /**
     * The same list object is handed to the adapter in initData, so every in-place change here
     * must be followed by a notify call before the screen shows it.
     */
    private ArrayList<WorkGroupArticleinfo> circleList = new ArrayList<WorkGroupArticleinfo>();
    private LinearLayoutManager linearLayoutmanager;
    /**
     * True while a first-page request (ts 0) is pending. It stops a second first-page request from
     * starting and tells notifyCircleList to replace the list instead of appending to it.
     */
    private boolean isRefrsh = false;

    /**
     * Paging cursor taken from the last response and passed back for the next page; 0 asks for the
     * first page. heat is a second cursor that only the hot-list request uses.
     */
    private long ts = 0;
    private long heat = 0;

    /**
     * Set when a comment box opens. commentListener reads it later, when the user presses send, to
     * find the article.
     */
    private int replyPosition;//点击回复时所在的itemposition
    /**
     * Index inside the article's workGroupArticleReplayinfos of the reply being answered. It is
     * only read when the send is a reply.
     */
    private int replyToPosition;//回复时所在的positon
    /**
     * -1 makes requestDatas do nothing. Values below 2 hide the circle-top section, and 2 or more
     * clear the recommendation header after a refresh.
     */
    private int circleTabPosition;//tab的位置，为0时最新，为1时代表最热，以后加1是正常的论坛
    private WorkGroupinfo circleTabInfo;//tab对应的工作群信息
    /**
     * Article index opened in the detail screen, remembered so onActivityResult can check that the
     * returned article is still at that index.
     */
    private int detailPosition=0;//点击详情时所在的positon
    /**
     * Makes tab 0 copy cached articles into circleList only once per fragment object, so a rebuilt
     * view keeps the list it already has.
     */
    private boolean isInit=false;
    /**
     * Used by the reply menu's copy option to place the reply text on the clipboard.
     */
    private ClipboardManager mClipboardManager;

    /**
     * Built in initEvent and handed to the host activity's input window. It receives the typed
     * text and decides between a new comment and a reply.
     */
    private ChannelInputLinearlayout.OnCircleSendListener commentListener;
    /**
     * Opens a recommended circle's list when its cover is tapped. It is registered on the adapter
     * in initEvent.
     */
    private CircleListHomeAdapter.OnCircleHeadClickListener circleHeadClickListener;

    //请求失败的通用处理
    private Handler requestErrorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Shared failure path for the like, favourite, top, delete and forbid-comment calls.
            // showQuestErrorMsg shows the message and hides any progress bar that was started.
            showQuestErrorMsg(msg);
        }
    };

    /**
     * Android recreates fragments through a public no-argument constructor, so state travels in
     * the arguments Bundle instead of constructor parameters.
     */
    public CircleListFragment() {
    }

    /**
     * Stores the tab index under "position" and the circle under "tabItem", which are the two keys
     * onAttach reads back.
     */
    public static CircleListFragment newInstance(int position, WorkGroupinfo tabInfo) {
        CircleListFragment allListFragment = new CircleListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putSerializable("tabItem", tabInfo);
        allListFragment.setArguments(bundle);
        return allListFragment;
    }

    /**
     * Same as the factory above, and it also stores the recommendation list under "recList".
     */
    public static CircleListFragment newInstance(int position, WorkGroupinfo tabInfo, ArrayList<WorkGroupinfo> circleRecommendList) {
        CircleListFragment allListFragment = new CircleListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putSerializable("tabItem", tabInfo);
        bundle.putSerializable("recList", circleRecommendList);
        allListFragment.setArguments(bundle);
        return allListFragment;
    }

    @Override
    public void initHandler(Message msg) {
    }

    @Override
    public void onAttach(Activity activity) {
        // Arguments are read before super.onAttach, so the fragment must be made through
        // newInstance or getArguments returns null. A null tabItem makes requestDatas stop early
        // on tabs 2 and above.
        circleTabPosition = getArguments().getInt("position");
        circleTabInfo = (WorkGroupinfo) getArguments().getSerializable("tabItem");
        super.onAttach(activity);
    }

    /**
     * Replaces the stored circle with tabInfo whenever one is already stored, whatever its id.
     * Nothing changes while circleTabInfo is null, and no reload is started here.
     */
    public void refreshData(WorkGroupinfo tabInfo) {
        if (circleTabInfo != null && !circleTabInfo.id.equals(tabInfo.id)) {
            circleTabInfo = tabInfo;
        } else if (circleTabInfo != null && circleTabInfo.id.equals(tabInfo.id)) {
            circleTabInfo = tabInfo;
        }
    }

    /** The circle page's header shows this circle (after a follow or a new background). */
    public void setCircleInfo(WorkGroupinfo circle) {
        // Needs the view to exist, because the adapter is only created in initData.
        circleListAdapter.setCircleInfo(circle);
        circleListAdapter.notifyDataSetChanged();
    }

    /**
     * 刷新数据
     */
    public void reloadData() {
        // Shows the swipe spinner and asks for the first page. requestDatas ignores the call while
        // another first-page request is still pending.
        refreshLayout.setRefreshing(true);
        requestDatas(0, 0);
    }

    /**
     * 滑动到顶部
     */
    public void scrollToTop() {
        // Moves to adapter position 0, which is the first header row when the adapter has headers.
        linearLayoutmanager.scrollToPosition(0);
    }

    /**
     * Empties the list and hides the RecyclerView without notifying the adapter. notifyCircleList
     * makes the view visible again once the next response arrives.
     */
    public void clearAndReloadData() {
        if (circleList != null && circleListRV != null) {
            circleList.clear();
            circleListRV.setVisibility(View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout; the view lookups and all setup happen in onViewCreated.
        View view = inflater.inflate(R.layout.mobark_fragment_circle_list, container, false);
        return view;
    }

    /**
     * 初始化操作
     *
     * @param view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The order matters: initView finds the widgets, initData builds the adapter over
        // circleList, requestDatas starts the first page, and initEvent attaches the listeners,
        // including the commentListener that comment taps depend on.
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
        requestDatas(0, 0);
        initEvent();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 控件初始化
     *
     * @param v
     */
    public void initView(View v) {
        refreshLayout = (MySwipeRefreshLayout) v.findViewById(R.id.mobark_circle_list_swiperefreshlayout);
        circleListRV = (LoadingRecyclerView) v.findViewById(R.id.mobark_circle_list_recyclerview);
        noArticleLayout = (LinearLayout) v.findViewById(R.id.mobark_circle_no_article_layout);
        // Called once on the freshly found RecyclerView, before any adapter is set on it.
        circleListRV.pauseScrollImageLoading();
    }

    /**
     * 数据初始化
     */
    public void initData() {
        // Replaces the default item animator so changed rows do not flash when notifyItemChanged
        // redraws them.
        circleListRV.setItemAnimator(new NoAlphaItemAnimator());//取消闪烁效果
        linearLayoutmanager = new LinearLayoutManager(getActivity());
        circleListRV.setLayoutManager(linearLayoutmanager);
        // Takes the cached recommendations from MAWorkGroupManager. A later refresh on tabs 0 and
        // 1 clears and refills this same list object in place.
        circleRecommendList = MAWorkGroupManager.getInstance().getWorkRecinfos();
        // A circle's own page (an activity taking the header's taps) shows the circle's header.
        boolean circleHead = getActivity() instanceof CircleListWithHeadAdapter.OnCircleHeadClickListener;
        // The second constructor argument is 0 on a circle's own page and 4 otherwise. Only in the
        // first case does the header get circleTabInfo and the activity as its click listener.
        circleListAdapter = new CircleListWithHeadAdapter(getActivity(), circleHead ? 0 : 4, circleRecommendList);
        if (circleHead) {
            circleListAdapter.setCircleInfo(circleTabInfo);
            circleListAdapter.setOnCircleHeadClickListener((CircleListWithHeadAdapter.OnCircleHeadClickListener) getActivity());
        }
        // Tab 0 shows the cached latest articles at once, before the network answers. The
        // first-page response later replaces them and writes the new page back to the cache.
        if (circleTabPosition == 0 && !isInit) {
            circleList.clear();
            circleList.addAll(MAWorkGroupManager.getInstance().getLastestGroupArticleinfos());
            isInit = true;
        }
        // The latest and hot feeds, and tab -1, hide the circle-top section that circle tabs show.
        if (circleTabPosition < 2) {
            circleListAdapter.setIsShowCircleTop(false);
        }
        circleListAdapter.setdatas(circleList);
        circleListRV.setAdapter(circleListAdapter);
        // Links the swipe layout to the list, so pull-to-refresh and scrolling to the end call the
        // RefreshInterface that initEvent sets.
        circleListRV.initRefreshAndLoadMore(refreshLayout);
        circleListAdapter.notifyDataSetChanged();
        // Taken from the host activity, which must be attached at this point.
        mClipboardManager = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
    }

    /**
     * 所有事件操作及响应
     */
    public void initEvent() {
        // Refresh always asks for the first page. LoadMore passes the stored ts and heat cursors,
        // and only does so while the adapter reports a footer state.
        circleListRV.setRefreshInterface(new LoadingRecyclerView.RefreshInterface() {
            @Override
            public void Refresh() {
                circleListRV.setLoadingState(MySwipeRefreshLayout.LoadingState.requestState);
                requestDatas(0, 0);
            }

            @Override
            public void LoadMore() {
                if (circleListAdapter.getFootViewState() != null) {
                    circleListRV.setLoadingState(MySwipeRefreshLayout.LoadingState.requestState);
                    requestDatas(ts, heat);
                }
            }
        });

        circleListAdapter.setOnCircleItemClickListener(new CircleListAdapter.OnCircleItemClickListener() {
            @Override
            public void onCircleFromClick(View v, int position) {
                // Positions passed to these item callbacks index circleList directly, unlike
                // adapter positions, which also count the header rows.
                Intent intent = new Intent(getActivity(), CircleListActivity.class);
                intent.putExtra("circle_id", circleList.get(position).groupId);
                startActivity(intent);
            }

            @Override
            public void onMoreClick(View v, int position) {
                // reply_options "0" means comments are open, the same value showFobiddenComment
                // changes to "1". Sharing needs groupType other than "3" and a licence for the
                // "im" module.
                boolean isCanComment = false;
                if ("0".equals(circleList.get(position).reply_options)) {
                    isCanComment = true;
                } else {
                    isCanComment = false;
                }
                boolean isShare = false;
                if (!"3".equals(circleList.get(position).groupType) && MenuUtil.isLicenseModule(mActivity, "im")) {
                    isShare = true;
                } else {
                    isShare = false;
                }
                // The account is compared case-insensitively with the article's circle
                // administrator. On tabs 0 and 1 an administrator gets the author menu, so the top
                // option only appears inside a circle's own tab.
                if (Global.getInstance().getPersonInfo().getAccount().equalsIgnoreCase(circleList.get(position).getAdministrator().userid)) {
                    if (circleTabPosition == 0 || circleTabPosition == 1) {
                        showActionSheet(position, "1".equals(circleList.get(position).isfav), "1".equals(circleList.get(position).top), false, true, isCanComment, isShare);
                    } else {
                        showActionSheet(position, "1".equals(circleList.get(position).isfav), "1".equals(circleList.get(position).top), true, false, isCanComment, isShare);
                    }
                } else if (Global.getInstance().getPersonInfo().getAccount().equalsIgnoreCase(circleList.get(position).getAuthor_id().userid)) {
                    showActionSheet(position, "1".equals(circleList.get(position).isfav), false, false, true, isCanComment, isShare);
                } else {
                    showActionSheet(position, "1".equals(circleList.get(position).isfav), false, false, false, isCanComment, isShare);
                }
            }

            @Override
            public void onCommentCountClick(View v, final int position, int offset) {
                // When comments are open, the article index is stored and the host activity shows
                // its input window with commentListener. A host that is neither MainActivity nor
                // WorkCircleActivity shows no input window.
                if (!"0".equals(circleList.get(position).reply_options)) {
                    showToast(Utils.getString(R.string.work_circle_comment_forbidden));
                } else {
                    replyPosition = position;
                    //activity显示评论框
                    if (getActivity() instanceof com.welmerex.mobileark.ui.activity.MainActivity) {
                        ((com.welmerex.mobileark.ui.activity.MainActivity) getActivity()).showInputWindow(commentListener, CircleUtils.getCircleMyPersonInfo(), CircleUtils.isCanNicknameComment(circleList.get(position)),CircleUtils.isNowNickName(circleList.get(position)));
                    } else if (getActivity() instanceof com.welmerex.mobileark.ui.activity.workcircle.WorkCircleActivity) {
                        ((WorkCircleActivity) getActivity()).showInputWindow(commentListener, CircleUtils.getCircleMyPersonInfo(), CircleUtils.isCanNicknameComment(circleList.get(position)),CircleUtils.isNowNickName(circleList.get(position)));
                    }
                }
            }

            @Override
            public void onLikesCountClick(View v, final int position) {
                // Chooses like or unlike from the current liked flag. The success handler changes
                // the count and hides the progress bar, and on failure requestErrorHandler hides
                // it.
                showProgressBar();
                if ("0".equals(circleList.get(position).liked)) {
                    MobileArkUAAAgent.getInstance(getActivity()).onEvent("MP_FAVOURITE_CLICK", UAANickNames.MP_FAVOURITE_CLICK, "CircleListFragment");
                    MAWorkGroupManager.groupArticleLikefromnet(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            changeCircleLiked(position, true);
                            hideProgressBar();
                        }
                    }, requestErrorHandler, circleList.get(position).id);
                } else {
                    MAWorkGroupManager.groupArticleUNLikefromnet(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            changeCircleLiked(position, false);
                            hideProgressBar();
                        }
                    }, requestErrorHandler, circleList.get(position).id);
                }
            }

            @Override
            public void onLocationClick(View v, final int position) {
                // The mars string is turned into coordinates by CircleUtils, where element 0 and
                // element 1 go to the map screen. Nothing happens when mars is empty.
                if (!TextUtils.isEmpty(circleList.get(position).mars)) {
                    double[] doubles = CircleUtils.getCoordinate(circleList.get(position).mars);
                    String locationStr = circleList.get(position).location;
                    DetailActivity.actionStart(mActivity, doubles[0], doubles[1], locationStr);
                }
            }

            @Override
            public void onCommentClick(View v, int position, int commentPosition) {
                // Picks the reply menu by role: the reply's own author gets copy and delete, the
                // administrator of circleTabInfo gets reply, copy and delete, and anyone else gets
                // reply and copy. The administrator check reads circleTabInfo.
                replyPosition = position;
                replyToPosition = commentPosition;
                if (Global.getInstance().getPersonInfo().getAccount().equalsIgnoreCase(circleList.get(position).workGroupArticleReplayinfos.get(commentPosition).getRuid().userid)) {//自己
                    showReplyMySelfActionSheet(position, commentPosition, false, false);
                } else if (Global.getInstance().getPersonInfo().getAccount().equalsIgnoreCase(circleTabInfo.getAdministrator().userid)) {//管理员
                    showReplyMySelfActionSheet(position, commentPosition, true, false);
                } else {//其他人
                    showReplyMySelfActionSheet(position, commentPosition, false, true);
                }
            }

            @Override
            public void onCommentFromClick(View v, int position, int commentPosition) {
                if (getActivity() != null) {
                    // A reply posted under a nickname opens the nickname page only when the policy
                    // allows it, and otherwise does nothing. A named reply opens the author's
                    // article page with the Ruid object.
                    if ("1".equals(circleList.get(position).workGroupArticleReplayinfos.get(commentPosition).nicknameReply)) {
                        if (GlobalSet.policy.isCanCircleNickName()) {
                            Intent intent = new Intent(getActivity(), CircleNicknameActivity.class);
                            intent.putExtra("user_info_id", circleList.get(position).workGroupArticleReplayinfos.get(commentPosition).getRuid().userid);
                            intent.putExtra("user_info_nickname", circleList.get(position).workGroupArticleReplayinfos.get(commentPosition).getRuid().nickName);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), PersonCircleArticleActivity.class);
                        intent.putExtra("person_user_id", circleList.get(position).workGroupArticleReplayinfos.get(commentPosition).getRuid());
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onCommentToClick(View v, int position, int commentPosition) {
                if (getActivity() != null) {
                    // Same rule as above for the user being replied to, using getOuid and the
                    // originalNicknameReply flag.
                    if ("1".equals(circleList.get(position).workGroupArticleReplayinfos.get(commentPosition).originalNicknameReply)) {
                        if (GlobalSet.policy.isCanCircleNickName()) {
                            Intent intent = new Intent(getActivity(), CircleNicknameActivity.class);
                            intent.putExtra("user_info_id", circleList.get(position).workGroupArticleReplayinfos.get(commentPosition).getOuid().userid);
                            intent.putExtra("user_info_nickname", circleList.get(position).workGroupArticleReplayinfos.get(commentPosition).getOuid().nickName);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), PersonCircleArticleActivity.class);
                        intent.putExtra("person_user_id", circleList.get(position).workGroupArticleReplayinfos.get(commentPosition).getOuid());
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onPlayVieoClick(View v, String shortViewPath, int position) {
                if (getActivity() != null) {
                    // Only article types "3" and "6" open the video player. The share code treats
                    // the same two types as videos and uses their snapshot as the cover.
                    if ("3".equals(circleList.get(position).type) || "6".equals(circleList.get(position).type)) {
                        Intent intent = new Intent(getActivity(), RealTimeVideoActivity.class);
                        //传递视频地址
                        intent.putExtra("video_url", circleList.get(position).video);
                        intent.putExtra("snapshot", circleList.get(position).snapshot);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onHeadClick(View v, int position) {
                if (getActivity() != null) {
                    // articlePrivacyOptions "1" marks an article posted under a nickname, so the
                    // head tap follows the same nickname-or-person rule as the reply taps.
                    if ("1".equals(circleList.get(position).articlePrivacyOptions)) {
                        if (GlobalSet.policy.isCanCircleNickName()) {
                            Intent intent = new Intent(getActivity(), CircleNicknameActivity.class);
                            intent.putExtra("user_info_id", circleList.get(position).getAuthor_id().userid);
                            intent.putExtra("user_info_nickname", circleList.get(position).getAuthor_id().nickName);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), PersonCircleArticleActivity.class);
                        intent.putExtra("person_user_id", circleList.get(position).getAuthor_id());
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onShareClick(View v, int position) {
                if (getActivity() != null) {
                    // The content's second line is used as the link, for example "title\nlink"
                    // gives shareurl[1] = "link". Content with no newline opens nothing.
                    String[] shareurl = circleList.get(position).content.split("\n");
                    if(shareurl.length>1) {
                        AppHtmlPreviewActivity.actionStart(getActivity(), shareurl[1], false, true, true);
                    }
                }
            }

            @Override
            public void onHtmlShareClick(View v, int position) {
                // Splits on "\r\n" instead of "\n", then hands the second line to IntentLinkUtil
                // with link type 3. One-line content is ignored.
                String[] shareurl = circleList.get(position).content.split(new  String("\r\n"));
                if(shareurl.length > 1) {
					IntentLinkUtil.toLinkActivity(getActivity(), shareurl[1], 3);
				}
            }

            @Override
            public void onFileClick(View v, int position, int filePosition) {
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), CircleFileActivity.class);
                    // filePosition indexes the article's attchlist, and the file's id, name and
                    // size are passed to the file screen.
                    intent.putExtra("file_id", circleList.get(position).attchlist.get(filePosition).getDocumentid());
                    intent.putExtra("file_name", circleList.get(position).attchlist.get(filePosition).getDocumentname());
                    intent.putExtra("file_size", circleList.get(position).attchlist.get(filePosition).getSize());
                    startActivity(intent);
                }
            }
        });

        //评论回复的回调监听
        commentListener = new ChannelInputLinearlayout.OnCircleSendListener() {
            @Override
            public void onCircleSendInput(String inputText, boolean isReply, boolean isNickname) {
                MobileArkUAAAgent.getInstance(getActivity()).onEvent("MP_COMMENT_CLICK", UAANickNames.MP_COMMENT_CLICK, "CircleListFragment");
                // replyPosition is read when send is pressed, and the success handlers read
                // replyPosition and replyToPosition again only when the server answers.
                String circleCommentId = circleList.get(replyPosition).id;//论坛文章ID
                // The nickname choice is sent as "1" or "0", and the same string is stored on the
                // local reply by addReplyItem.
                final String nicknameReply = isNickname ? "1" : "0";
                if (isReply) {//回复
                    // For a reply, the id of the reply being answered is sent as well. A new
                    // comment sends null in its place.
                    String circleCommentRuId = circleList.get(replyPosition).workGroupArticleReplayinfos.get(replyToPosition).id;
                    MAWorkGroupManager.getGroupArticleReplyfromnet(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // The success message's obj is used as the new reply's id, and
                            // replyToPosition tells addReplyItem which reply is being answered.
                            addReplyItem(msg.obj.toString(), replyPosition, replyToPosition, inputText, nicknameReply);
                        }
                    }, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // When the failure carries code 121203, the article is also shown
                            // locally as closed to comments, before the server message appears in
                            // a toast.
                            if (msg.arg1 == 121203) {
                                showFobiddenComment(replyPosition);
                            }
                            showToast(msg.obj.toString());
                        }
                    }, circleCommentId, circleCommentRuId, inputText, nicknameReply);
                } else {//评论
                    MAWorkGroupManager.getGroupArticleReplyfromnet(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // -1 makes addReplyItem add a top-level comment with no replied-to
                            // user.
                            addReplyItem(msg.obj.toString(), replyPosition, -1, inputText, nicknameReply);
                        }
                    }, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (msg.arg1 == 121203) {
                                showFobiddenComment(replyPosition);
                            }
                            showToast(msg.obj.toString());
                        }
                    }, circleCommentId, null, inputText, nicknameReply);
                }
                // The input window is hidden right after the request is sent, without waiting for
                // the answer.
                if (getActivity() != null) {
                    //activity隐藏评论框
                    if (getActivity() instanceof com.welmerex.mobileark.ui.activity.MainActivity) {
                        ((com.welmerex.mobileark.ui.activity.MainActivity) getActivity()).hideInputWindow();
                    } else if (getActivity() instanceof com.welmerex.mobileark.ui.activity.workcircle.WorkCircleActivity) {
                        ((WorkCircleActivity) getActivity()).hideInputWindow();
                    }
                }
            }
        };

        circleListAdapter.setOnItemClickListener(new BaseLoadingRecylerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (getActivity() != null) {
                    // Kept so onActivityResult can match the returned article. The detail screen
                    // opens through a WorkCircleFragment parent, else (a circle's page) from here.
                    detailPosition = position;
                    Intent intent = new Intent(getActivity(), CircleDetailActivity.class);
                    // Only the article id is passed. The updated article comes back through
                    // CircleDetailActivity.requestResultForBack, not through the result Intent.
                    intent.putExtra("detail_circle_id", circleList.get(position).id);
                    if (getParentFragment() instanceof WorkCircleFragment) {
                        WorkCircleFragment workCircleFragment = (WorkCircleFragment) getParentFragment();
                        workCircleFragment.startActivityForResultFromChild(CircleListFragment.this, intent, REQUEST_CIRCLE_ARTICLE_DETAIL);
                    } else {
                        startActivityForResult(intent, REQUEST_CIRCLE_ARTICLE_DETAIL);
                    }
                }
            }
        });

        circleHeadClickListener = new CircleListHomeAdapter.OnCircleHeadClickListener() {
            @Override
            public void onCircleCoverClick(View v, int position) {
                // position indexes circleRecommendList, not circleList, because these covers
                // belong to the recommendation header.
                Intent intent = new Intent(getActivity(), CircleListActivity.class);
                intent.putExtra("circle_id", circleRecommendList.get(position).id);
                startActivity(intent);
            }
        };

        circleListAdapter.setOnCircleCoverClickListerner(circleHeadClickListener);
        circleListAdapter.setOnMoreCirclesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link to add more circles only acts when this fragment is nested in
                // WorkCircleFragment; on other pages the tap does nothing.
                if (getParentFragment() instanceof WorkCircleFragment) {
                    ((WorkCircleFragment) getParentFragment()).startActivityToAddFollow();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK, a changed top flag reloads the first page, because pinning changes the
        // order; otherwise the returned article replaces the old one. Result 3 removes the
        // article. A returned article that no longer matches the stored index makes the method
        // return without calling super.
        switch (requestCode) {
            case REQUEST_CIRCLE_ARTICLE_DETAIL:
                if (resultCode == Activity.RESULT_OK) {
                    WorkGroupArticleinfo workGroupArticleinfo = CircleDetailActivity.requestResultForBack;
                    // Guards against the list having shrunk or reloaded while the detail screen
                    // was open. For example, detailPosition 5 with a list of 3 items skips the
                    // update.
                    if(workGroupArticleinfo!=null&&detailPosition<circleList.size()&&workGroupArticleinfo.id.equals(circleList.get(detailPosition).id)){
                        if(!workGroupArticleinfo.top.equals(circleList.get(detailPosition).top)){
                            showProgressBar();
                            requestDatas(0,0);
                        }else{
                            // Keeps the expanded or collapsed full-text state of the row, which
                            // the returned object does not carry from this list.
                            workGroupArticleinfo.isSeeAll=circleList.get(detailPosition).isSeeAll;//获取是否是可看全文状态
                            circleList.set(detailPosition,workGroupArticleinfo);
                            // The data index is shifted by the header count, so with one header,
                            // article 2 redraws adapter row 3.
                            circleListAdapter.notifyItemChanged(detailPosition+circleListAdapter.getHeadViewCount());
                        }
                        // Cleared after use so a later result cannot apply the same object again.
                        // The deletion branch below does not clear it.
                        CircleDetailActivity.requestResultForBack=null;
                        break;
                    }
                    return;
                } else if (resultCode == 3) {//详情中已删除
                    WorkGroupArticleinfo workGroupArticleinfo = CircleDetailActivity.requestResultForBack;
                    if(workGroupArticleinfo!=null&&detailPosition<circleList.size()&&workGroupArticleinfo.id.equals(circleList.get(detailPosition).id)){
                        circleList.remove(detailPosition);
                        notifyItemRemoved(detailPosition);
                        // The hot tab never shows the empty-state layout; the other tabs show it
                        // once the last article is removed.
                        if(circleList.size() == 0&&circleTabPosition!=1){
                            noArticleLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    return;
                }
                break;
            default:
                break;
        }
        // Reached for other request codes, other result codes, and after a successful match, which
        // leaves the switch through break.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Turns a circleList index into an adapter position. For example, two header rows and index 3
     * notify adapter row 5.
     */
    public void notifyItemChanged(int position){
        circleListAdapter.notifyItemChanged(circleListAdapter.getHeadViewCount()+position);
    }

    /**
     * Lets the parent redraw only the recommendation header when the recommended circles change
     * elsewhere.
     */
    public void notifyRecHeadDataSetChanged(){
        circleListAdapter.notifyRecHeadDataSetChanged();
    }


    /**
     * @param position
     * @param isSave
     * @param isTop          是否是置顶
     * @param isAdministrator 是否是管理员
     * @param isAuthor       是否作者本人
     */
    public void showActionSheet(final int position, final boolean isSave, final boolean isTop, boolean isAdministrator, boolean isAuthor, boolean isCancomment, boolean isCanShare) {
        // Save or unsave is always item 0. The administrator menu puts top at 1, then share,
        // forbid comments and delete when they are offered. Positions for options that are not
        // offered stay at negative values no tap can match. For example, an author with comments
        // open and sharing allowed gets save, share, forbid and delete, so share is 1, forbid is 2
        // and delete is 3.
        ActionSheet menuView = new ActionSheet(mActivity);
        menuView.setCancelButtonTitle(Utils.getString(R.string.more_exit_cancel));
        int deletePosition = -100;
        int sharePosition = -101;
        int fobidCommentPosition = -102;
        // The labels flip with the current state, so the same index 0 either saves or unsaves
        // depending on isSave.
        String save = isSave ? Utils.getString(R.string.work_circle_item_save_cancel) : Utils.getString(R.string.work_circle_item_save);
        String top = isTop ? Utils.getString(R.string.work_circle_item_top_cancel) : Utils.getString(R.string.work_circle_item_top);
        if (isAdministrator) {
            if(isCancomment){
                if (isCanShare) {
                    menuView.addItems(4, new String[]{save, top, Utils.getString(R.string.work_circle_item_share),Utils.getString(R.string.work_circle_item_forbidden_comment), Utils.getString(R.string.work_circle_item_delete)});
                    sharePosition = 2;
                    deletePosition = 4;
                    fobidCommentPosition = 3;
                } else {
                    menuView.addItems(3, new String[]{save, top,Utils.getString(R.string.work_circle_item_forbidden_comment),Utils.getString(R.string.work_circle_item_delete)});
                    fobidCommentPosition = 2;
                    deletePosition = 3;
                }
            }else{
                if (isCanShare) {
                    menuView.addItems(3, new String[]{save, top, Utils.getString(R.string.work_circle_item_share),Utils.getString(R.string.work_circle_item_delete)});
                    sharePosition = 2;
                    deletePosition = 3;
                } else {
                    menuView.addItems(2, new String[]{save, top,Utils.getString(R.string.work_circle_item_delete)});
                    deletePosition = 2;
                }
            }

        } else if (isAuthor) {
            // Authors get no top option. Forbid comments only appears while comments are still
            // open, which isCancomment carries.
            if(isCancomment){
                if (isCanShare) {
                    menuView.addItems(3, new String[]{save, Utils.getString(R.string.work_circle_item_share),Utils.getString(R.string.work_circle_item_forbidden_comment), Utils.getString(R.string.work_circle_item_delete)});
                    sharePosition = 1;
                    deletePosition = 3;
                    fobidCommentPosition = 2;
                } else {
                    menuView.addItems(2, new String[]{save, Utils.getString(R.string.work_circle_item_forbidden_comment),Utils.getString(R.string.work_circle_item_delete)});
                    deletePosition = 2;
                    fobidCommentPosition = 1;
                }
            }else{
                if (isCanShare) {
                    menuView.addItems(2, new String[]{save, Utils.getString(R.string.work_circle_item_share), Utils.getString(R.string.work_circle_item_delete)});
                    sharePosition = 1;
                    deletePosition = 2;
                } else {
                    menuView.addItems(1, new String[]{save, Utils.getString(R.string.work_circle_item_delete)});
                    deletePosition = 1;
                }
            }

        } else {
            // Other users only get save and, when allowed, share, so none of the delete, top or
            // forbid branches can match their taps.
            if (isCanShare) {
                menuView.addItems(new String[]{save, Utils.getString(R.string.work_circle_item_share)});
                sharePosition = 1;
            } else {
                menuView.addItems(new String[]{save});
                sharePosition = -101;
            }
        }
        // Copied into final locals because the anonymous listener below can only read effectively
        // final variables.
        final int finalDeletePosition = deletePosition;
        final int finalSharePosition = sharePosition;
        final int finalFobidCommentPosition = fobidCommentPosition;
        menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                // The new favourite flag is set only after the server confirms, and then only that
                // row is redrawn.
                if (itemPosition == 0) {
                    if (isSave) {
                        MAWorkGroupManager.groupArticleUNFavfornet(new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                circleList.get(position).isfav = "0";
                                notifyItemChanged(position);
                                Toast.makeText(Global.getInstance().getContext(), Utils.getString(R.string.work_circle_item_save_cancel_success), Toast.LENGTH_SHORT).show();
                            }
                        }, requestErrorHandler, circleList.get(position).id);
                    } else {
                        MAWorkGroupManager.groupArticleFavfornet(new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                circleList.get(position).isfav = "1";
                                notifyItemChanged(position);
                                Toast.makeText(Global.getInstance().getContext(), Utils.getString(R.string.work_circle_item_save_success), Toast.LENGTH_SHORT).show();
                            }
                        }, requestErrorHandler, circleList.get(position).id);
                    }
                } else if (itemPosition == finalDeletePosition) {//删除
                    // A dialog needs a live activity, so a tap that arrives after the fragment is
                    // detached does nothing.
                    if (getActivity() == null) {
                        return;
                    }
                    // The negative button carries the confirm label and runs the deletion; the
                    // positive button carries the cancel label and only dismisses. After the
                    // server confirms, the row is removed and the later rows are rebound.
                    new CustomDialog.Builder(getActivity()).setIconVisible(false)
                            .setTitle(R.string.work_circle_dialog_delete_article_title).setTitleInCenter(true)
                            .setMessageTxtGravity(Gravity.CENTER)
                            .setMessage(R.string.work_circle_dialog_delete_article)
                            .setNegativeButton(R.string.work_circle_dialog_delete_ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                            MAWorkGroupManager.groupArticleDelfromnet(new Handler() {
                                                @Override
                                                public void handleMessage(Message msg) {
                                                    super.handleMessage(msg);
                                                    circleList.remove(position);
                                                    notifyItemRemoved(position);
                                                    if (circleList.size() == 0&&circleTabPosition!=1) {
                                                        noArticleLayout.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            }, requestErrorHandler, circleList.get(position).id);
                                        }
                                    })
                            .setPositiveButton(R.string.work_circle_dialog_delete_cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                } else if (itemPosition == 1 && isAdministrator) {//置顶设置
                    // Only reached when isAdministrator is true, because index 1 means share or
                    // forbid in the other menus. On success the whole first page is reloaded,
                    // since pinning moves the article.
                    if (isTop) {
                        MAWorkGroupManager.groupArticleUNTopfromnet(new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                circleList.get(position).top = "0";
                                Toast.makeText(Global.getInstance().getContext(), Utils.getString(R.string.work_circle_item_top_cancel_success), Toast.LENGTH_SHORT).show();
                                showProgressBar();
                                requestDatas(0, 0);
                            }
                        }, requestErrorHandler, circleList.get(position).id);
                    } else {
                        MAWorkGroupManager.groupArticleTopfromnet(new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                circleList.get(position).top = "1";
                                Toast.makeText(Global.getInstance().getContext(), Utils.getString(R.string.work_circle_item_top_success), Toast.LENGTH_SHORT).show();
                                showProgressBar();
                                requestDatas(0, 0);
                            }
                        }, requestErrorHandler, circleList.get(position).id);
                    }
                } else if(itemPosition == finalFobidCommentPosition){//禁止评论
                    // Same detached check as for delete, because a confirm dialog is built here
                    // too.
                    if (getActivity() == null) {
                        return;
                    }
                    new CustomDialog.Builder(getActivity()).setIconVisible(false)
                            .setTitle(R.string.work_circle_dialog_forbidden_comment_title).setTitleInCenter(true)
                            .setMessageTxtGravity(Gravity.CENTER)
                            .setMessage(R.string.work_circle_dialog_forbidden_comment)
                            .setNegativeButton(R.string.work_circle_dialog_delete_ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                            // The article id is sent through
                                            // groupBackgroundSetfornet, and on success
                                            // showFobiddenComment closes comments locally and
                                            // clears the replies shown.
                                            MAWorkGroupManager.groupBackgroundSetfornet(new Handler() {
                                                @Override
                                                public void handleMessage(Message msg) {
                                                    super.handleMessage(msg);
                                                    showFobiddenComment(position);
                                                    showToast(Utils.getString(R.string.work_circle_forbidden_comment_success));
                                                }
                                            }, requestErrorHandler, circleList.get(position).id);
                                        }
                                    })
                            .setPositiveButton(R.string.work_circle_dialog_delete_cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                } else if(itemPosition == finalSharePosition){//分享设置
                    if (getActivity() == null) {
                        return;
                    }
                    // Builds an in-app link from the article id and type. For the cover, types 2,
                    // 5, 7 and 9 with images use the first image, video types 3 and 6 use the
                    // snapshot, and all other types use cover.
                    WorkGroupArticleinfo item = circleList.get(position);
                    String sendLinkData = IntentLinkUtil.getInnerAppLinkData("quanzi/",
                            "param?type=quanwen&id=" + item.id+"&articletype="+item.type);
                    String cover;
                    if(("2".equals(item.type)||"5".equals(item.type) || "7".equals(item.type)|| "9".equals(item.type))&&item.urlslist.size()>0){
                        cover = item.urlslist.get(0);
                    }else if("3".equals(item.type)||"6".equals(item.type)){
                        cover = item.snapshot;
                    }else{
                        cover = item.cover;
                    }
                    String author_id;
                    // A nickname article shares the author's nickname, and any other article
                    // shares the real name.
                    if("1".equals(item.articlePrivacyOptions)){
                        author_id=item.getAuthor_id().nickName;
                    }else{
                        author_id=item.getAuthor_id().name;
                    }
                    // The chat picker receives the article as forward data: author, subject, a
                    // from-line built with the current user name, a type label, the cover and the
                    // link.
                    Intent intent = new Intent(getActivity(), StartGroupChatActivity.class);
                    intent.putExtra("type",
                            "forward_to_im");
                    intent.putExtra("forward_data_type","forward_data_circle_article_message");
                    intent.putExtra("forward_data", IntentLinkUtil.getAppShareJsonData(author_id,item.subject,String.format(Utils.getString(R.string.work_circle_article_share_from),GlobalSet.USERNAME),Utils.getString(R.string.work_circle_im_share_type),cover,sendLinkData));
                    startActivity(intent);

                }
                // Runs for every tap that did not return early, including taps whose option needs
                // no further action.
                menuView.dismissMenu();
            }
        });
        // A touch outside the menu closes it without choosing anything.
        menuView.setCancelableOnTouchMenuOutside(true);
        menuView.showMenu();
    }

    /**
     * 改变回复列表
     *
     * @param replyPosition   文章在列表中的位置
     * @param replyToPosition 回复在回复列表中的位置
     * @param isAdministrator
     * @param isOther         是否其他人
     */
    @SuppressLint("NewApi")
    public void showReplyMySelfActionSheet(final int replyPosition, final int replyToPosition, final boolean isAdministrator, final boolean isOther) {
        // Menus by role: an administrator gets reply, copy and delete, other users get reply and
        // copy, and the reply's own author gets copy and delete. The listener maps a tapped index
        // back to an action from the same two flags.
        ActionSheet menuView = new ActionSheet(mActivity);
        menuView.setCancelButtonTitle(Utils.getString(R.string.more_exit_cancel));
        if (isAdministrator) {
            menuView.addItems(2, new String[]{Utils.getString(R.string.work_circle_item_reply), Utils.getString(R.string.work_circle_item_copy), Utils.getString(R.string.work_circle_item_delete)});
        } else if (isOther) {
            menuView.addItems(-1, new String[]{Utils.getString(R.string.work_circle_item_reply), Utils.getString(R.string.work_circle_item_copy)});
        } else {
            menuView.addItems(1, new String[]{Utils.getString(R.string.work_circle_item_copy), Utils.getString(R.string.work_circle_item_delete)});
        }
        menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                // Copy is index 0 for the reply's author and index 1 for the administrator and for
                // other users.
                if (((itemPosition == 0&&!isAdministrator && !isOther)  || (itemPosition == 1 && isAdministrator)||(itemPosition==1 && isOther))) {//复制
                    mClipboardManager.setText(circleList.get(replyPosition).workGroupArticleReplayinfos.get(replyToPosition).rpcontent);
                    Toast.makeText(Global.getInstance().getContext(), Utils.getString(R.string.im_chatmessage_hascopy), Toast.LENGTH_SHORT).show();
                } else if (((itemPosition == 1&&!isAdministrator && !isOther)  || (itemPosition == 2 && isAdministrator))) {//删除回复
                    // Delete is index 1 for the author and index 2 for the administrator. On
                    // success the reply is removed, the reply count string drops by one, and the
                    // row is redrawn.
                    MAWorkGroupManager.groupArticleDelReplyfromnet(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            circleList.get(replyPosition).workGroupArticleReplayinfos.remove(replyToPosition);
                            circleList.get(replyPosition).reply = CircleUtils.changeStringCount(circleList.get(replyPosition).reply, -1);
                            notifyItemChanged(replyPosition);
                        }
                    }, requestErrorHandler, circleList.get(replyPosition).id, circleList.get(replyPosition).workGroupArticleReplayinfos.get(replyToPosition).id);
                } else if ((itemPosition == 0&&isAdministrator)||(itemPosition == 0 &&isOther)) {//回复
                    // Reply is index 0 for the administrator and for other users. It needs the
                    // activity to show the input window.
                    if (getActivity() == null) {
                        return;
                    }
                    String userName;
                    // The name placed in the input window follows how the reply was posted: its
                    // nickname if it was sent under one, the real name otherwise.
                    if("1".equals(circleList.get(replyPosition).workGroupArticleReplayinfos.get(replyToPosition).nicknameReply)){
                        userName=circleList.get(replyPosition).workGroupArticleReplayinfos.get(replyToPosition).getRuid().nickName;
                    }else{
                        userName=circleList.get(replyPosition).workGroupArticleReplayinfos.get(replyToPosition).getRuid().name;
                    }
                    if (getActivity() instanceof com.welmerex.mobileark.ui.activity.MainActivity) {
                        final String s = userName;
                        // The input window opens 200 ms later, after the menu tap has been
                        // handled. replyPosition and replyToPosition were already set by
                        // onCommentClick, so commentListener sends a reply.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                //延时执行的代码
                                ((com.welmerex.mobileark.ui.activity.MainActivity) getActivity()).showInputWindow(s, commentListener, CircleUtils.getCircleMyPersonInfo(), CircleUtils.isCanNicknameComment(circleList.get(replyPosition)),CircleUtils.isNowNickName(circleList.get(replyPosition)));
                            }
                        }, 200); // 200为延时
                        // Returns before dismissMenu below, so this path leaves closing the menu
                        // to the delayed step.
                        return;
                    } else if (getActivity() instanceof com.welmerex.mobileark.ui.activity.workcircle.WorkCircleActivity) {
                        final String s = userName;
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                //延时执行的代码
                                ((WorkCircleActivity) getActivity()).showInputWindow(s, commentListener, CircleUtils.getCircleMyPersonInfo(), CircleUtils.isCanNicknameComment(circleList.get(replyPosition)),CircleUtils.isNowNickName(circleList.get(replyPosition)));
                            }
                        }, 200); // 200为延时
                        return;
                    }
                }
                menuView.dismissMenu();
            }
        });
        menuView.setCancelableOnTouchMenuOutside(true);
        menuView.showMenu();
    }

    /**
     * 请求数据
     *
     * @param ts
     * @param heat
     */
    public void requestDatas(final long ts, long heat) {
        // A first-page request is dropped while another one is pending. A load-more request, where
        // ts is not 0, always goes ahead and clears isRefrsh.
        if (isRefrsh && ts == 0) {
            return;
        }
        if (ts == 0) {
            isRefrsh = true;
        } else {
            isRefrsh = false;
        }
        // Tab -1 never loads anything; it only resets the flag and hides the progress bar.
        if (circleTabPosition == -1) {
            isRefrsh = false;
            hideProgressBar();
            return;
        } else if (circleTabPosition == 0) {//最新列表请求
            // The latest feed passes null as the group id and pages by the ts cursor.
            MAWorkGroupManager.getGroupArticleListfromnet(new Handler() {//最新
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    notifyCircleList(msg);
                    // isRefrsh is cleared again after notifyCircleList on the first page, so a
                    // later pull-to-refresh is accepted even when the response carried no data.
                    if (ts == 0) {
                        isRefrsh = false;
                    }
                }
            }, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    showQuestErrorMsg(msg);
                    if (ts == 0) {
                        isRefrsh = false;
                    }
                }
            }, null, PAGE_LIMIT, ts, REPLYS_LIMIT);
        } else if (circleTabPosition == 1) {//最热列表请求
            // The hot feed pages by both ts and heat, so LoadMore must pass both cursors that the
            // last response stored.
            MAWorkGroupManager.getGroupArticleHotListfromnet(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    notifyCircleList(msg);
                    if (ts == 0) {
                        isRefrsh = false;
                    }
                }
            }, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    showQuestErrorMsg(msg);
                    if (ts == 0) {
                        isRefrsh = false;
                    }
                }
            }, PAGE_LIMIT, ts, REPLYS_LIMIT, heat);
        } else {//其他Tab页列表请求
            // Circle tabs need circleTabInfo for the group id; when it is null, the request is
            // skipped and the loading state is reset below.
            if (circleTabInfo != null) {
                MAWorkGroupManager.getGroupArticleListfromnet(new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        notifyCircleList(msg);
                        if (ts == 0) {
                            isRefrsh = false;
                        }
                    }
                }, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // For this code the circle tabs (WorkCircleFragment, the parent or under a
                        // circle's page) get a CircleFollowObject with type 1 for this circle.
                        if (120101 == msg.arg1) {//工作群不存在了
                            if (circleTabInfo != null) {
                                CircleFollowObject object = new CircleFollowObject(circleTabInfo);
                                object.type = 1;
                                EventBus.getDefault().post(object);
                            }
                        }
                        // The error toast and fail state are shown for every failure, including
                        // the removed-circle code handled above.
                        showQuestErrorMsg(msg);
                        if (ts == 0) {
                            isRefrsh = false;
                        }
                    }
                }, circleTabInfo.id, PAGE_LIMIT, ts, REPLYS_LIMIT);
            } else {
                // Without a circle there is nothing to ask for, so the pending flag and the
                // progress bar are reset here.
                isRefrsh = false;
                hideProgressBar();
                return;
            }
        }
    }

    /**
     * 回复评论添加至回复列表
     *
     * @param id
     * @param position        在所有可见列表中的位置
     * @param replyPosition   回复的位置
     * @param rpcontent       回复内容
     * @param nicknameReply   是否以昵称回复
     */
    public void addReplyItem(String id, int position, int replyPosition, String rpcontent, String nicknameReply) {
        // Builds the new reply locally so it shows at once without a reload. replyPosition -1
        // means a top-level comment; otherwise the replied-to user and that user's nickname flag
        // are copied from the reply being answered.
        WorkGroupArticleReplayinfo workGroupArticleReplayinfo = new WorkGroupArticleReplayinfo();
        if (replyPosition != -1) {
            WorkGroupArticleReplayinfo replayinfo = circleList.get(position).workGroupArticleReplayinfos.get(replyPosition);
            workGroupArticleReplayinfo.setOuid(replayinfo.getRuid().userid);
            workGroupArticleReplayinfo.originalNicknameReply=replayinfo.nicknameReply;
            workGroupArticleReplayinfo.nicknameReply = nicknameReply;
        } else {
            workGroupArticleReplayinfo.nicknameReply = nicknameReply;
        }
        workGroupArticleReplayinfo.id = id;
        // The author is set to the current account, the same value the reply menus compare to
        // decide whether the user owns the reply.
        workGroupArticleReplayinfo.setRuid(Global.getInstance().getPersonInfo().getAccount());
        workGroupArticleReplayinfo.rpcontent = rpcontent;
        // Inserted at index 0, so the new reply shows first in the article's reply list.
        circleList.get(position).workGroupArticleReplayinfos.add(0, workGroupArticleReplayinfo);
        // The reply count is kept as a string, and CircleUtils.changeStringCount adds 1 to it,
        // just as reply deletion subtracts 1.
        circleList.get(position).reply = CircleUtils.changeStringCount(circleList.get(position).reply, 1);
        notifyItemChanged(position);
    }


    /**
     * 数据请求成功刷新列表
     *
     * @param msg
     */
    public void notifyCircleList(Message msg) {
        // msg.obj is a WorkGroupArticlesinfo on success. A null obj only resets the loading state,
        // but the list is still made visible at the end.
        hideProgressBar();
        if (msg.obj != null) {
            WorkGroupArticlesinfo workGroupArticlesinfo = (WorkGroupArticlesinfo) msg.obj;
            // Passes the page's article count with PAGE_LIMIT to the loading view before the list
            // is changed.
            circleListRV.setRequestSuccess(workGroupArticlesinfo.workGroupArticleinfos.size(), PAGE_LIMIT);
            // isRefrsh decides between replacing the list after a first-page request and appending
            // after a load-more request.
            if (isRefrsh) {//刷新
                circleList.clear();
                isRefrsh = false;
                circleList.addAll(workGroupArticlesinfo.workGroupArticleinfos);
                circleListAdapter.setdatas(circleList);
                // Only the latest feed writes its first page to the cache that initData reads for
                // tab 0.
                if (circleTabPosition == 0) {
                    MAWorkGroupManager.getInstance().insertGroupArticleinfos(circleList);
                }

                // Circle tabs clear the recommendation header. Tabs 0 and 1 refill the shared list
                // from the response, cache it and pass it to the adapter.
                if (circleTabPosition >= 2) {
                    setCircleRecommendList(new ArrayList<WorkGroupinfo>());
                } else {
                    circleRecommendList.clear();
                    circleRecommendList.addAll(workGroupArticlesinfo.mRecommendWorkGroupinfos);
                    MAWorkGroupManager.getInstance().insertWorkRecinfos(circleRecommendList);
                    setCircleRecommendList(circleRecommendList);
                }
                // The empty-state layout is moved 90 dp down when recommendations are shown, so it
                // sits below them. The hot tab never shows it.
                if (circleList.size() == 0&&circleTabPosition!=1) {
                    if(circleRecommendList.size()>0){
                        RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) noArticleLayout.getLayoutParams();
                        linearParams.topMargin=Utils.dip2px(getActivity(),90);
                        noArticleLayout.setLayoutParams(linearParams);
                    }
                    noArticleLayout.setVisibility(View.VISIBLE);
                } else {
                    noArticleLayout.setVisibility(View.GONE);
                }
            } else {//加载更多
                // Appended pages keep the items already loaded, so the page cursors must move
                // forward, which the lines below do.
                if (workGroupArticlesinfo.workGroupArticleinfos != null) {
                    int size = circleList.size();
                    circleList.addAll(workGroupArticlesinfo.workGroupArticleinfos);
                }
            }
            circleListAdapter.notifyDataSetChanged();
            // Stored for the next LoadMore. A refresh resets the paging because it passes 0
            // instead of these values.
            this.ts = workGroupArticlesinfo.ts;
            this.heat = workGroupArticlesinfo.heat;
        } else {
            circleListRV.setLoadingState(MySwipeRefreshLayout.LoadingState.defaultState);
        }
        // Shows the list again after clearAndReloadData hid it, whether or not the response
        // carried data.
        circleListRV.setVisibility(View.VISIBLE);
    }

    /**
     * 设置推荐论坛列表
     * @param circleRecommendList
     */
    public void setCircleRecommendList(ArrayList<WorkGroupinfo> circleRecommendList){
        // Hands the list to the adapter for the recommendation header; notifyCircleList calls this
        // with an empty list to clear it.
        circleListAdapter.setCircleRecommendList(circleRecommendList);
    }

    public void setNoCircleRecommendList(){
        // Lets the parent hide the recommendation header through the adapter.
        circleListAdapter.setNoCircleRecommendList();
    }

    /**
     * 设置首页头部位置
     */
    public void setHomeHeadPosition(){
        // Lets the parent reset the header position through the adapter.
        circleListAdapter.setHomeHeadPosition();
    }

    /**
     * 请求错误显示
     *
     * @param msg
     */
    public void showQuestErrorMsg(Message msg) {
        // The toast text comes from msg.obj. Only the what values 2021 and 2023 also put the
        // loading view into its fail state and redraw the adapter.
        if (msg.obj != null) {
            Toast.makeText(Global.getInstance().getContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
        }
        if (msg.what == 2021 || msg.what == 2023) {
            circleListRV.setRequestFail(PAGE_LIMIT);
            circleListAdapter.notifyDataSetChanged();
        }
        hideProgressBar();
    }

    /**
     * Closes comments locally: reply_options becomes "1", the count becomes "0" and the shown
     * replies are cleared, so onCommentCountClick then reports comments as forbidden.
     */
    public void showFobiddenComment(int position){
        circleList.get(position).reply_options="1";
        circleList.get(position).reply="0";
        circleList.get(position).workGroupArticleReplayinfos.clear();
        notifyItemChanged(position);
    }

    /**
     * likes is a numeric string, and an empty one counts as 0. For example, likes "7" becomes "8"
     * on a like and "6" on an unlike, and the liked flag follows.
     */
    public void changeCircleLiked(int position, boolean isLike) {
        int count = 0;
        if (!TextUtils.isEmpty(circleList.get(position).likes)) {
            count = Integer.parseInt(circleList.get(position).likes);
        }
        if (isLike) {
            circleList.get(position).liked = "1";
            circleList.get(position).likes = "" + (count + 1);
        } else {
            circleList.get(position).liked = "0";
            circleList.get(position).likes = "" + (count - 1);
        }
        notifyItemChanged(position);
    }

    /**
     * After removing the row, the rows from that position on are marked changed, so later items
     * rebind with their new indexes. The second argument is the full adapter item count.
     */
    public void notifyItemRemoved(int position) {
        circleListAdapter.notifyItemRemoved(circleListAdapter.getHeadViewCount() + position);
        circleListAdapter.notifyItemRangeChanged(circleListAdapter.getHeadViewCount() + position, circleList.size()+circleListAdapter.getHeadViewCount());
    }

    /**
     * Read by the parent to tell the latest, hot and circle tabs apart.
     */
    public int getCircleTabPosition() {
        return circleTabPosition;
    }

    public void setCircleTabPosition(int circleTabPosition) {
        // Changing the tab index after creation changes which request and which header rules the
        // next requestDatas and notifyCircleList use.
        this.circleTabPosition = circleTabPosition;
    }

    @Override

    public void onDestroy() {
        super.onDestroy();
    }

}
