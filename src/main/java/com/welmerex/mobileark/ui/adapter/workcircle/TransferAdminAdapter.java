/*
 * Builds each row of a member list used to pick a new admin, where the current account's row is
 * shown as not selectable. Each row gets a text avatar made from the member's name, and an
 * optional photo that is loaded in the background and takes the text avatar's place once it
 * finishes. A saturation filter greys members who are not active, and a checkbox image shows which
 * row is selected. The selection lives in selectedPosition, which setSelectedPosition sets from
 * outside; a row shows the new state only when convert runs for it again.
 */
package com.welmerex.mobileark.ui.adapter.workcircle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.pad.adapter.message.base.CommonBaseAdapter;
import com.welmerex.mobileark.pad.adapter.message.base.ViewHolder;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.util.IMUtil;
import com.gzgas.mobileark.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class TransferAdminAdapter extends CommonBaseAdapter<WorkGroupPersoninfo>{
	private ColorMatrixColorFilter mFilterBright;
	private ColorMatrixColorFilter mFilterDark;
	private ImageLoader imageLoader;
	/**
	 * -2 matches no row position, which starts at 0, so no row is checked until
	 * setSelectedPosition is called.
	 */
	private int selectedPosition = -2;// 选中的位置
	/**
	 * One options object is shared by every row: the default icon is shown for an empty URI, while
	 * loading and on failure, the bitmap is cached in memory and on disk, and it is drawn as a
	 * circle.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.mobark_icon_default)
	    .showImageOnLoading(R.drawable.mobark_icon_default)//显示图片设置
	    .showImageOnFail(R.drawable.mobark_icon_default)
	    .cacheInMemory(true)//在内存中缓存图片
	    .cacheOnDisk(true)//在SD卡中缓存图片
	    .displayer(new CircleBitmapDisplayer())//圆形图像
	    .build();
	public TransferAdminAdapter(Context context, List<WorkGroupPersoninfo> item) {
		super(context, R.layout.mobark_circle_trans_admin_item, item);
		
		// 获取图片单例
		imageLoader = ImageLoader.getInstance();
		
		//正常的颜色矩阵，采用默认饱和度1.
		ColorMatrix mBrightMatrix = new ColorMatrix();
		// Saturation 1 leaves colours unchanged, so this filter shows the photo in full colour.
		mBrightMatrix.setSaturation(1);
		//去色颜色矩阵，采用饱和度0，色彩为灰色
		ColorMatrix mDarkMatrix = new ColorMatrix();
		// Saturation 0 removes all colour, so this filter shows the photo in grey.
		mDarkMatrix.setSaturation(0);

        mFilterBright = new ColorMatrixColorFilter(mBrightMatrix);
        mFilterDark = new ColorMatrixColorFilter(mDarkMatrix);
	}

	@Override
	public void convert(final ViewHolder holder,WorkGroupPersoninfo item) {
		
		// The holder's position is compared with selectedPosition further down to choose the
		// checkbox image.
		int position = holder.getPosition();
		final ImageView imageView = (ImageView) holder.getView(R.id.contact_img);
		TextView photoView = (TextView) holder.getView(R.id.contact_header);
		ImageView structrueCB = (ImageView) holder.getView(R.id.structrue_check);
		
		imageView.setTag(item.photo);
		
		// Row views are recycled, so visibility is reset on every bind; the text avatar stays in
		// front until this row's photo has loaded.
		imageView.setVisibility(View.INVISIBLE); 
		photoView.setVisibility(View.VISIBLE);
		// 设置头像
		IMUtil.setIconText(photoView, item.jianpin, item.name);
		
		// Throws if active is null. A value of "-1" tints the text avatar grey; the filter is set
		// on this row's own copy of the background drawable and cleared for other values.
		if(item.active.equals("-1")){
			photoView.getBackground().mutate().setColorFilter(Color.parseColor("#ffC0C0C0"), PorterDuff.Mode.MULTIPLY);
		}else{
			photoView.getBackground().mutate().clearColorFilter();
		}
		
		//加载头像
		if(TextUtils.isEmpty(item.photo)){
			// Cancelling a pending load stops a recycled view from later getting the photo of the
			// row it showed before.
			imageLoader.cancelDisplayTask(imageView);
			imageView.setVisibility(View.INVISIBLE);
			photoView.setVisibility(View.VISIBLE);
		}else{
			
			// Only a completed load swaps the views; on failure or cancel the image stays
			// invisible and the text avatar remains.
			imageLoader.displayImage(item.photo, imageView, options , new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String arg0, View arg1) {
				}
				
				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				}
				
				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
					imageView.setVisibility(View.VISIBLE);
					
					if(holder!=null){
						// This local shadows the outer photoView and fetches the same header view
						// from the holder again.
						View photoView = holder.getView(R.id.contact_header);
						photoView.setVisibility(View.INVISIBLE);
						}
				}
				
				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
					
				}
			});
		}
		
		// The filter is set on the ImageView itself, so it applies whether or not a photo has
		// loaded.
		setImageOnlne(item, imageView);
		
		holder.setText(R.id.contact_name, item.name);
		
		// The signed-in account's own row always gets the disabled checkbox, even when its
		// position equals selectedPosition; a null userid throws here.
		if(item.userid.equalsIgnoreCase(Global.getInstance().getPersonInfo().getAccount())){
			structrueCB.setImageResource(R.drawable.mobark_checkbox_disable);
		}else{
			if(selectedPosition == position){
				structrueCB.setImageResource(R.drawable.mobark_checkbox_on);
			}else{
				structrueCB.setImageResource(R.drawable.mobark_checkbox);
			}
		}
	}
	
	/**
	 * Only "0" gets the full-colour filter; "-1" or any other value gets the grey one, and a null
	 * active throws.
	 */
	private void setImageOnlne(WorkGroupPersoninfo item,ImageView iv){
		if(item.active.equals("0")){
			iv.setColorFilter(mFilterBright);
		}else{
			iv.setColorFilter(mFilterDark);
		}
	}
	
	/**
	 * Only stores the index; rows already drawn keep their old checkbox until they are converted
	 * again.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}
}
