/*
 * Persons and group chats share one RecyclerView. Persons fill the first rows, and each row maps
 * back to an index within its own list. The right-hand button either reads "delete" or shows a
 * check mark, and it reports clicks with that list index.
 */
package com.welmerex.mobileark.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gzgas.mobileark.R;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * People, then group chats, picked as receivers. With check type "delete" each row has a delete
 * button (the listener gets the row's position in its own list); otherwise the rows at the given
 * positions are marked checked.
 */
public class ContactForwardAdapter extends RecyclerView.Adapter<ContactForwardAdapter.Holder> {

	public interface OnRightButtonCLickListener {
		void onPersonRightClick(View v, int position);

		void onGroupChatRightClick(View v, int position);
	}

	private final Context context;
	private final int checkedPerson;
	/**
	 * An index within its own list, not an adapter position; -1 matches no row.
	 */
	private final int checkedGroupChat;
	private List<EnterDetailInfo> persons = new ArrayList<EnterDetailInfo>();
	private List<YuntxGroupInfo> groupChats = new ArrayList<YuntxGroupInfo>();
	private String checkType = "";
	private OnRightButtonCLickListener listener;

	/** checkedPerson / checkedGroupChat: the rows shown checked (-1 none). */
	public ContactForwardAdapter(Context context, int checkedPerson, int checkedGroupChat) {
		this.context = context;
		this.checkedPerson = checkedPerson;
		this.checkedGroupChat = checkedGroupChat;
	}

	public void setPersonData(List<EnterDetailInfo> list) {
		// The list is kept by reference and null becomes empty; the setter does not notify, so the
		// caller must refresh the view.
		persons = list != null ? list : new ArrayList<EnterDetailInfo>();
	}

	public void setGroupChatData(List<YuntxGroupInfo> list) {
		groupChats = list != null ? list : new ArrayList<YuntxGroupInfo>();
	}

	public void setCheckType(String checkType) {
		// A null type is stored as "", which means check mode.
		this.checkType = checkType == null ? "" : checkType;
	}

	public void setOnRightButtonCLickListener(OnRightButtonCLickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		// Persons come first, then group chats.
		return persons.size() + groupChats.size();
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(context).inflate(R.layout.mobark_contact_forward_item, parent, false));
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		final boolean person = position < persons.size();
		// Example: with 3 persons and 2 group chats, position 4 is group chat index 1.
		final int index = person ? position : position - persons.size();
		holder.name.setText(person ? persons.get(index).mName : groupChats.get(index).getName());
		if ("delete".equals(checkType)) {
			holder.right.setText(Utils.getString(R.string.delete));
		} else {
			boolean checked = person ? index == checkedPerson : index == checkedGroupChat;
			// In check mode the button only shows the mark; clicks are still reported.
			holder.right.setText(checked ? "✓" : "");
		}
		holder.right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The listener is read at click time, so one set after binding still works; with
				// none set, the click is ignored.
				if (listener == null) {
					return;
				}
				if (person) {
					listener.onPersonRightClick(v, index);
				} else {
					listener.onGroupChatRightClick(v, index);
				}
			}
		});
	}

	/**
	 * Holds the name and the right-hand button of one row.
	 */
	static class Holder extends RecyclerView.ViewHolder {
		final TextView name;
		final TextView right;

		Holder(View view) {
			super(view);
			name = (TextView) view.findViewById(R.id.forward_item_name);
			right = (TextView) view.findViewById(R.id.forward_item_right);
		}
	}
}
