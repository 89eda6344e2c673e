/*
 * Lists work-group members, each with a round avatar, a letter header placeholder, a name and an
 * optional remove control. Each row first shows the text header and hides the photo; when a photo
 * URI finishes loading through Universal Image Loader, the photo is shown and the header hidden.
 * The avatar's color or greyscale and the header tint both follow the member's active string. The
 * remove control appears only while isAdmin is set and reports the row position to the
 * attentionCallBack.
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

import java.util.Collection;
import java.util.List;

public class FollowMemberAdapter extends CommonBaseAdapter<WorkGroupPersoninfo>{
	private attentionCallBack mCallBack;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private boolean isAdmin = false;
	/**
	 * Avatar color filters: saturation 1 leaves colors unchanged, saturation 0 renders greyscale.
	 */
	private ColorMatrixColorFilter mFilterBright;
	private ColorMatrixColorFilter mFilterDark;
	public FollowMemberAdapter(Context context,List<WorkGroupPersoninfo>item,
			attentionCallBack attentionCallBack,boolean isAdmin) {
		super(context,R.layout.mobark_circle_follow_member_item,item);
		// Empty URI, loading and failure all show the default icon; images are cached in memory
		// and on disk and drawn clipped to a circle.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.mobark_icon_default)
		.showImageOnLoading(R.drawable.mobark_icon_default)
		.showImageOnFail(R.drawable.mobark_icon_default)
		.cacheInMemory(true).cacheOnDisk(true)
		.displayer(new CircleBitmapDisplayer())
		.build();
		imageLoader = ImageLoader.getInstance();
		this.mCallBack=attentionCallBack;
		this.isAdmin = isAdmin;
		ColorMatrix matrix1 = new ColorMatrix();
    	matrix1.setSaturation(1f);// 设置饱和度
    	mFilterBright = new ColorMatrixColorFilter(matrix1);
    	ColorMatrix matrix2 = new ColorMatrix();
    	matrix2.setSaturation(0f);
    	mFilterDark = new ColorMatrixColorFilter(matrix2);
	}
	
	/**
	 * Only stores the flag; rows already on screen keep their old remove visibility until they are
	 * bound again.
	 */
	public void isAdmin(boolean isAdmin){
		this.isAdmin = isAdmin;
	}

	public interface attentionCallBack{
		public void click(View v, int pos);
	}
	@Override
	public void setData(Collection<WorkGroupPersoninfo> collection) {
		super.setData(collection);
	}
	@Override
	public void convert(final ViewHolder holder, WorkGroupPersoninfo t) {
		int position = holder.getPosition();
		final ImageView photoImg = holder.getView(R.id.contact_img);
		final TextView headTV = holder.getView(R.id.contact_header);
		TextView remove = holder.getView(R.id.tv_circle_attention);
		if(isAdmin){
			remove.setVisibility(View.VISIBLE);
		}else{
			remove.setVisibility(View.GONE);
		}
		final ViewHolder viewHolderCopy = holder;
		photoImg.setTag(t.photo);
		// Visibility is reset on every bind because rows are reused, so the header always shows
		// until a photo arrives.
		photoImg.setVisibility(View.INVISIBLE);
		headTV.setVisibility(View.VISIBLE);
		IMUtil.setIconText(headTV,t.jianpin,t.name);
		// An active value of "-1" tints the header background grey, and any other value
		// clears that filter. t.active must not be null here.
		if(t.active.equals("-1")){
			headTV.getBackground().setColorFilter(Color.parseColor("#ffC0C0C0"), PorterDuff.Mode.MULTIPLY);
		}else{
			headTV.getBackground().clearColorFilter();
		}
		// With no photo, any pending load for this reused ImageView is cancelled so an earlier
		// member's image cannot land here, and the header stays shown.
		if(TextUtils.isEmpty(t.photo)){
			imageLoader.cancelDisplayTask(photoImg);
			photoImg.setVisibility(View.INVISIBLE);
			headTV.setVisibility(View.VISIBLE);
		}else{
			imageLoader.displayImage(t.photo, photoImg,options, new ImageLoadingListener(){
				@Override
				public void onLoadingStarted(String imageUri, View view) {


						
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
											FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					// When the image arrives, the photo is shown and the header, looked up again
					// through the holder, is hidden.
					photoImg.setVisibility(View.VISIBLE);
					if (viewHolderCopy != null) {
						View textView = viewHolderCopy.getView(R.id.contact_header);	
						textView.setVisibility(View.INVISIBLE);
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}

			});
		}
		// The online tint is applied to the ImageView whether or not a photo loads.
		setImageOnlne(t,photoImg);
		holder.setText(R.id.contact_name,t.name);
		remove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    // The position is read from the holder at click time rather than fixed when the
			    // row was bound.
			    mCallBack.click(v, holder.getPosition());
				
			}
		});
	}
	/**
	 * An active value of "0" keeps full color, and any other value, "-1" included, turns the
	 * avatar greyscale.
	 */
	private void setImageOnlne(WorkGroupPersoninfo t, ImageView iv) {
		if (t.active.equals("0")) { //在线
			iv.setColorFilter(mFilterBright);
		} else {
			iv.setColorFilter(mFilterDark);
		}
	}
}
