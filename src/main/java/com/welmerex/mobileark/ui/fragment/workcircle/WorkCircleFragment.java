/*
 * Shows the work-circle feed: a child CircleListFragment lists the posts, and a drop-down,
 * drag-sortable tab grid lets the user pick "all", "hot", one followed circle, or a create entry.
 * The followed circles are fetched through MAWorkGroupManager into the static circleSelectList.
 * They are merged with the order saved locally and then saved back. The grid adapter and its
 * listeners are built only after that first successful reply, which also opens the isclick gate.
 * The tab list is built as two fixed tabs, then the followed circles in the same order, then the
 * create tab, so tab index i ≥ 2 maps to circleSelectList index i - 2. EventBus events, activity
 * results and network Handler replies all update circleSelectList and selectPesition, and pass the
 * selection to the child with setCircleTabPosition, usually followed by reloadData.
 */
package com.welmerex.mobileark.ui.fragment.workcircle;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.sprite.sdk.utils.Log;
import de.greenrobot.event.EventBus;
import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.workcircle.CircleFollowList;
import com.welmerex.mobileark.model.workcircle.CircleFollowObject;
import com.welmerex.mobileark.model.workcircle.CirclePushEvent;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.activity.workcircle.CircleFollowActivity;
import com.welmerex.mobileark.ui.activity.workcircle.CircleSearchAllActivity;
import com.welmerex.mobileark.ui.activity.workcircle.SelectNewCircleTypeActivity;
import com.welmerex.mobileark.ui.activity.workcircle.SelectWorkCirleTypeActivity;
import com.welmerex.mobileark.ui.activity.workcircle.TransferAdminActivity;
import com.welmerex.mobileark.ui.activity.workcircle.WorkCircleActivity;
import com.welmerex.mobileark.ui.activity.workcircle.WorkCircleRefreshEvent;
import com.welmerex.mobileark.ui.adapter.workcircle.DragTabSelectAdapter;
import com.welmerex.mobileark.ui.fragment.BaseFragment;
import com.welmerex.mobileark.ui.widget.DragRecyclerView;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.mos.workgroup.response.GetGroupMyfollowAndRecommendResponse;
import com.welmerex.mos.workgroup.response.GroupFollowEditResponse;
import com.welmerex.util.CircleUtils;
import com.welmerex.util.Utils;
import com.welmerex.util.ViewUtil;
import com.gzgas.mobileark.R;

import java.util.ArrayList;

/**
 * Fragment that owns the circle title bar, the tab grid and the embedded feed, and answers clicks
 * on the title bar buttons itself.
 */
public class WorkCircleFragment extends BaseFragment implements View.OnClickListener {

    private final String TAG = WorkCircleFragment.class.getSimpleName();

    /**
     * Drop-down tab grid; it is open when VISIBLE and closed when GONE, and the title click
     * toggles between these two states.
     */
    private DragRecyclerView tabSelectRV;

    /**
     * Dimming overlay shown while the grid is open; tapping it closes the grid.
     */
    private RelativeLayout grayBackground;
    private GridLayoutManager gridLayoutManager;
    private DragTabSelectAdapter mDragAdapter;
    private RelativeLayout requestErrorLayout;
    private TextView refreshRequest;
    private View loadingView;

    /**
     * View in the host activity, looked up only when the host is MainActivity, and otherwise left
     * null; initEvent uses it only under the same check.
     */
    private View channelBackView;

    /**
     * Embedded feed; each tab change is handed to it through setCircleTabPosition and then
     * reloadData.
     */
    private CircleListFragment cirlcleFragment;

    /**
     * Request codes told apart in onActivityResult. When the host is WorkCircleActivity, launches
     * go through the activity's startActivityForResult, so Android delivers the result to the
     * activity's onActivityResult rather than this fragment's.
     */
    private final int REQUEST_EDIT_CIRCLE_TAB = 1;
    private final int REQUEST_FROM_CHILDFRAGMENT = 2;
    private final int REQUEST_SEARCH_CIRCLE = 4;
    private final int REQUEST_FOLLOW_CIRCLE = 5;
    public static final int REQUEST_TRANSFER_ADMIN = 6;

    public static final String CIRCLE_TAB_RECOMMEND_LIST = "circle_tab_recommend_list";
    public static final String CIRCLE_TAB_SELECT_POSITION = "circle_tab_select_position";
    /**
     * Followed circles in display order. The list is static, so every instance of this fragment
     * sees the same list. Several paths assign a new list instead of changing the old one, so a
     * reference kept elsewhere can go stale.
     */
    public static ArrayList<WorkGroupinfo> circleSelectList = new ArrayList<>();
    /**
     * Circles removed by removeTabFromRecommendList; the success handler's list with the same name
     * is a local variable, not this field.
     */
    private ArrayList<WorkGroupinfo> circleRecommendList = new ArrayList<>();
    /**
     * Grid contents: index 0 "all", 1 "hot", then the followed circles, and last the create tab.
     * It is rebuilt by initTabList and, after drags or removals, replaced by the adapter's own
     * list.
     */
    private ArrayList<WorkGroupinfo> selectTabList = new ArrayList<>();
    /**
     * Selected index in selectTabList: 0 and 1 are the fixed tabs, and n ≥ 2 is circleSelectList[n
     * - 2].
     */
    private int selectPesition;

    public static final String CIRCLE_IS_SHOW_BACK_IMG = "circle_is_show_back_img";

    public static final String CIRCLE_TAB_LIST = "circle_tab_select_list";

    /**
     * Child fragment and its own request code saved by startActivityForResultFromChild, so the
     * result can be passed back to it; the code is -999 until a child sets it.
     */
    private Fragment resultChildFragment;
    private int childRequestCode = -999;

    /**
     * Set when "all" or "hot" is chosen, and cleared when a circle tab is chosen.
     * setHomeHeadPosition then runs only when switching from a circle tab, or on the first
     * fixed-tab click, since the flag starts false.
     */
    private boolean isAllOrHot;
    /**
     * Tab index of the circle being unfollowed; read again when the unfollow reply (2016) arrives
     * and when the transfer-admin result returns.
     */
    private int transferAdminPosition;

    /**
     * Set by a failed tab request (2055), and cleared when a request starts or succeeds;
     * onHiddenChanged retries the request while it is set.
     */
    private boolean isRequestError = false;

    /**
     * Gates the title, search and add clicks. It becomes true only on a 2054 reply, which is also
     * the only point where mDragAdapter is created, so these clicks never reach a null adapter.
     */
    private boolean isclick = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the onEventMainThread methods below; onDestroy unregisters them, so the two
        // calls must stay paired.
        EventBus.getDefault().register(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("circle_new_article_action");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof MainActivity) {
            // Looked up here and not in initView because the view belongs to the activity, which
            // is ready by this callback.
            channelBackView = getActivity().findViewById(R.id.channel_background);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mobark_fragment_workcircle, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before the child feed is added. The tab request is asynchronous, so
        // the grid gets its adapter only later, in the success handler.
        initView(view);
        initData();
        requestCircleTab();

        // Clears the host's circle flag if it is showing.
        if (getActivity() instanceof MainActivity) {
            if (((MainActivity) getActivity()).getIsCircleFlagVisible()) {
                ((MainActivity) getActivity()).setCircleFlag(false);
            }
        }
    }

    @Override
    public void initHandler(Message msg) {

    }

    /**
     * Binds the views, sets up a 4-column grid, shows the circle title bar, and shows the back
     * button only when the CIRCLE_IS_SHOW_BACK_IMG argument is true.
     */
    public void initView(View v) {

        tabSelectRV = (DragRecyclerView) v.findViewById(R.id.mobark_tab_select_recyclerview);

        grayBackground = (RelativeLayout) v.findViewById(R.id.backgroud_gray);

        requestErrorLayout = (RelativeLayout) v.findViewById(R.id.mobark_request_error_layout);
        refreshRequest = (TextView) v.findViewById(R.id.refresh_request);
        loadingView = v.findViewById(R.id.mobark_request_loading);

        gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        tabSelectRV.setLayoutManager(gridLayoutManager);

        showRightBtnLayout();
        this.circleRL.setVisibility(View.VISIBLE);
        refreshRequest.setOnClickListener(this);
        circleRL.setOnClickListener(this);

        if (getArguments() != null && getArguments().getBoolean(CIRCLE_IS_SHOW_BACK_IMG)) {
            showLeftBtnLayout();
            backImage.setOnClickListener(this);
        }

        mobark_img_second.setImageResource(R.drawable.mobark_article_add_selector);

        // 设置DragRecyclerView距离底部值
        int fragmentHeight = Global.getInstance().getContext().getResources()
                .getDisplayMetrics().heightPixels
                - ViewUtil.dip2px(Global.getInstance().getContext(), 88);
        // Initial bottom margin is a quarter of the screen height minus 88 dp. For example, on a
        // 1920 px screen where 88 dp is 264 px, the height is 1656 and the margin is 414.
        // setDragRecycleViewHeight later replaces this value.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabSelectRV.getLayoutParams();
        layoutParams.bottomMargin = fragmentHeight / 4;
        tabSelectRV.setLayoutParams(layoutParams);

    }

    /**
     * Adds the feed child on tab 0 with a circle whose id is empty. It is added only once per view
     * creation, and every later tab change reuses this same child.
     */
    public void initData() {
        cirlcleFragment = new CircleListFragment();
        WorkGroupinfo workGroupinfo = new WorkGroupinfo();
        workGroupinfo.id = "";
        cirlcleFragment = CircleListFragment.newInstance(0, workGroupinfo);
        FragmentTransaction localFragmentTransaction = this.getChildFragmentManager()
                .beginTransaction();
        localFragmentTransaction.add(R.id.circle_relativeLayout, cirlcleFragment).commit();
    }

    /**
     * Builds a fresh adapter over a rebuilt tab list. initEvent must run after this, because it
     * attaches its listeners to the new mDragAdapter.
     */
    public void initDragRecycleView() {
        // 排序栏的标签数据
        initTabList();
        mDragAdapter = new DragTabSelectAdapter(getActivity(), selectTabList);
        mDragAdapter.setSelectPosition(selectPesition);
        tabSelectRV.setAdapter(mDragAdapter);
        // The draggable range is derived from the list length, so it is reset whenever tabs are
        // added or removed.
        tabSelectRV.setStartAndEndPosition(3, selectTabList.size() - 1);
        setDragRecycleViewHeight();
    }

    /**
     * With no followed circles, the list is just "all", "hot", "create", so the create tab sits at
     * index 2.
     */
    public void initTabList() {
        selectTabList.clear();
        WorkGroupinfo newInfo = new WorkGroupinfo();
        newInfo.name = Utils
                .getString(R.string.work_circle_new_tab_all);
        WorkGroupinfo hotInfo = new WorkGroupinfo();
        hotInfo.name = Utils
                .getString(R.string.work_circle_new_tab_hot);
        selectTabList.add(newInfo);
        selectTabList.add(hotInfo);

        selectTabList.addAll(circleSelectList);
        WorkGroupinfo createInfo = new WorkGroupinfo();
        createInfo.name = Utils
                .getString(R.string.work_circle_new_tab_create);
        selectTabList.add(createInfo);
    }

    /**
     * Installs the grid's span sizes and its listeners. It runs after each successful tab reply,
     * so each new adapter receives its own listeners.
     */
    public void initEvent() {
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                int spanSize = 4;

                if (position != 0) {
                    if (position < selectTabList.size() + 1) {
                        spanSize = 1;
                    } else if (position >= selectTabList.size() + 2) {
                        spanSize = 1;
                    }
                }
                return spanSize;
            }
        });

        // 每个标签的点击事件
        mDragAdapter.setOnListClickListener(new DragTabSelectAdapter.OnListClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // The last tab is the create entry; it opens the circle-type picker instead of
                // changing the selection.
                if (position == selectTabList.size() - 1) {
                    if (getActivity() != null) {
                        Intent intent = new Intent(getActivity(), SelectNewCircleTypeActivity.class);
                        startActivity(intent);
                        tabSelectRVGone();
                    }
                } else {
                    selectPesition = position;
                    // Tab 0 shows the follow title string instead of its own name.
                    if (position == 0) {
                        circleTitle.setText(R.string.work_circle_list_head_pop_item_follow);
                    } else {
                        circleTitle.setText(selectTabList.get(position).name);
                    }
                    tabSelectRVGone();
                    // Circle tabs read the circle from circleSelectList at index - 2, which relies
                    // on the grid and the list being in the same order.
                    if (selectPesition >= 2) {
                        cirlcleFragment.refreshData(
                                circleSelectList.get(selectPesition - 2));
                        isAllOrHot = false;
                    } else {
                        if (!isAllOrHot) {
                            cirlcleFragment.setHomeHeadPosition();
                            isAllOrHot = true;
                        }
                    }
                    cirlcleFragment.setCircleTabPosition(selectPesition);
                    cirlcleFragment.reloadData();
                }
            }

            @Override
            public void onlistDeleteClick(View itemView, final int position) {
                if (!tabSelectRV.getIsDrag()) {
                    if (position != 0 && position != 1
                            && position != selectTabList.size() - 1) {
                        // The current user is this circle's administrator (account compared
                        // ignoring case). A type "2" circle only shows a toast. Any other such
                        // circle first goes to TransferAdminActivity, and the unfollow is sent
                        // from onActivityResult once a new administrator is returned.
                        if (Global.getInstance().getPersonInfo().getAccount().equalsIgnoreCase(
                                selectTabList.get(position).getAdministrator().userid)) {
                            if ("2".equals(selectTabList.get(position).type)) {
                                Toast.makeText(Global.getInstance().getContext(),
                                        Utils.getString(
                                                R.string.work_circle_default_toast),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                selectTabList = mDragAdapter.getDataList();
                                transferAdminPosition = position;
                                if (getActivity() != null) {
                                    Intent intent = new Intent(getActivity(),
                                            TransferAdminActivity.class);
                                    intent.putExtra("circle_id",
                                            selectTabList.get(position).id);
                                    if (getActivity() != null
                                            && getActivity() instanceof WorkCircleActivity) {
                                        getActivity().startActivityForResult(intent,
                                                REQUEST_TRANSFER_ADMIN);
                                    } else {
                                        startActivityForResult(intent, REQUEST_TRANSFER_ADMIN);
                                    }
                                    tabSelectRVGone();
                                }
                            }
                        } else {
                            // A non-administrator unfollows at once; reply 2016 removes the tab at
                            // transferAdminPosition, and reply 2017 shows the server's message.
                            transferAdminPosition = position;
                            showProgressBar();
                            MAWorkGroupManager
                                    .groupCancelFollowfromnet(requestSuccessHandler,
                                            requestErrorHandler,
                                            selectTabList.get(position).id);
                        }
                    }
                }
            }

            @Override
            public void onOtherAddClick(View itemView) {
                // After the adapter adds a tab, its list and the drag range are taken over so
                // indices stay in step.
                selectTabList = mDragAdapter.getDataList();
                tabSelectRV.setStartAndEndPosition(3, selectTabList.size() - 1);

            }
        });

        mDragAdapter.setOnBarClickListener(new DragTabSelectAdapter.OnBarClickListener() {

            @Override
            public void onEditClick(View itemView) {
            }

            // On leaving edit mode, circleSelectList is rebuilt in the grid's order by matching
            // ids over the tabs between "hot" and create. For example, with [A,B,C] and B selected
            // at tab 3, a drag to [C,A,B] gives the same order and B moves to tab 4. If the
            // selected circle is no longer found, the selection goes back to 0. Only the position
            // is passed to the child; no reload is made here.
            @Override
            public void onDoneClick(View itemView) {
                selectTabList = mDragAdapter.getDataList();
                ArrayList<WorkGroupinfo> selectList = new ArrayList<>();

                if (circleSelectList.size() == 0 || circleSelectList == null) {
                } else {
                    for (int i = 2; i < selectTabList.size() - 1; i++) {
                        for (int j = 0; j < circleSelectList.size(); j++) {
                            if (selectTabList.get(i).id.equals(circleSelectList.get(j).id)) {
                                selectList.add(circleSelectList.get(j));
                            }
                        }
                    }
                    if (selectPesition >= 2 && selectPesition - 2 < circleSelectList.size()) {
                        int newIndex = selectList.indexOf(circleSelectList.get(selectPesition - 2));
                        selectPesition = newIndex >= 0 ? newIndex + 2 : 0;
                        mDragAdapter.setSelectPosition(selectPesition);
                        cirlcleFragment.setCircleTabPosition(selectPesition);
                    }
                    circleSelectList = selectList;
                }

                // Saves the order to the store that the 2054 handler reads back as the saved
                // order.
                MAWorkGroupManager.getInstance().insertWorkGroupinfos(circleSelectList);

            }
        });

        grayBackground.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tabSelectRVGone();

            }
        });

        if (getActivity() instanceof MainActivity) {
            channelBackView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    tabSelectRVGone();

                }
            });
        }

        mobark_img_second.setOnClickListener(this);
        mobark_img_first.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back button closes the host activity.
        switch (v.getId()) {
            case R.id.mobark_img_backmenu:
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            // Before opening, the tab list is rebuilt from circleSelectList, so follows changed by
            // events while the grid was closed appear now.
            case R.id.mobark_circle_RL:
                if (getActivity() != null && isclick) {
                    if (tabSelectRV.getVisibility() == View.VISIBLE) {
                        tabSelectRVGone();
                    } else if (tabSelectRV.getVisibility() == View.GONE) {
                        initTabList();
                        tabSelectRV.setStartAndEndPosition(3, selectTabList.size() - 1);
                        mDragAdapter.setSelectPosition(selectPesition);
                        mDragAdapter.notifyDataSetChanged();

                        setDragRecycleViewHeight();

                        backgroundAlpha(0.5f);
                        tabSelectRV.setVisibility(View.VISIBLE);

                        // 自上而下的动画显示
                        TranslateAnimation bottomAnimation = new TranslateAnimation(0, 0,
                                -CircleUtils.getViewMeasureHeight(tabSelectRV), 0);
                        bottomAnimation.setDuration(300);
                        tabSelectRV.startAnimation(bottomAnimation);

                        circleArrow.setImageResource(R.drawable.mobark_circle_home_up);
                    }
                }
                break;
            // Search screen gets the followed list and returns its own list under "back_list".
            case R.id.mobark_img_first:
                if (getActivity() != null && isclick) {
                    tabSelectRVGone();

                    Intent intentSearch = new Intent(getActivity(), CircleSearchAllActivity.class);
                    intentSearch.putExtra(CIRCLE_TAB_LIST, circleSelectList);
                    if (getActivity() != null && getActivity() instanceof WorkCircleActivity) {
                        getActivity().startActivityForResult(intentSearch,
                                REQUEST_SEARCH_CIRCLE);
                    } else {
                        startActivityForResult(intentSearch, REQUEST_SEARCH_CIRCLE);
                    }

                }
                break;

            case R.id.mobark_img_second:
                if (isclick) {
                    startActivityToAddArticle();
                }
                break;

            // Retries the tab request and reloads the feed together.
            case R.id.refresh_request:
                requestCircleTab();
                cirlcleFragment.reloadData();
                break;

            default:
                break;

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Passes the result to the child that asked for it, using that child's own request
            // code.
            case REQUEST_FROM_CHILDFRAGMENT:
                if (resultChildFragment != null) {
                    resultChildFragment.onActivityResult(childRequestCode, resultCode, data);
                }
                break;

            case REQUEST_SEARCH_CIRCLE:
                // Search and follow screens return the new followed list; it replaces
                // circleSelectList and the feed goes back to tab 0.
                if (resultCode == Activity.RESULT_OK) {
                    circleSelectList = (ArrayList<WorkGroupinfo>) data
                            .getSerializableExtra("back_list");
                    refreshTabAndReload(0);
                }
                break;

            case REQUEST_FOLLOW_CIRCLE:
                if (resultCode == Activity.RESULT_OK) {
                    circleSelectList = (ArrayList<WorkGroupinfo>) data
                            .getSerializableExtra("back_list");
                    refreshTabAndReload(0);
                }
                break;

            // The new administrator id ("trans_id") is written both to the grid tab and to the
            // matching followed circle. After that the unfollow is sent, and its 2016 reply
            // removes the tab.
            case REQUEST_TRANSFER_ADMIN:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        WorkCircleFragment.this.showProgressBar();
                        String transId = data.getStringExtra("trans_id");
                        selectTabList.get(transferAdminPosition).setAdministrator(data.getStringExtra("trans_id"));
                        for (int i = 0; i < circleSelectList.size(); i++) {
                            if (circleSelectList.get(i).id.equals(selectTabList.get(transferAdminPosition).id)) {
                                circleSelectList.get(i).setAdministrator(transId);
                                break;
                            }
                        }
                        MAWorkGroupManager
                                .groupCancelFollowfromnet(requestSuccessHandler,
                                        requestErrorHandler,
                                        selectTabList.get(transferAdminPosition).id);
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Removes a tab after a successful unfollow and keeps the selection on the same item.
     */
    public void removeTabFollow(int position) {
        selectTabList = mDragAdapter.getDataList();
        WorkGroupinfo item = selectTabList.get(position);

        selectTabList.remove(item);
        tabSelectRV.setStartAndEndPosition(3, selectTabList.size() - 1);

        for (int i = 0; i < circleSelectList.size(); i++) {
            if (circleSelectList.get(i).id.equals(item.id)) {
                circleSelectList.remove(i);
                break;
            }
        }
        // The selection moves only when it lies after the removed tab. For example, with tab 4
        // selected and tab 2 removed, the selection becomes 3. Removing the selected tab, or any
        // removal while tab 0 is selected, resets to 0 and reloads. A selection of 1, or one
        // before the removed tab, is left alone.
        if (mDragAdapter.getSelectPosition() > position) {
            selectPesition = mDragAdapter.getSelectPosition() - 1;
            mDragAdapter.setSelectPosition(mDragAdapter.getSelectPosition() - 1);
        } else if (mDragAdapter.getSelectPosition() == position) {
            mDragAdapter.setSelectPosition(0);
            selectPesition = 0;
            cirlcleFragment.setCircleTabPosition(selectPesition);
            cirlcleFragment.reloadData();
        } else if (mDragAdapter.getSelectPosition() == 0) {
            selectPesition = 0;
            cirlcleFragment.setCircleTabPosition(selectPesition);
            cirlcleFragment.reloadData();
        }
        notifyItemRemoved(position);
    }

    /**
     * The range change rebinds the tabs after the removed one so their positions are current, then
     * the grid's height is animated to fit.
     */
    public void notifyItemRemoved(int position) {
        mDragAdapter.notifyItemRemoved(position);
        mDragAdapter.notifyItemRangeChanged(position, selectTabList.size());

        setDragRecycleViewHeightAnimation();
    }

    /**
     * Only 1f is treated as "closed"; any other value shows the overlay. Under MainActivity the
     * activity's channel background is switched as well; other hosts only get the local overlay.
     */
    public void backgroundAlpha(float bgAlpha) {
        if (getActivity() != null) {
            if (getActivity() instanceof MainActivity) {
                if (bgAlpha == 1f) {
                    ((MainActivity) getActivity()).showChannelBackgroud(false);
                    grayBackground.setVisibility(View.GONE);
                } else {
                    ((MainActivity) getActivity()).showChannelBackgroud(true);
                    grayBackground.setVisibility(View.VISIBLE);
                }
            } else if (getActivity() instanceof WorkCircleActivity) {
                if (bgAlpha == 1f) {
                    grayBackground.setVisibility(View.GONE);
                } else {
                    grayBackground.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * Slides up only when the grid is open. Edit mode, the overlay and the arrow are reset on
     * every call, so calling it with the grid closed is harmless.
     */
    public void tabSelectRVGone() {
        if (tabSelectRV.getVisibility() == View.VISIBLE) {
            tabSelectRV.setVisibility(View.GONE);

            // translate动画显示
            TranslateAnimation bottomAnimation = new TranslateAnimation(0, 0, 0,
                    -tabSelectRV.getMeasuredHeight());
            bottomAnimation.setDuration(300);
            tabSelectRV.startAnimation(bottomAnimation);
        }

        // 编辑状态取消
        mDragAdapter.setEdit(false);
        backgroundAlpha(1.0f);
        circleArrow.setImageResource(R.drawable.mobark_circle_home_down);
    }

    /**
     * Lets a child start an activity and get its result back through onActivityResult. A second
     * call before the result arrives replaces the saved child and its request code.
     */
    public void startActivityForResultFromChild(Fragment childFragment, Intent intent,
            int requestCode) {
        childRequestCode = requestCode;
        resultChildFragment = childFragment;

        if (getActivity() != null && (getActivity() instanceof WorkCircleActivity)) {
            getActivity().startActivityForResult(intent, REQUEST_FROM_CHILDFRAGMENT);
        } else {
            startActivityForResult(intent, REQUEST_FROM_CHILDFRAGMENT);
        }
    }

    /**
     * Opens the follow screen; its "back_list" result is handled under REQUEST_FOLLOW_CIRCLE.
     */
    public void startActivityToAddFollow() {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), CircleFollowActivity.class);
            intent.putExtra("type", "More");
            startActivityForResult(intent, REQUEST_FOLLOW_CIRCLE);
        }
    }

    public void startActivityToAddArticle() {
        // Posting needs at least one followed circle; otherwise only a toast is shown. The current
        // selection is passed to the picker.
        if (circleSelectList == null || circleSelectList.size() == 0) {
            Toast.makeText(Global.getInstance().getContext(),
                    R.string.work_circle_follow_circle, Toast.LENGTH_SHORT)
                    .show();
        } else {
            if (getActivity() != null) {
                SelectWorkCirleTypeActivity.actionStart(getActivity(), selectPesition, 0);
                tabSelectRVGone();
            }
        }
    }

    /**
     * Follow change from elsewhere. Type 1 removes the circle from both lists, and followed "0"
     * removes it from the follow list. A known circle is replaced in place; the feed reloads only
     * when it is the selected circle or a fixed tab is showing. An unknown circle is appended and
     * the current tab reloads. The grid itself picks up these changes the next time it opens.
     */
    public void onEventMainThread(CircleFollowObject result) {
        if (result != null) {
            if (result.circleInfo != null) {
                if (result.type == 1) {
                    removeTabFromRecommendList(result.circleInfo.id);
                    removeTabFromFollowList(result.circleInfo.id);
                    return;
                }
                if ("0".equals(result.circleInfo.followed)) {
                    removeTabFromFollowList(result.circleInfo.id);
                    return;
                }

                for (int i = 0; i < circleSelectList.size(); i++) {
                    if (circleSelectList.get(i).id.equals(result.circleInfo.id)) {
                        circleSelectList.set(i, result.circleInfo);
                        if (selectPesition == (i + 2)) {
                            cirlcleFragment.refreshData(result.circleInfo);
                            cirlcleFragment.setCircleTabPosition(selectPesition);
                            cirlcleFragment.reloadData();
                            return;
                        } else if (selectPesition == 0 || selectPesition == 1) {
                            cirlcleFragment.setCircleTabPosition(selectPesition);
                            cirlcleFragment.reloadData();
                            return;
                        }
                        return;
                    }
                }
                circleSelectList.add(result.circleInfo);
                cirlcleFragment.setCircleTabPosition(selectPesition);
                cirlcleFragment.reloadData();

            }
        }
    }

    /**
     * Marks the current user as administrator of the matching followed circle. The grid sees this
     * when its list is next rebuilt from circleSelectList.
     */
    public void onEventMainThread(CirclePushEvent result) {
        if (result != null) {
            for (int i = 0; i < circleSelectList.size(); i++) {
                if (result.id.equals(circleSelectList.get(i).id)) {
                    circleSelectList.get(i).setAdministrator(
                            Global.getInstance().getPersonInfo().getAccount());
                    break;
                }
            }

        }
    }

    /**
     * Goes back to tab 0 and reloads.
     */
    public void onEventMainThread(WorkCircleRefreshEvent result) {
        if (result != null) {
            removeTabAndRefresh();
        }
    }

    /**
     * Replaces the followed list when the event carries one, then goes back to tab 0.
     */
    public void onEventMainThread(CircleFollowList result) {
        if (result != null) {
            if (result.myCircleAll != null) {
                circleSelectList = result.myCircleAll;
                selectPesition = 0;
                cirlcleFragment.setCircleTabPosition(selectPesition);
                cirlcleFragment.reloadData();
            }
        }
    }

    /**
     * Both branches leave selectPesition equal to position and reload the feed.
     */
    public void refreshTabAndReload(int position) {
        if (selectPesition == position) {
            cirlcleFragment.setCircleTabPosition(selectPesition);
            cirlcleFragment.reloadData();
        } else {
            selectPesition = position;
            cirlcleFragment.setCircleTabPosition(selectPesition);
            cirlcleFragment.reloadData();
        }
    }

    /**
     * Removes the first circle with this id. When one is found, the selection goes back to 0 and
     * the feed reloads, even if a different tab was selected; when none is found, nothing changes.
     */
    public void removeTabFromFollowList(String circleId) {
        int length = circleSelectList.size();
        for (int i = 0; i < length; i++) {
            WorkGroupinfo item = circleSelectList.get(i);
            if (!item.id.equals(circleId)) {
                continue;
            }

            circleSelectList.remove(item);
            selectPesition = 0;
            cirlcleFragment.setCircleTabPosition(selectPesition);
            cirlcleFragment.reloadData();
            break;
        }
    }

    /**
     * Removes at most one entry, the first with a matching id.
     */
    public void removeTabFromRecommendList(String circleId) {
        int length = circleRecommendList.size();
        for (int i = 0; i < length; i++) {
            WorkGroupinfo item = circleRecommendList.get(i);
            if (item.id.equals(circleId)) {
                circleRecommendList.remove(item);
                break;
            }
        }
    }

    /**
     * Both branches end on tab 0 with a reload.
     */
    public void removeTabAndRefresh() {
        if (selectPesition == 0) {
            cirlcleFragment.setCircleTabPosition(selectPesition);
            cirlcleFragment.reloadData();
        } else {
            selectPesition = 0;
            cirlcleFragment.setCircleTabPosition(selectPesition);
            cirlcleFragment.reloadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so no events reach this fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The base title text is hidden each time the fragment resumes; the circle title bar takes
        // its place.
        titleText.setVisibility(View.GONE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e("workcirclefragment", "onHiddenChanged");
        // On becoming visible after a failed tab request, and while YuntxConstant.isnetbroken is
        // false, the host flag is cleared and the request retried. Otherwise a showing host flag
        // is cleared and the feed goes back to tab 0.
        if (!hidden) {
            if (this.isVisible()) {
                if (isRequestError && !YuntxConstant.isnetbroken) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        if (((MainActivity) getActivity()).getIsCircleFlagVisible()) {
                            ((MainActivity) getActivity()).setCircleFlag(false);
                        }
                    }
                    requestCircleTab();
                } else {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        if (((MainActivity) getActivity()).getIsCircleFlagVisible()) {
                            ((MainActivity) getActivity()).setCircleFlag(false);
                            removeTabAndRefresh();
                        }
                    }
                }
            }

        }
    }

    /**
     * new Handler() binds to the looper of the thread that creates the fragment, so these replies
     * are handled on that thread and may touch views.
     */
    private Handler requestSuccessHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Reply 2054 means the tab request succeeded. Circles found in the locally stored
            // order are moved to the front in that order. The rest follow in server order, and the
            // merged order (on first use the server's) is then saved.
            if (msg.what == 2054) {
                requestErrorLayout.setVisibility(View.GONE);
                isRequestError = false;
                isclick = true;
                loadingView.setVisibility(View.GONE);
                if (msg.obj != null) {
                    circleSelectList = (ArrayList<WorkGroupinfo>) ((
                            GetGroupMyfollowAndRecommendResponse) msg.obj)
                            .getMyfollowWorkGroupinfos();
                    ArrayList<WorkGroupinfo> circleRecommendList = MAWorkGroupManager
                            .getInstance()
                            .getWorkGroupinfos();
                    if (circleRecommendList.size() > 0) {
                        // The inner loop steps j back after each removal so the next entry is not
                        // skipped. For example, saved [C,A] with server [A,B,C] gives [C,A] then
                        // the remainder [B], so the result is [C,A,B]. Saved circles the server no
                        // longer returns are dropped, because only server entries are kept.
                        ArrayList<WorkGroupinfo> selectList = new ArrayList<>();
                        for (int i = 0; i < circleRecommendList.size(); i++) {
                            for (int j = 0; j < circleSelectList.size(); j++) {
                                if (circleRecommendList.get(i).id.equals(
                                        circleSelectList.get(j).id)) {
                                    selectList.add(circleSelectList.get(j));
                                    circleSelectList.remove(j);
                                    j--;
                                }
                            }
                        }
                        circleRecommendList.clear();
                        selectList.addAll(circleSelectList);
                        circleSelectList = selectList;
                    }
                    MAWorkGroupManager.getInstance().insertWorkGroupinfos(circleSelectList);

                    // Adapter and listeners are built only when the reply carries data; with no
                    // data, the grid is left without an adapter.
                    initDragRecycleView();
                    initEvent();
                }

            } else if (msg.what == 2014) {
                // Reply carrying an updated follow list. A selected circle tab is moved to where
                // that circle now is (i + 2), or reset to 0 if it is missing. For example,
                // selected id X with the new list [Y,X] gives tab 3. If the list is empty, the
                // loop does not run and the selection stays as it was.
                WorkCircleFragment.this.hideProgressBar();
                ArrayList<WorkGroupinfo> circleList = new ArrayList<>();
                if (msg.obj != null) {
                    circleList = ((GroupFollowEditResponse) msg.obj)
                            .getMyfollowWorkGroupinfos();
                }

                if (selectPesition <= 1) {
                } else {
                    for (int i = 0; i < circleList.size(); i++) {
                        if (circleList.get(i).id.equals(
                                selectTabList.get(selectPesition).id)) {
                            selectPesition = i + 2;
                            break;
                        } else if (i == circleList.size() - 1) {
                            selectPesition = 0;
                        }
                    }
                }
                tabSelectRVGone();
                cirlcleFragment.setCircleTabPosition(selectPesition);
                cirlcleFragment.reloadData();

            } else if (msg.what == 2016) {
                // Unfollow succeeded; the tab saved in transferAdminPosition is removed.
                WorkCircleFragment.this.hideProgressBar();
                removeTabFollow(transferAdminPosition);
            }
        }
    };

    private Handler requestErrorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Tab request failed: the retry layout is shown and the title bar clicks are blocked
            // until a later success.
            if (msg.what == 2055) {
                requestErrorLayout.setVisibility(View.VISIBLE);
                isRequestError = true;
                isclick = false;
                loadingView.setVisibility(View.GONE);
            } else if (msg.what == 2015) {
                WorkCircleFragment.this.hideProgressBar();
                Toast.makeText(Global.getInstance().getContext(), msg.obj.toString(),
                        Toast.LENGTH_SHORT).show();
                tabSelectRVGone();
            } else if (msg.what == 2017) {
                WorkCircleFragment.this.hideProgressBar();
                Toast.makeText(Global.getInstance().getContext(), msg.obj.toString(),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * The reply arrives as 2054 or 2055 on the two handlers above. The error flag is cleared as
     * the request starts.
     */
    public void requestCircleTab() {
        MAWorkGroupManager
                .getMyFollowAndRecommendGroupfromnet(
                        requestSuccessHandler, requestErrorHandler, 0, 0);
        isRequestError = false;
    }

    /**
     * Shows the formatted administrator toast for the first circle with this id. runOnUiThread
     * lets the method be called from any thread.
     */
    public void showAdministratorToast(String id) {
        for (final WorkGroupinfo tab : circleSelectList) {
            if (tab.id.equals(id)) {
                final String tabName = tab.name;
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        WorkCircleFragment.this.showToast(String
                                .format(Utils.getString(R.string.work_circle_administrator_toast),
                                        tabName));
                    }
                });

                break;
            }
        }

    }

    /**
     * Estimates the open grid's height without laying it out. It measures throwaway view holders
     * created under a fresh parent: one of position 0's view type, then one row of position 1's
     * type for each group of 4 tabs (rounded up), plus one more such row. For example, 7 tabs give
     * (7 + 3) / 4 = 2 rows, so the total is the header plus 3 row heights.
     */
    public int getDragRecycleViewHeight() {
        // 上面有一个标题View和一个编辑button：0
        int height = 0;

        RecyclerView.ViewHolder holder = mDragAdapter
                .onCreateViewHolder(new RelativeLayout(mActivity),
                        mDragAdapter.getItemViewType(0));
        height += CircleUtils.getViewMeasureHeight(holder.itemView);

        // 下面有一个标题View和N行标签View：1
        RecyclerView.ViewHolder itemHolder = mDragAdapter
                .onCreateViewHolder(new RelativeLayout(mActivity),
                        mDragAdapter.getItemViewType(1));
        for (int i = 0; i < (selectTabList.size() + 3) / 4; i++) {
            height += CircleUtils.getViewMeasureHeight(itemHolder.itemView);
        }
        height += CircleUtils.getViewMeasureHeight(itemHolder.itemView);
        return height;
    }

    // 设置DragRecyclerView距离底部值
    public void setDragRecycleViewHeight() {
        int fragmentHeight = Global.getInstance().getContext().getResources()
                .getDisplayMetrics().heightPixels
                - ViewUtil.dip2px(Global.getInstance().getContext(), 88);
        if (getActivity() instanceof MainActivity) {
            fragmentHeight = Global.getInstance().getContext().getResources()
                    .getDisplayMetrics().heightPixels
                    - ViewUtil.dip2px(Global.getInstance().getContext(), 88);
        } else if (getActivity() instanceof WorkCircleActivity) {
            fragmentHeight = Global.getInstance().getContext().getResources()
                    .getDisplayMetrics().heightPixels
                    - ViewUtil.dip2px(Global.getInstance().getContext(), 44);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabSelectRV.getLayoutParams();

        if (getDragRecycleViewHeight() < fragmentHeight * 3 / 4) {
            layoutParams.bottomMargin = fragmentHeight - getDragRecycleViewHeight() + ViewUtil
                    .dip2px(Global.getInstance().getContext(), 10);
        } else {
            layoutParams.bottomMargin = fragmentHeight / 4;
        }
        tabSelectRV.setLayoutParams(layoutParams);
    }

    /**
     * Reaches the same target margin as setDragRecycleViewHeight, but moves there from the current
     * margin over 500 ms.
     */
    public void setDragRecycleViewHeightAnimation() {
        int fragmentHeight = Global.getInstance().getContext().getResources().getDisplayMetrics()
                .heightPixels
                - ViewUtil.dip2px(Global.getInstance().getContext(), 88);
        if (getActivity() instanceof MainActivity) {
            fragmentHeight = Global.getInstance().getContext().getResources().getDisplayMetrics()
                    .heightPixels
                    - ViewUtil.dip2px(Global.getInstance().getContext(), 88);
        } else if (getActivity() instanceof WorkCircleActivity) {
            fragmentHeight = Global.getInstance().getContext().getResources().getDisplayMetrics()
                    .heightPixels
                    - ViewUtil.dip2px(Global.getInstance().getContext(), 44);
        }
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabSelectRV.getLayoutParams();
        int tatolHeight = layoutParams.bottomMargin;
        int nextHeight;
        ValueAnimator valueAnimator;
        if (getDragRecycleViewHeight() < fragmentHeight * 3 / 4) {
            nextHeight = fragmentHeight - getDragRecycleViewHeight() + ViewUtil
                    .dip2px(Global.getInstance().getContext(), 10);
            valueAnimator = ValueAnimator.ofInt(tatolHeight, nextHeight);
        } else {
            nextHeight = fragmentHeight / 4;
            valueAnimator = ValueAnimator.ofInt(tatolHeight, nextHeight);
        }

        valueAnimator.setDuration(500);
        // Layout params must be set again on each frame; changing the field alone does not trigger
        // a new layout.
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                layoutParams.bottomMargin = currentValue;
                tabSelectRV.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.start();

    }
}
