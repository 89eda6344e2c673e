/*
 * Shows a list of filter labels, drawing the row whose position equals selectPosition in the
 * highlight color and every other row in black. The index starts at 0 and changes through
 * setSelected, which only records it, so rows keep their old colors until they are bound again.
 */
package com.welmerex.mobileark.ui.adapter.workcircle;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.welmerex.mobileark.net.obj.workcircle.Filter;
import com.welmerex.mobileark.pad.adapter.message.base.CommonBaseAdapter;
import com.welmerex.mobileark.pad.adapter.message.base.ViewHolder;
import com.welmerex.util.Utils;
import com.gzgas.mobileark.R;

import java.util.List;

public class FilterAdapter extends CommonBaseAdapter<Filter> {
	private List<Filter> items;
	private int selectPosition = 0;
	private Context context;
	
	public FilterAdapter(Context context,List<Filter> data) {
		super(context,R.layout.mobark_circle_message_top_item,data);
		this.context = context;
	}

	@Override
	public void convert(ViewHolder holder, Filter t) {
		// The holder's position is compared, so the highlight follows the row index rather than a
		// particular Filter object.
		int position = holder.getPosition();
		TextView filterTV = holder.getView(R.id.filter_item);
		if(selectPosition == position){
			filterTV.setText(t.filter);
			filterTV.setTextColor(Color.parseColor(Utils.getString(R.color.circle_message_tv_color)));
		}else{
			filterTV.setText(t.filter);
			filterTV.setTextColor(Color.parseColor(Utils.getString(R.color.black)));
		}
		super.convert(holder, t);
	}
	
	public void setSelected(int position){
		this.selectPosition = position;
	}
}
