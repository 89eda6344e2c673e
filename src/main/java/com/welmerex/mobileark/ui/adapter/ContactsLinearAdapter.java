/*
 * Feeds an expandable contacts list whose groups come from OrgLinearBean entries and whose rows
 * come from OrgLinearChildBean entries, and also supplies the pinned header drawn by
 * TagExpandableListView. setOrgDatas seeds a collapse flag for each group, and getChildrenCount,
 * getChildView, getTreeHeaderState and configureTreeHeader all read that flag from collapseMap. A
 * group with children reports one extra trailing row that is drawn as a divider spacer, and a
 * collapsed group reports a single spacer row. Child rows are rendered by their type string, with
 * check marks taken from the selection lists passed to the setters. When the policy enables it, a
 * ten-piece watermark is cycled across row backgrounds.
 */
package com.welmerex.mobileark.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.im.iminfo.ImagePiece;
import com.welmerex.mobileark.manager.OrgLinearBean;
import com.welmerex.mobileark.manager.OrgLinearChildBean;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.ui.activity.im.IMGroupInfoActivity;
import com.welmerex.mobileark.ui.widget.CircleView;
import com.welmerex.mobileark.ui.widget.CircularImageView;
import com.welmerex.mobileark.ui.widget.TagExpandableListView;
import com.welmerex.util.IMUtil;
import com.welmerex.util.Utils;
import com.welmerex.util.ViewUtil;
import com.gzgas.mobileark.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 线性组织机构适配器类
 * */
public class ContactsLinearAdapter extends BaseExpandableListAdapter
		implements TagExpandableListView.IphoneTreeHeaderAdapter {
	/**
	 * Group data, replaced as a whole by setOrgDatas; every position the list view passes in is an
	 * index into this list.
	 */
	private List<OrgLinearBean> mDatas = new ArrayList<OrgLinearBean>();
	/**
	 * Ids drawn as checked on type "2" rows; the caller's list is kept by reference, so its later
	 * changes show on the next bind.
	 */
	private List<String> selectId = new ArrayList<String>();
	/**
	 * Ids drawn as checked on type "3" rows.
	 */
	private List<String> groupChatSelectId = new ArrayList<String>();
	/**
	 * Ids whose type "2" rows get the disabled check, which takes precedence over selectId.
	 */
	private List<String> defaultSelectId = new ArrayList<String>();
	private boolean isShowCheckBox;
	private boolean isShowNum;
	/**
	 * Keyed by group index, where true means collapsed. Values are unboxed when read, so a group
	 * needs an entry before it is counted or drawn; setOrgDatas supplies these entries.
	 */
	private HashMap<Integer, Boolean> collapseMap;
	private Context context;
	/**
	 * Status recorded for each group by onHeadViewClick for the pinned header.
	 */
	private HashMap<Integer, Integer> groupStatusMap;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private String myId;
	/**
	 * Watermark slices, filled only when the watermark policy is on.
	 */
	private List<ImagePiece> pieceList = new ArrayList<ImagePiece>();
	/**
	 * Drawables built from pieceList; getChildView picks one by an index taken modulo 10.
	 */
	private List<Drawable> drawableList = new ArrayList<Drawable>();
	// 群头像默认图片
	private ArrayList<Bitmap> defaultGroupHeader = new ArrayList<Bitmap>();
	/**
	 * Offset added to each row's watermark index before the modulo, which shifts the slice a row
	 * receives.
	 */
	private int startPosition = 0;
	// 是否是一行，有水印时为一行十列
	private boolean hasWatermark = false;

	/**
	 * Builds the shared image options once. It also decodes the default group-chat bitmap, so type
	 * "3" rows without enough member images still have something to draw.
	 */
	public ContactsLinearAdapter(Context context) {
		this.context = context;
		groupStatusMap = new HashMap<Integer, Integer>();
		collapseMap = new HashMap<Integer, Boolean>();
		// Circular display with memory and disk caching; the same default icon is shown while
		// loading, on failure and for an empty URI.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.mobark_icon_default)
				.showImageOnLoading(R.drawable.mobark_icon_default)
				.showImageOnFail(R.drawable.mobark_icon_default).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new CircleBitmapDisplayer()).build(); // 建立默认展示参数
		imageLoader = ImageLoader.getInstance();
		// 默认的群头像
		Bitmap defaultGroupImg = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.mobark_info_icon_qz);
		defaultGroupHeader.add(defaultGroupImg);
		// The watermark is built only when the client policy value is "1"; otherwise drawableList
		// stays empty and rows keep their layout background.
		if ("1".equals(GlobalSet.policy.clientwatermark)) {
			createWatermark();
			hasWatermark = true;
		}
	}

	/** 生成水印 */
	private void createWatermark() {
		// Renders one watermark bitmap as wide as the screen and ten times 50dp tall, then cuts it
		// into pieces.
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		int width = wm.getDefaultDisplay().getWidth();
		pieceList = Utils.split(
				Utils.createWatermark(width, Utils.dp2px(50, context) * 10, context),
				1, 10);
		// Wraps exactly ten pieces, so split must return at least ten; the modulo 10 in
		// getChildView depends on this count.
		for (int i = 0; i < 10; i++) {
			Drawable dr = new BitmapDrawable(pieceList.get(i).bitmap);
			drawableList.add(dr);
		}

	}

	/**
	 * A null list is ignored and the previous data stays. For each index, the collapse flag starts
	 * from the bean's isDefaultCollapse.
	 */
	public void setOrgDatas(List<OrgLinearBean> mDatas) {
		if (mDatas != null) {
			this.mDatas = mDatas;
			for (int i = 0; i < mDatas.size(); i++) {

				collapseMap.put(i, mDatas.get(i).isDefaultCollapse);
			}
		}
	}

	public void setIsShowNum(boolean isShowNum) {
		this.isShowNum = isShowNum;
	}

	public void setShowCheckBox(boolean isShowCheckBox) {
		this.isShowCheckBox = isShowCheckBox;
	}

	public void setSelectId(List<String> selectId) {
		this.selectId = selectId;
	}

	/** 设置群聊已经选中的成员 */
	public void setGroupChatSelectId(List<String> selectId) {
		groupChatSelectId = selectId;
	}

	public void setDefaultSelectId(List<String> defaultSelectId) {

		this.defaultSelectId = defaultSelectId;
	}

	public void setMyId(String myId) {
		this.myId = myId;
	}

	@Override
	public int getGroupCount() {
		// Never null: mDatas starts as an empty list, and setOrgDatas ignores null.
		return mDatas.size();
	}

	/**
	 * Example: an expanded group with 3 children returns 4, where rows 0 to 2 are beans and row 3
	 * is the spacer drawn when isLastChild is true. A collapsed group with children returns 1. A
	 * collapsed empty group returns 1 only if the next group has children, otherwise 0. An
	 * expanded empty group returns 0 only if it is not last and the next group is also empty,
	 * otherwise 1.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		if (mDatas != null && mDatas.size() != 0) {
			if (mDatas.get(groupPosition).childList != null) {
				if (collapseMap.get(groupPosition)) {
					if (mDatas.get(groupPosition).childList.size() != 0) {
						return 1;
					} else {
						if ((groupPosition <= mDatas.size() - 2)
								&& (mDatas.get(groupPosition).childList.size() == 0)
								&& (mDatas.get(groupPosition + 1).childList.size() != 0)) {
							return 1;
						}
					}
				} else {
					if ((groupPosition <= mDatas.size() - 2)
							&& mDatas.get(groupPosition).childList.size() == 0
							&& (mDatas.get(groupPosition + 1).childList.size() == 0)) {
						return 0;
					} else {
						return mDatas.get(groupPosition).childList.size() + 1;
					}

				}
			}

		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mDatas.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Valid only for positions below childList.size(). The trailing spacer row has no bean,
		// and getChildView draws that row as a divider without calling this.
		return mDatas.get(groupPosition).childList.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are only positions within a group, so they repeat across groups; hasStableIds
		// returns false to match.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/** 除了"我的群聊"分组，其它所有分组设置成可以收起展开 */
	public void setIsCollapseGroup(int groupPosition) {

		if (mDatas != null) {

			if (mDatas.get(groupPosition).id != 5) {
				collapseMap.put(groupPosition, !collapseMap.get(groupPosition));
			}
		}
	}

	/** 获取分组是收起来和展开状态 */
	public boolean isCollapseGroup(int groupPosition) {
		return collapseMap.get(groupPosition);
	}

	/**
	 * Reuses the tagged holder when the list recycles a view. The group with id 5 shows only the
	 * chat layout; other groups show the department layout with arrow, icon, name and an optional
	 * count.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		GroupViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.mobark_org_structure_linear_group_item, null);
			holder = new GroupViewHolder();
			holder.arrowImg = (ImageView) convertView
					.findViewById(R.id.contacts_arrow_img);
			holder.arrowRightImg = (ImageView) convertView
					.findViewById(R.id.contacts_right_arrow_img);
			holder.headImg = (ImageView) convertView
					.findViewById(R.id.contacts_head_img);
			holder.name = (TextView) convertView
					.findViewById(R.id.contacts_group_text);
			holder.num = (TextView) convertView.findViewById(R.id.contacts_group_num);
			holder.departmentLayout = (RelativeLayout) convertView
					.findViewById(R.id.content_lay_department);
			holder.chatLayout = (RelativeLayout) convertView
					.findViewById(R.id.content_lay_chat);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		if ((mDatas.get(groupPosition).id) == 5) {
			holder.departmentLayout.setVisibility(View.GONE);
			holder.chatLayout.setVisibility(View.VISIBLE);
		} else {
			holder.departmentLayout.setVisibility(View.VISIBLE);
			holder.chatLayout.setVisibility(View.GONE);
			// Arrow visibility is set on every bind, so a recycled view matches its current group.
			if (!mDatas.get(groupPosition).isShowArrow) {
				holder.arrowImg.setVisibility(View.GONE);
			} else {
				holder.arrowImg.setVisibility(View.VISIBLE);
			}
			// The arrow points down when expanded and right when collapsed. The isExpanded
			// argument is not consulted; collapseMap decides.
			if (!collapseMap.get(groupPosition)) {
				holder.arrowImg
						.setImageResource(R.drawable.mobark_contact_arrowdown);
			} else {
				holder.arrowImg
						.setImageResource(R.drawable.mobark_contact_arrowright);
			}

			if (!mDatas.get(groupPosition).isShowRightArrow) {
				holder.arrowRightImg.setVisibility(View.GONE);
			} else {
				holder.arrowRightImg.setVisibility(View.VISIBLE);
			}
			if (groupPosition < mDatas.size()) {
				holder.headImg.setImageResource(mDatas.get(groupPosition).imgResId);
				holder.name.setText(mDatas.get(groupPosition).name);
				if (isShowNum) {
					holder.num.setText(mDatas.get(groupPosition).num);
					holder.num.setVisibility(View.VISIBLE);
				} else {
					holder.num.setVisibility(View.GONE);
				}
			}
		}

		return convertView;
	}

	/**
	 * Two kinds of row are drawn as a divider with content hidden: the single row of a collapsed
	 * group and the trailing row of an expanded group. Only the remaining rows bind a bean.
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final ChildViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.mobark_org_structure_linear_child_item, null);
			holder = new ChildViewHolder();
			holder.image_guide = (ImageView) convertView
					.findViewById(R.id.image_guide);
			holder.headerTV = (CircleView) convertView
					.findViewById(R.id.contact_header);
			holder.photoImg = (ImageView) convertView.findViewById(R.id.group_img);
			holder.groupChatImg = (CircularImageView) convertView
					.findViewById(R.id.group_chat_img);
			holder.department = (TextView) convertView
					.findViewById(R.id.my_department_text);
			holder.bottomLine = convertView.findViewById(R.id.bottom_line);
			holder.num = (TextView) convertView.findViewById(R.id.group_num);
			holder.into_member_select_img = (ImageView) convertView
					.findViewById(R.id.into_member_select_img);
			holder.structrue_check = (ImageView) convertView
					.findViewById(R.id.structrue_check);
			holder.contentRL = (RelativeLayout) convertView
					.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		if (collapseMap.get(groupPosition)) {
			convertView.findViewById(R.id.divide).setVisibility(View.VISIBLE); // 设置子项高度
			convertView.findViewById(R.id.content).setVisibility(View.GONE);
		} else {
			// Example: with startPosition 0, a row whose computed watermark position is 7 gets
			// slice 7, and position 13 wraps to slice 3.
			if (hasWatermark && null != drawableList && drawableList.size() > 0) {
				convertView.findViewById(R.id.content).setBackgroundDrawable(
						drawableList
								.get((setWatermarkChildPosition(groupPosition,
										childPosition) + startPosition) % 10));
			}

			if (isLastChild) {
				convertView.findViewById(R.id.divide).setVisibility(View.VISIBLE); // 设置子项高度
				convertView.findViewById(R.id.content).setVisibility(View.GONE);
			} else {
				convertView.findViewById(R.id.divide).setVisibility(View.GONE);
				convertView.findViewById(R.id.content).setVisibility(View.VISIBLE);

				OrgLinearChildBean orgLinearChildBean = mDatas.get(groupPosition).childList
						.get(childPosition);
				// Cancels any pending load into this recycled photo view, so an image meant for a
				// previously bound row cannot arrive after rebinding.
				imageLoader.cancelDisplayTask(holder.photoImg);
				if ("2".equals(orgLinearChildBean.type)) {
					holder.headerTV.setVisibility(View.VISIBLE);
					holder.into_member_select_img.setVisibility(View.GONE);
					holder.photoImg.setVisibility(View.GONE);
					holder.groupChatImg.setVisibility(View.GONE);

					// In the group with id 5, these rows sit flush with 15dp padding and no
					// margins. Elsewhere they are indented with 35dp padding plus a 15dp avatar
					// margin, and the guide image keeps its space as INVISIBLE.
					if (mDatas.get(groupPosition).id == 5) {
						holder.image_guide.setVisibility(View.GONE);
						holder.contentRL.setPadding(ViewUtil.dip2px(context, 15), 0, 0,
								0);
						((RelativeLayout.LayoutParams) holder.headerTV.getLayoutParams())
								.setMargins(0, 0, 0, 0);
						((RelativeLayout.LayoutParams) holder.photoImg.getLayoutParams())
								.setMargins(0, 0, 0, 0);
					} else {
						holder.image_guide.setVisibility(View.INVISIBLE);
						holder.contentRL.setPadding(ViewUtil.dip2px(context, 35), 0, 0,
								0);

						((RelativeLayout.LayoutParams) holder.headerTV.getLayoutParams())
								.setMargins(ViewUtil.dip2px(context, 15), 0, 0, 0);
						((RelativeLayout.LayoutParams) holder.photoImg.getLayoutParams())
								.setMargins(ViewUtil.dip2px(context, 15), 0, 0, 0);

					}
					if (isShowCheckBox) {
						holder.structrue_check.setVisibility(View.VISIBLE);
						// The caller's own id, or any default-selected id, always shows the
						// disabled check, even when it is also in selectId.
						if (orgLinearChildBean.contactid.equals(myId)
								|| defaultSelectId.contains(orgLinearChildBean.contactid)) {
							holder.structrue_check.setImageResource(R.drawable.mobark_checkbox_disable);
						} else {
							if (selectId.contains(orgLinearChildBean.contactid)) {

								holder.structrue_check.setImageResource(R.drawable.mobark_checkbox_on);
							} else {
								holder.structrue_check.setImageResource(R.drawable.mobark_checkbox);
							}
						}
					} else {
						holder.structrue_check.setVisibility(View.GONE);
					}
					IMUtil.setIconText(holder.headerTV, orgLinearChildBean.jianpin,
							orgLinearChildBean.displayname);
					// With no photo URL, photoImg stays hidden from the steps above and the
					// initials circle remains. On failure or cancel the listener does nothing, so
					// the initials also remain.
					if (!TextUtils.isEmpty(orgLinearChildBean.photoUrl)) {
						imageLoader.displayImage(orgLinearChildBean.photoUrl,
								holder.photoImg, options, new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri, View view) {

									}

									@Override
									public void onLoadingFailed(String imageUri, View view,
											FailReason failReason) {
									}

									// Only on a completed load does the photo replace the initials
									// circle for this holder.
									@Override
									public void onLoadingComplete(String imageUri, View view,
											Bitmap loadedImage) {
										holder.headerTV.setVisibility(View.GONE);
										holder.photoImg.setVisibility(View.VISIBLE);
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {
									}
								});

					}

				} else if ("3".equals(orgLinearChildBean.type)) {
					// Type "3" rows show the composite group image and take their check state from
					// groupChatSelectId instead of selectId.
					holder.into_member_select_img.setVisibility(View.GONE);
					holder.headerTV.setVisibility(View.GONE);
					holder.image_guide.setVisibility(View.GONE);
					holder.headerTV.setVisibility(View.GONE);
					holder.photoImg.setVisibility(View.GONE);
					holder.groupChatImg.setVisibility(View.VISIBLE);
					holder.contentRL.setPadding(ViewUtil.dip2px(context, 15), 0, 0, 0);
					if (isShowCheckBox) {
						holder.structrue_check.setVisibility(View.VISIBLE);
						if (groupChatSelectId.contains(orgLinearChildBean.contactid)) {
							holder.structrue_check
									.setImageResource(R.drawable.mobark_checkbox_on);
						} else {
							holder.structrue_check.setImageResource(R.drawable.mobark_checkbox);
						}
					} else {
						holder.structrue_check.setVisibility(View.GONE);
					}
					// 查询出我的群聊中群的头像
					if (IMGroupInfoActivity.groupHeaderHashMap
							.containsKey(orgLinearChildBean.contactid)
							&& IMGroupInfoActivity.groupHeaderHashMap
									.get(orgLinearChildBean.contactid).size() > 1) {
						// A shared header list is used only when it holds more than one bitmap;
						// otherwise the single default bitmap decoded in the constructor is drawn.
						holder.groupChatImg.setImageBitmaps(IMGroupInfoActivity.groupHeaderHashMap
								.get(orgLinearChildBean.contactid));
					} else {
						holder.groupChatImg.setImageBitmaps(defaultGroupHeader);
					}

				} else {
					// Any other type shows the entry arrow and guide image and never a check box,
					// whatever isShowCheckBox says.
					holder.into_member_select_img.setVisibility(View.VISIBLE);
					holder.headerTV.setVisibility(View.GONE);
					holder.image_guide.setVisibility(View.VISIBLE);
					holder.structrue_check.setVisibility(View.GONE);
					holder.groupChatImg.setVisibility(View.GONE);
					holder.photoImg.setVisibility(View.GONE);
					holder.contentRL.setPadding(ViewUtil.dip2px(context, 35), 0, 0, 0);
				}
				holder.department.setText(orgLinearChildBean.displayname);
				if (isShowNum) {
					holder.num.setVisibility(View.VISIBLE);
					// An empty or null count is shown as "0".
					if (TextUtils.isEmpty(mDatas.get(groupPosition).childList
							.get(childPosition).num)) {
						holder.num.setText("0");
					} else {
						holder.num.setText(mDatas.get(groupPosition).childList
								.get(childPosition).num);
					}

				} else {
					holder.num.setVisibility(View.GONE);
				}

			}
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	/**
	 * Caches the group row's views, so recycled rows skip findViewById.
	 */
	private class GroupViewHolder {
		ImageView arrowImg, arrowRightImg, headImg;
		TextView name, num;
		RelativeLayout departmentLayout, chatLayout;
	}

	/**
	 * Caches the child row's views between binds; which of them are visible changes with the row
	 * type.
	 */
	private class ChildViewHolder {
		CircleView headerTV;
		TextView department, num;
		ImageView photoImg;
		RelativeLayout contentRL;
		View bottomLine;
		ImageView image_guide;
		ImageView structrue_check;
		CircularImageView groupChatImg;
		ImageView into_member_select_img;
	}

	/** 获取某个group的形式:首行，尾行，中间 再尾行倒数第二行返回3 尾行倒数第一行返回2 首行返回0 中间行返回1 */
	@Override
	public int getTreeHeaderState(int groupPosition, int childPosition) {
		// Example: an expanded group with 3 children has a count of 4, so child 2 returns 3, the
		// spacer at child 3 returns 2, and children 0 and 1 return 1. The checks run in order, so
		// the count-based results come before the collapsed first-row check.
		final int childCount = getChildrenCount(groupPosition);
		if (childPosition == childCount - 2) {
			return 3;
		} else if (childPosition == childCount - 1) {
			return 2;
		} else if (childPosition == -1
				&& collapseMap.get(groupPosition))// 收起状态的首行处理
		{
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * 设置分组数据
	 * 
	 * @param header
	 *            分组的自定义View
	 * @param groupPosition
	 *            分组的group位置
	 * @param childPosition
	 *            分组的child位置
	 * @param alpha
	 *            透明度
	 */
	@Override
	public void configureTreeHeader(View header, int groupPosition,
			int childPosition, int alpha) {

		// The group with id 5 gets a transparent header showing only the chat layout; other groups
		// get a white background and one of two layouts.
		if ((mDatas.get(groupPosition).id) == 5) {
			header.setBackgroundResource(R.color.transparent);

			header.findViewById(R.id.content_lay_chat).setVisibility(View.VISIBLE);
			header.findViewById(R.id.content_lay).setVisibility(View.INVISIBLE);
			header.findViewById(R.id.content_lay_no_left_arrow).setVisibility(
					View.INVISIBLE);
		} else {
			header.findViewById(R.id.content_lay_chat).setVisibility(View.INVISIBLE);
			header.setBackgroundResource(R.color.white);
			ImageView leftArrowIV, rightArrowIV;
			TextView contentTV, numTV;
			ImageView headImgIV;
			// Groups with a left arrow use content_lay, and the rest use the no-left-arrow layout.
			// In that layout both arrow variables point at the same right-arrow view, so the
			// isShowRightArrow check below sets its final visibility.
			if (mDatas.get(groupPosition).isShowArrow) {
				header.findViewById(R.id.content_lay).setVisibility(View.VISIBLE);
				header.findViewById(R.id.content_lay_no_left_arrow).setVisibility(
						View.INVISIBLE);
				leftArrowIV = (ImageView) header.findViewById(R.id.contacts_arrow_img);
				rightArrowIV = (ImageView) header
						.findViewById(R.id.contacts_right_arrow_img);
				headImgIV = (ImageView) header.findViewById(R.id.contacts_head_img);
				contentTV = (TextView) header.findViewById(R.id.contacts_group_text);
				numTV = (TextView) header.findViewById(R.id.contacts_group_num);
				if (!collapseMap.get(groupPosition)) {
					leftArrowIV.setImageResource(R.drawable.mobark_contact_arrowdown);
				} else {
					leftArrowIV.setImageResource(R.drawable.mobark_contact_arrowright);
				}
			} else {
				header.findViewById(R.id.content_lay).setVisibility(View.INVISIBLE);
				header.findViewById(R.id.content_lay_no_left_arrow).setVisibility(
						View.VISIBLE);
				leftArrowIV = (ImageView) header
						.findViewById(R.id.contacts_right_arrow_img_no_left_arrow);
				rightArrowIV = (ImageView) header
						.findViewById(R.id.contacts_right_arrow_img_no_left_arrow);
				headImgIV = (ImageView) header
						.findViewById(R.id.contacts_head_img_no_left_arrow);
				contentTV = (TextView) header
						.findViewById(R.id.contacts_group_text_no_left_arrow);
				numTV = (TextView) header
						.findViewById(R.id.contacts_group_num_no_left_arrow);
				leftArrowIV.setVisibility(View.GONE);
			}

			if (mDatas.get(groupPosition).isShowRightArrow) {
				rightArrowIV.setVisibility(View.VISIBLE);
			} else {
				rightArrowIV.setVisibility(View.GONE);
			}
			if (groupPosition < mDatas.size()) {

				headImgIV.setImageResource(mDatas.get(groupPosition).imgResId);
				contentTV.setText(mDatas.get(groupPosition).name);
				if (isShowNum) {
					// Unlike the group row, the header hides an empty or disabled count with
					// INVISIBLE, so its space is kept.
					if (!TextUtils.isEmpty(mDatas.get(groupPosition).num)) {
						numTV.setText(mDatas.get(groupPosition).num);
						numTV.setVisibility(View.VISIBLE);
					} else {
						numTV.setVisibility(View.INVISIBLE);
					}

				} else {
					numTV.setVisibility(View.INVISIBLE);
				}
			}
		}

	}

	/**
	 * 设置点击分组的状态
	 * 
	 * @param groupPosition
	 *            点击的group
	 * @param status
	 *            分组的状态
	 */
	@Override
	public void onHeadViewClick(int groupPosition, int status) {
		// Remembers the status reported for this group; getHeadViewClickStatus reads it back.
		groupStatusMap.put(groupPosition, status);
	}

	/**
	 * 获取点击分组的状态
	 * 
	 * @param groupPosition
	 *            点击的group
	 * @return 点击的状态
	 */
	@Override
	public int getHeadViewClickStatus(int groupPosition) {
		// Groups that were never clicked report status 0.
		if (groupStatusMap.containsKey(groupPosition)) {
			return groupStatusMap.get(groupPosition);
		} else {
			return 0;
		}
	}

	@Override
	public int getGroupType(int groupPosition) {
		return super.getGroupType(groupPosition);
	}

	/**
	 * A child's watermark position is its group's base position plus the child index plus one.
	 * Example: for group 2, child 1, where group 1 reports 4 children, the base is 4 + 1 = 5 and
	 * the result is 5 + 1 + 1 = 7.
	 */
	private int setWatermarkChildPosition(int groupPosition, int childPosition) {
		int position = setWatermarkGroupPosition(groupPosition) + childPosition;
		return position + 1;
	}

	private int setWatermarkGroupPosition(int groupPosition) {
		// Group 0 starts at 0. Any other group starts at the previous group's reported child count
		// plus its own index minus one, using only that one previous group's count.
		int position = 0;
		if (groupPosition == 0) {
			position = 0;
		} else {
			position += getChildrenCount(groupPosition - 1) + (groupPosition - 1);
		}
		return position;
	}
}
