/*
 * Supplies the tiles for a draggable app grid: each app that AppManager reports becomes a tile,
 * followed by one extra trailing "add" tile. The DragGridView drives it through the
 * DragGridBaseAdapter callbacks. setHideItem marks the slot being dragged, and setShowItemDelIcon
 * picks the tile that shows a delete icon, optionally with a pop animation. reorderItems moves the
 * dragged entry within the manager's list, and setDelItem hands removal to AppUtils. While a drag
 * is in progress, getView serves snapshot bitmaps from the grid instead of binding layouts.
 */
package com.welmerex.mobileark.ui.adapter.app;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.sprite.sdk.utils.Log;
import com.welmerex.mobileark.biz.app.AppUtils;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.ui.widget.drag.DragGridBaseAdapter;
import com.welmerex.mobileark.ui.widget.drag.DragGridView;
import com.welmerex.util.ActivityUtil;
import com.gzgas.mobileark.R;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.Collections;
import java.util.List;

public class AppGridAdapter extends BaseAdapter implements DragGridBaseAdapter {
	private static final String TAG = AppGridAdapter.class.getSimpleName();
	/**
	 * Its hashCode is the snapshot-cache key for the trailing add tile, since that slot has no
	 * AppDataInfo.
	 */
	public static final String ADD_APP_KEY = Global.getInstance().getContext().getPackageName() + ".AppGridAdapter.AddIcon";
	protected Context mContext;
	/**
	 * Grid position currently being dragged, -1 when none; getView draws a blank placeholder
	 * there.
	 */
	private int mHidePosition = -1;
	/**
	 * Position whose tile shows the delete icon, -1 when none; it also selects which tile gets the
	 * scale animation.
	 */
	private int mShowPosition = -1;
	private DragGridView mDragGridView = null;
	private boolean isPad = false;
	private boolean showAnima = false;
	/**
	 * One holder shared by every getView call; its fields are rewritten on each call, so they only
	 * refer to the view being built in that call.
	 */
	final ViewHolder vh = new ViewHolder();
	private LayoutInflater inflater = null;
	private AppManager mWidgetManager = AppManager.getInstance();
	private MyDataSetObserver mObserver;

	public AppGridAdapter(Context context, GridView appGrid) {
		mContext = context;
		mObserver = new MyDataSetObserver();
		// Registering here lets AppManager changes reach this adapter's own observers through
		// MyDataSetObserver.
		mWidgetManager.addObserver(mObserver);
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mDragGridView = (DragGridView) appGrid;
		isPad = ActivityUtil.isPad(mContext);
	}

	@Override
	public int getCount() {
		Log.d("asdf", String.valueOf(mWidgetManager.size(1) + 1));
		// One more than the app count, so with 5 apps the grid has 6 slots and slot 5 is the add
		// tile.
		return mWidgetManager.size(1) + 1;
	}

	@Override
	public AppDataInfo getItem(int position) {
		// Positions at or beyond the app count, which means the add tile, yield null.
		return position >= mWidgetManager.size(1) ? null : mWidgetManager.get(position, 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AppDataInfo item = getItem(position);
		if (DragGridView.isDrag) {// 当对GRIDVIEW进行项移动操作时
			// The cache is keyed on the app's key hash, or on ADD_APP_KEY's hash for the add tile,
			// where item is null.
			Bitmap cacheBitmap = mDragGridView.getViewCacheBitmap((null != item ? item.getAppkeyHashcode() : ADD_APP_KEY.hashCode()));
			// With a usable snapshot the tile is returned without binding: the dragged slot
			// becomes a blank block of the snapshot's size, and any other slot an ImageView of the
			// snapshot.
			if (null != cacheBitmap && !cacheBitmap.isRecycled()) {
				if (position == mHidePosition) {
					convertView = new TextView(mContext);
					((TextView) convertView).setLayoutParams(new AbsListView.LayoutParams(cacheBitmap.getWidth(), cacheBitmap.getHeight()));
					((TextView) convertView).setBackgroundColor(DragGridView.DragViewBGColor);
					((TextView) convertView).setTag("textView");
				} else {
					convertView = new ImageView(mContext);
					((ImageView) convertView).setImageBitmap(cacheBitmap);
					((ImageView) convertView).setTag("imageView");
					((ImageView) convertView).setVisibility(View.VISIBLE);
				}
				return convertView;
			} else {
				// Without a snapshot, the dragged slot copies the old view's size for its
				// placeholder; with no old view it falls through to an inflated tile made
				// invisible.
				if (position == mHidePosition && convertView != null) {
					TextView hideView = new TextView(mContext);
					hideView.setLayoutParams(new AbsListView.LayoutParams(convertView.getWidth(), convertView.getHeight()));
					hideView.setBackgroundColor(DragGridView.DragViewBGColor);
					hideView.setTag("textView");
					return hideView;
				} else {
					convertView = inflater.inflate((isPad ? R.layout.mobark_pad_item_appgrid : R.layout.mobark_item_appgrid), null);
					convertView.setVisibility(position == mHidePosition ? View.INVISIBLE : View.VISIBLE);
				}
			}
		} else {// 操作按钮状态
			// Outside a drag convertView is not reused; a fresh layout is inflated on every call.
			convertView = inflater.inflate((isPad ? R.layout.mobark_pad_item_appgrid : R.layout.mobark_item_appgrid), null);
			if (showAnima) {// 对需要显示动画的GRIDVIEW项进行相应的补间动画的加载
				if (mShowPosition == position) {
					addAnimatorToView(convertView, position);
				}
			}
		}
		vh.deskTopGridItemIcon = ((ImageView) convertView.findViewById(R.id.mobark_grid_item_logo));// 根据布局文件获得象形图标的对象
		vh.deskTopGridItemDeleteIcon = ((ImageView) convertView.findViewById(R.id.mobark_grid_item_delete));// 根据布局文件获得删除图标的对象
		vh.deskTopGridItemName = ((TextView) convertView.findViewById(R.id.mobark_grid_item_name));// 根据布局文件获得句柄名称的对象
		vh.emp_grid_item_u = convertView.findViewById(R.id.mobark_grid_item_u);
		// Every position before the last is a real app; the last is the add tile, which never
		// shows a delete or update badge.
		if (position < (getCount() - 1)) {// 针对常规的项进行相应的资源加载操作
			doNormalBiz(vh, item, position);
		} else {// 针对正好作为同步之后增加按钮项进行相应的资源加载操作
			vh.deskTopGridItemIcon.setImageResource(isPad ? R.drawable.pad_mplus_appadd : R.drawable.mobark_work_app_add);
			vh.deskTopGridItemDeleteIcon.setVisibility(View.GONE);
			vh.emp_grid_item_u.setVisibility(View.GONE);
			vh.deskTopGridItemName.setText(R.string.app_add);
			convertView.clearAnimation();
		}
		return convertView;
	}

	protected void doNormalBiz(final ViewHolder vh, AppDataInfo item, final int position) {
		displayApp(vh, item, position);
	}

	private static class ViewHolder {
		protected ImageView deskTopGridItemIcon;
		protected ImageView deskTopGridItemDeleteIcon;
		protected TextView deskTopGridItemName;
		protected View emp_grid_item_u;
	}

	protected void displayApp(ViewHolder vh, AppDataInfo item, final int position) {
		if (!item.isSelfApp()) {
			// icon_ is treated as a file path; if decoding fails, the bundled default icon is
			// used.
			Bitmap bm = BitmapFactory.decodeFile(item.icon_);
			if (null == bm) {
				bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.mobark_work_app_default);
			}
			if (null != bm) {
				vh.deskTopGridItemIcon.setImageBitmap(bm);
			}
			if (item.hasUpdateVersion) {// 判断是否有新的版本信息，根据该标识来确定是否增加特殊识别的图标
				vh.emp_grid_item_u.setVisibility(View.VISIBLE);
			} else {
				vh.emp_grid_item_u.setVisibility(View.GONE);
			}
			// Only the tile at mShowPosition shows its delete icon; every other tile hides it.
			if (mShowPosition == position) {// 当前的情况为显示删除图标状态
				if (!item.isSelfApp()) {
					vh.deskTopGridItemDeleteIcon.setVisibility(View.VISIBLE);
				} else {// 内置应用不显示删除图标，并清除显示位置
					mShowPosition = -1;
					vh.deskTopGridItemDeleteIcon.setVisibility(View.GONE);
				}
			} else {
				vh.deskTopGridItemDeleteIcon.setVisibility(View.GONE);
			}
		} else {// 应用是需要替换成相应的Mplus内资源
			// Built-in apps get bundled icons: the contact app, the circle app, and otherwise the
			// document icon. They show no delete or update badge.
			int iconId = item.isSelfContactApp() ? R.drawable.mobark_txl_icon : (item.isSelfCircleApp() ? R.drawable.mobark_qz_icon : R.drawable.mobark_doc_icon);
			vh.deskTopGridItemIcon.setImageResource(iconId);
			vh.deskTopGridItemDeleteIcon.setVisibility(View.GONE);
			vh.emp_grid_item_u.setVisibility(View.GONE);
		}
		vh.deskTopGridItemName.setText(item.name_);// 添加应用名称
	}

	/**
	 * 处理某应用项的删除操作
	 */
	private void doDeleteAction(AppDataInfo item) {
		AppUtils.uninstallApp(mContext, item, this, true);
	}

	/*
	 * 对GRIDVIEW项进行换位操作
	 * 
	 * @param oldPosition 初始的位置
	 * 
	 * @param newPosition 换位之后的位置
	 */
	@Override
	public void reorderItems(int oldPosition, int newPosition) {
		// The dragged entry is captured before the swaps and written to its final slot afterwards.
		AppDataInfo temp = getItem(oldPosition);
		List<AppDataInfo> widgets = mWidgetManager.getInstalledWidgets();
		// Adjacent swaps shift the entries between the two positions by one. For example, old 1
		// and new 3 swap (1,2) then (2,3), so [A,B,C,D] becomes [A,C,D,B].
		if (oldPosition < newPosition) {
			for (int i = oldPosition; i < newPosition; i++) {
				Collections.swap(widgets, i, i + 1);
			}
		} else if (oldPosition > newPosition) {
			for (int i = oldPosition; i > newPosition; i--) {
				Collections.swap(widgets, i, i - 1);
			}
		}
		widgets.set(newPosition, temp); // 拖动的项放到最终位置
	}

	@Override
	public void setHideItem(int hidePosition) {
		this.mHidePosition = hidePosition;
		// Redraws so the placeholder follows the new dragged slot.
		notifyDataSetChanged();
	}

	@Override
	public void setShowItemDelIcon(int showPosition, boolean isNeedNotify) {
		// Same as the three-argument form with the animation turned off.
		setShowItemDelIcon(showPosition, isNeedNotify, false);
	}

	@Override
	public void setShowItemDelIcon(int showPosition, boolean isNeedNotify, boolean animaNeed) {
		this.mShowPosition = showPosition;
		this.showAnima = animaNeed;
		if (isNeedNotify) {
			notifyDataSetChanged();
		}
	}

	@Override
	public int getmShowPosition() {
		return this.mShowPosition;
	}

	@Override
	public void setDelItem(AppDataInfo delDS) {
		doDeleteAction(delDS);
	}

	/*
	 * 对GRIDVIEW删除图标项增加相应的补间动画
	 */
	private void addAnimatorToView(final View convertView, final int pos) {
		// Both axes scale from 1.3 down to 1.0 across seven evenly spaced values over 200 ms, so
		// the tile shrinks back to normal size.
		ObjectAnimator animatorX = ObjectAnimator.ofFloat(convertView, "scaleX", new float[] { 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1.05f, 1.0f });
		ObjectAnimator animatorY = ObjectAnimator.ofFloat(convertView, "scaleY", new float[] { 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1.05f, 1.0f });
		AnimatorSet animSetXY = new AnimatorSet();
		animSetXY.playTogether(animatorX, animatorY);
		animSetXY.setInterpolator(new LinearInterpolator());
		animSetXY.setDuration(200).start();
	}

	public boolean survivePosition() {
		// True while some tile is marked to show a delete icon.
		return mShowPosition != -1;
	}

	/**
	 * Passes AppManager's change and invalidate events on to this adapter's observers, so the grid
	 * redraws when the app list changes.
	 */
	private class MyDataSetObserver extends DataSetObserver {

		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}

	}
}
