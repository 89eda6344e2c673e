/*
 * Backs a RecyclerView of work-group tabs whose order can be changed by dragging. Adapter position
 * 0 is a header bar with an edit/done toggle, and each later position p shows list entry p-1.
 * Because of that offset, every index passed to the listeners and kept in selectPosition is one
 * less than the adapter position. The shared isEdit flag decides how every tab is drawn and
 * whether a tap reports a selection or a delete, and both the bar and onItemSelected flip it and
 * rebind all rows. The DragRecyclerView base-adapter methods reorderItems, setHideItem and
 * onItemSelected move entries, blank one row and enter edit mode.
 */
package com.welmerex.mobileark.ui.adapter.workcircle;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.widget.DragRecyclerView;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.util.ViewUtil;
import com.gzgas.mobileark.R;

import java.util.ArrayList;
import java.util.Collections;

public class DragTabSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	implements DragRecyclerView.DragRecycleViewBaseAdapter{
    /**
     * View-type codes; getItemViewType only ever returns TYPE_LIST_BAR or TYPE_LIST, and those are
     * the two types inflated.
     */
    private final int TYPE_LIST_BAR = 1; //列表的标题列表
    private final int TYPE_LIST = 2;//列表
    private final int TYPE_OTHER_LIST_BAR = 3; //其他列表的标题列表    
    private final int TYPE_OTHER_LIST = 4;//其他列表
    private Context context;
    /**
     * Holds the same list object the caller passed in, since the constructor replaces this initial
     * list with that reference and getDataList hands it back out.
     */
    private ArrayList<WorkGroupinfo> list = new ArrayList<WorkGroupinfo>();
    /**
     * Adapter position, counting the header, of the row drawn invisible; -1 matches no row.
     */
    private int mHidePosition = -1;//隐藏项的位置
    /**
     * List index, not adapter position, of the highlighted tab; reorderItems keeps it pointing at
     * the same entry after a move.
     */
    private int selectPosition = 0;//选则的位置
    private boolean isEdit=false;//判断是否是编辑模式
    
	public DragTabSelectAdapter(Context context, ArrayList<WorkGroupinfo> list) {
		super();
		this.context = context;
		this.list = list;
	}
	private OnListClickListener onListClickListener;
	private OnBarClickListener onBarClickListener;
	/**
	 * Only stores the mode; rows are not redrawn until the adapter is notified or rebinds them.
	 */
	public void setEdit(boolean isEdit){
		this.isEdit=isEdit;
	}
	//list标题栏在编辑模式，完成模式的点击监听
	public interface OnBarClickListener{
		public void onEditClick(View view);
        public void onDoneClick(View view); 

	}
	//list的增删的item点击监听
	public interface OnListClickListener{
		public void onItemClick(View view,int position);
		public void onlistDeleteClick(View view,int position); //删除标签时执行
		public void onOtherAddClick(View view); //添加标签时执行
	}
	public void setOnBarClickListener(OnBarClickListener l) {
		onBarClickListener = l;
	}
	public void setOnListClickListener(OnListClickListener l) {
		onListClickListener = l;
	}
	/**
	 * List index of the highlighted tab; like setEdit, it does not redraw anything.
	 */
	public void setSelectPosition(int selectPosition){
		this.selectPosition=selectPosition;
	}
	public int getSelectPosition(){
		return this.selectPosition;
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		View view;
		switch (viewType) {
		case TYPE_LIST_BAR:
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mobark_item_circle_listbar, parent, false);
			holder = new ListBarHolder(view);
			break;
		case TYPE_LIST:
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mobark_item_circle_tab, parent, false);
			holder = new CircleTabHolder(view);
			break;
		default:
			break;
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final int viewType= getItemViewType(position);
		switch(viewType){
		case TYPE_LIST_BAR:
			ListBarHolder firstbarholder=(ListBarHolder) holder;
			firstbarholder.listTypeTV.setText(R.string.work_circle_listbar_follow);
			firstbarholder.tabEditTV.setVisibility(View.VISIBLE);
			// Toggles edit mode, tells the bar listener which way it went, then rebinds every row
			// so the tabs and this label match the new mode.
			firstbarholder.tabEditTV.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					if(isEdit){
						isEdit=false;
						if(onBarClickListener != null){
							onBarClickListener.onDoneClick(v);
						}
						notifyDataSetChanged(); 
					}else{
						isEdit = true;
						if(onBarClickListener != null){
							onBarClickListener.onEditClick(v);
						}						
						notifyDataSetChanged(); 
					}
				}
			});
			// The toggle reads "done" while editing and "edit" otherwise.
			if(isEdit){
				firstbarholder.tabEditTV.setText(R.string.work_circle_tab_listbar_done);
			}else{
				firstbarholder.tabEditTV.setText(R.string.work_circle_tab_listbar_edit);
			}
			break;
		case TYPE_LIST:
			final CircleTabHolder listHolder = (CircleTabHolder)holder;
			// Adapter position p shows list index p-1, so position 1 is list.get(0).
			WorkGroupinfo item = list.get(position-1);
			// First match wins: the selected tab outside edit mode gets the highlight color. Each
			// branch resets color, drawables and padding because holders are recycled.
			if((position-1)==selectPosition&&!isEdit){
				listHolder.tabTV.setTextColor(context.getResources().getColor(R.color.m_changestyle_font_color));
				listHolder.tabTV.setCompoundDrawables(null, null, null, null);
				listHolder.tabTV.setPadding(ViewUtil.dip2px(context, 3), ViewUtil.dip2px(context, 6), ViewUtil.dip2px(context, 3), ViewUtil.dip2px(context, 6));
				listHolder.tabTV.setBackgroundResource(R.drawable.circle_top_followed_button);
			}else if(position==1||position==2){
				listHolder.tabTV.setTextColor(context.getResources().getColor(R.color.black));
				listHolder.tabTV.setCompoundDrawables(null, null, null, null);
				listHolder.tabTV.setPadding(ViewUtil.dip2px(context, 3), ViewUtil.dip2px(context, 6), ViewUtil.dip2px(context, 3), ViewUtil.dip2px(context, 6));
				listHolder.tabTV.setBackgroundResource(R.drawable.circle_top_followed_button);
			}else if(position==list.size()){ //add 
				listHolder.tabTV.setTextColor(context.getResources().getColor(R.color.black));
				Drawable drawable = context.getResources().getDrawable(R.drawable.mobark_circle_top_new);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				listHolder.tabTV.setCompoundDrawables(drawable, null, null, null);
				listHolder.tabTV.setCompoundDrawablePadding(ViewUtil.dip2px(context, -3));
				listHolder.tabTV.setPadding(ViewUtil.dip2px(context, 3), ViewUtil.dip2px(context, 6), 0, ViewUtil.dip2px(context, 6));
				listHolder.tabTV.setBackgroundResource(R.drawable.circle_new_group_dotted_box);
			}else{
				listHolder.tabTV.setTextColor(context.getResources().getColor(R.color.black));
				listHolder.tabTV.setCompoundDrawables(null, null, null, null);
				listHolder.tabTV.setPadding(ViewUtil.dip2px(context, 3), ViewUtil.dip2px(context, 6), ViewUtil.dip2px(context, 3), ViewUtil.dip2px(context, 6));
				listHolder.tabTV.setBackgroundResource(R.drawable.circle_top_followed_button);
			}
			listHolder.tabTV.setText(item.name);
			// In edit mode every tab except the first two and the add tile shows a delete icon. It
			// is red when the signed-in account equals the group administrator's userid (ignoring
			// case) and grey otherwise, and the tab drops any highlight.
			if(isEdit && (position!=1) && (position!=2) && (position!=list.size())){
				listHolder.deleIV.setVisibility(View.VISIBLE);
				if(Global.getInstance().getPersonInfo().getAccount().equalsIgnoreCase(item.getAdministrator().userid)){
					listHolder.deleIV.setImageResource(R.drawable.mobark_circle_remove_red);
				}else{
					listHolder.deleIV.setImageResource(R.drawable.mobark_circle_remove_grey);
				}
				listHolder.tabTV.setTextColor(context.getResources().getColor(R.color.black));
				listHolder.tabTV.setCompoundDrawables(null, null, null, null);
				listHolder.tabTV.setPadding(ViewUtil.dip2px(context, 3), ViewUtil.dip2px(context, 6), ViewUtil.dip2px(context, 3), ViewUtil.dip2px(context, 6));
			}else if(isEdit&& ((position==1) || (position==2) || (position==list.size()))){
				listHolder.tabTV.setTextColor(context.getResources().getColor(R.color.gray));
				listHolder.deleIV.setVisibility(View.GONE);
				if(position==list.size()){
					Drawable drawable = context.getResources().getDrawable(R.drawable.mobark_circle_top_new_on);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					listHolder.tabTV.setCompoundDrawables(drawable, null, null, null);
					listHolder.tabTV.setCompoundDrawablePadding(ViewUtil.dip2px(context, -3));
					listHolder.tabTV.setPadding(ViewUtil.dip2px(context, 3), ViewUtil.dip2px(context, 6), ViewUtil.dip2px(context, 3), ViewUtil.dip2px(context, 6));
				}
			}else{
				listHolder.deleIV.setVisibility(View.GONE);
			}
			// Only the add tile gets a 10dp bottom margin; every other row is set back to 0 so a
			// recycled holder does not keep it.
			if(position==list.size()){
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listHolder.tabTV.getLayoutParams();
				params.bottomMargin = ViewUtil.dip2px(context, 10);
				listHolder.tabTV.setLayoutParams(params);
			}else{
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listHolder.tabTV.getLayoutParams();
				params.bottomMargin = ViewUtil.dip2px(context, 0);
				listHolder.tabTV.setLayoutParams(params);
			}
			//对动态列表的监听
			listHolder.itemView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_UP){
						if(!isEdit){
							if(onListClickListener != null){
								onListClickListener.onItemClick(v, position-1);
							}
						}else {
							if(onListClickListener != null){
								onListClickListener.onlistDeleteClick(v, position-1);
							}
						}
					}
					return true;
				}
			});
			listHolder.itemView.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!isEdit){
						if(onListClickListener != null){
							onListClickListener.onItemClick(v, position-1);
						}
					}else {
						if(onListClickListener != null){
							onListClickListener.onlistDeleteClick(v, position-1);
						}
					}
				}
				
			});
			// Compared with the adapter position, so the hidden row keeps its space in the layout
			// but is not drawn.
			if (position == mHidePosition) {
				listHolder.itemView.setVisibility(View.INVISIBLE);
			} else {
				listHolder.itemView.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	@Override
	public long getItemId(int position) {
		// Ids are positional, so an entry's id changes whenever it moves.
		return position;
	}
	
	@Override
	public int getItemCount() {
		// One header row plus one row per list entry; an empty list yields only the header.
		return list.size()+1;
	}
	
	@Override
	public int getItemViewType(int position) {
		if(position==0){
			return TYPE_LIST_BAR;
		}else{
			return TYPE_LIST;
		}
	}
	   public class ListBarHolder extends RecyclerView.ViewHolder { 
	      public TextView listTypeTV;
	      public TextView tabEditTV;
	      public ListBarHolder(View itemView) {        
	         super(itemView);
	         listTypeTV  = (TextView) itemView.findViewById(R.id.mobark_type_textview);
	         tabEditTV = (TextView) itemView.findViewById(R.id.mobark_edit_textview);
	      } 
	    }
	 
	   public class CircleTabHolder extends RecyclerView.ViewHolder { 
	      public TextView tabTV;
	      public ImageView deleIV;
	      public CircleTabHolder(View itemView) {        
	        super(itemView); 
	        tabTV = (TextView) itemView.findViewById(R.id.mobark_tab_textview);
	        deleIV = (ImageView) itemView.findViewById(R.id.mobark_dele_imageview);
	      } 
	    }
	       
	   @Override
		public void reorderItems(int originalPosition, int newPosition) {
		int op = originalPosition-1;
		int np = newPosition-1;
		WorkGroupinfo temp = list.get(op);
			if (op < np) {
				for (int i = op; i < np; i++) {
					Collections.swap(list, i, i + 1);
				}
			} else if (op > np) {
				for (int i = op; i > np; i--) {
					Collections.swap(list, i, i - 1);
				}
			}
			// The selection follows the moved item when that item was the selected one; an item
			// that is moved across the selection shifts selectPosition by one.
			if(op ==selectPosition){
				this.selectPosition=np;
			}else if(op < selectPosition && np >= selectPosition){
				this.selectPosition--;
			}else if(op > selectPosition && np <= selectPosition){
				this.selectPosition++;
			}
			list.set(np, temp);
		}
	   
		@Override
		public void setHideItem(int hidePosition) {
			this.mHidePosition = hidePosition;
			notifyDataSetChanged();
		}
		@Override
		public void onItemSelected(int selectedPosition) {
			if (isEdit==false) {
				this.isEdit = true;
				notifyDataSetChanged();
			} else {
				return;
			}
		}
		
		/**
		 * Takes a list index with no header offset, replaces that entry and rebinds all rows.
		 */
		public void changeListItem(int position,WorkGroupinfo info){
			list.set(position, info);
			notifyDataSetChanged();
		}	
		/**
		 * Returns the live backing list, so it reflects the current drag order.
		 */
		public ArrayList<WorkGroupinfo> getDataList(){
			return list;
		}

}
