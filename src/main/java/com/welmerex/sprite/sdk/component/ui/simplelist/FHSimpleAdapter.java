/*
 * Feeds an FHUISimpleList into a RecyclerView, with an optional header at position 0, data cells,
 * and an optional footer at the end. Each cell holder owns a cloned cell template, plus optional
 * left and right DOMs, inside a ScrollLayout. Binding lays out a cell once and caches its
 * FHDomAttrs in domArttrsMap by adapter position, so later binds copy attributes instead. The
 * insert and remove methods shift those keys to follow their rows. listItemTypeMap caches view
 * types and is cleared on structural changes. listDatasCount drives getItemCount and must be kept
 * in step with list.listData through setupIndices and the notify methods.
 */
package com.welmerex.sprite.sdk.component.ui.simplelist;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welmerex.sprite.sdk.component.ui.list.FHCellModule;
import com.welmerex.sprite.sdk.component.ui.list.FHDomAttrs;
import com.welmerex.sprite.sdk.component.ui.list.FHUICell;
import com.welmerex.sprite.sdk.component.ui.list.FHUILeft;
import com.welmerex.sprite.sdk.component.ui.list.FHUIRight;
import com.welmerex.sprite.sdk.dom.FHDomObject;
import com.welmerex.sprite.sdk.javascript.JavaScriptObject;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FHSimpleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Keys are section 0 plus the data position, which leaves out the header.
	 */
	public HashMap<CellTypeKey, Integer> listItemTypeMap = new HashMap<CellTypeKey, Integer>();
	/**
	 * Keys are adapter positions, so they include the header slot.
	 */
	public HashMap<Integer, FHDomAttrs> domArttrsMap = new HashMap<Integer, FHDomAttrs>();
	public FHUISimpleList list;
	/**
	 * setupIndices sets this to the data rows plus header and footer, and getItemCount returns it
	 * as is.
	 */
	public int listDatasCount;

	private static final int ListViewTypeHeader = -1;
	private static final int ListViewTypeFooter = -2;

	private FHCellClickListener onCellClickListener = null;

	ScrollLayout currentRightLayout= null;
	public FHSimpleAdapter(FHUISimpleList list) {
		this.list = list;
	}
	
	public FHCellClickListener getOnCellClickListener() {
		return onCellClickListener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int layoutId) {
		RecyclerView.ViewHolder holder = null;
		// The int here is the view type from getItemViewType, not a position.
		switch (layoutId) {
		case ListViewTypeFooter: {
			FHDomObject footer = this.list.getFooter();
			if (footer != null) {
				holder = new FHFooterViewHolder(footer);
			}
			break;
		}
		case ListViewTypeHeader: {
			FHDomObject header = this.list.getHeader();
			if (header != null) {
				holder = new FHHeaderViewHolder(header);
			}
			break;
		}
		default: {

			FHCellModule cellModule = this.list.getCellModule(layoutId);
			if (cellModule != null) {
				// A deep clone per holder, parented to the list, so rows never share a view tree.
				FHDomObject cellDomObject = cellModule.cellDom.clone(true);
				cellDomObject.parent = this.list.domObject;
				cellDomObject.createView(this.list.domObject.pageInstance);
				if (cellDomObject.view instanceof FHUICell) {
					FHUICell fhUICell = ((FHUICell) cellDomObject.view);
					fhUICell.setSimpleAdapter(this);
				}
				// Wraps the cell view so left and right views can sit beside it when bound.
				ScrollLayout root = new ScrollLayout(
						this.list.domObject.pageInstance.activity);
				root.list= this.list;
				root.setContentView(cellDomObject.view.sysView);
				holder = new FHCellViewHolder(cellDomObject, root);
				if (this.list.leftDomObject != null) {
					((FHCellViewHolder) holder).leftDomObject = this.list.leftDomObject
							.clone(true);
					((FHCellViewHolder) holder).leftDomObject.createView(this.list.domObject.pageInstance);
				}
				if (this.list.rightDomObject != null) {
					((FHCellViewHolder) holder).rightDomObject = this.list.rightDomObject
							.clone(true);
					((FHCellViewHolder) holder).rightDomObject.createView(this.list.domObject.pageInstance);
				}
			}
			break;
		}
		}
		return holder;
	}
	
	public void clickectionItem(String tag){
		notifyDataSetChanged();
	}

	/**
	 * startPosition is an adapter position. Example with a header: inserting 2 rows at 3 adds data
	 * at 2 and 3, clears cached keys 3 and 4, and moves old key 3 to 5 and old key 4 to 6.
	 */
	public void notifyItemRangeInsert(int startPosition, JSONArray jsonArray) {
		// index into listData, which does not contain the header
		int dataPosition = startPosition;
		if (this.list.getHeader() != null) {
			dataPosition -= 1;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject data = jsonArray.getJSONObject(i);
				this.list.listData.add(dataPosition + i, data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		int length = jsonArray.length();
		listDatasCount += length;
		// The highest cached position plus the header and the new rows bound how far entries must
		// move.
		listItemTypeMap.clear();
		int oldLength = cachedPositionBound();
		int layoutCount = oldLength;
		if (this.list.getHeader() != null) {
			layoutCount += 1;
		}
		layoutCount += length;
		HashMap<Integer, FHDomAttrs> tempMap = new HashMap<Integer, FHDomAttrs>();
		tempMap.putAll(domArttrsMap);

		// New rows have no cached attrs, so they are laid out on first bind.
		for (int i = startPosition; i < startPosition + length; i++) {
			domArttrsMap.remove(i);
		}
		// Reads from the snapshot because domArttrsMap is being overwritten as the loop goes.
		for (int i = startPosition + length; i < layoutCount; i++) {
			FHDomAttrs nextAttrs = tempMap.get(i - length);
			domArttrsMap.remove(i);
			if (nextAttrs != null) {
				domArttrsMap.put(i, nextAttrs);
			}
		}
		tempMap.clear();
		notifyItemRangeInserted(startPosition, length);
	}

	/**
	 * Entries are {index, data} with index as a data position, shifted past the header only to
	 * drop that row's cached attrs. Malformed entries are skipped silently.
	 */
	public void notifyItemsChanged(JSONArray jsonArray) {

		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject obj = jsonArray.getJSONObject(i);
				int index = obj.getInt("index");
				JSONObject data = obj.getJSONObject("data");
				this.list.listData.set(index, data);
				if (this.list.getHeader() != null) {
					index += 1;

				}

				domArttrsMap.remove(index);
			} catch (JSONException e) {

			}
		}
		notifyDataSetChanged();
	}

	public void notifyItemRangeChange(int startPosition, JSONArray jsonArray) {

		// index into listData, which does not contain the header
		int dataPosition = startPosition;
		if (list.getHeader() != null) {
			dataPosition -= 1;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject data = jsonArray.getJSONObject(i);
				list.listData.set(dataPosition + i, data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		int length = jsonArray.length();
		// Dropping cached attrs makes the replaced rows lay out again when rebound.
		for (int i = startPosition; i < startPosition + length; i++) {
			domArttrsMap.remove(i);
		}
		notifyItemRangeChanged(startPosition, length);
	}
	
	/**
	 * Calls at or past listDatasCount do nothing.
	 */
	public void notifyItemRangeRemove(int startPosition, int count) {
		if(startPosition < listDatasCount){
			// index into listData, which does not contain the header
			int dataPosition = startPosition;
			if (list.getHeader() != null) {
				dataPosition -= 1;
			}
			for (int i = 0; i < count; i++) {
				// Removes at the same index count times, because each removal shifts later rows
				// down.
				list.listData.remove(dataPosition);
			}
			listDatasCount = listDatasCount - count;
			listItemTypeMap.clear();
			int oldLength = cachedPositionBound();
			int layoutCount = oldLength;
			if (list.getHeader() != null) {
				layoutCount += 1;
			}
			HashMap<Integer, FHDomAttrs> tempMap = new HashMap<Integer, FHDomAttrs>();
			tempMap.putAll(domArttrsMap);

			// Shifts cached attrs down. With count 2 and startPosition 3, key 3 takes old key 5
			// and key 4 takes old key 6.
			for (int i = startPosition; i < layoutCount; i++) {
				FHDomAttrs nextAttrs = tempMap.get(i + count);
				domArttrsMap.remove(i);
				if (nextAttrs != null) {
					domArttrsMap.put(i, nextAttrs);
				} 
			}
			tempMap.clear();
			if (count == 1) {
				notifyItemRemoved(startPosition);
			} else {
				notifyItemRangeRemoved(startPosition, count);
			}
			// Rebinds the rows after the gap so their positions and attrs refresh.
			notifyItemRangeChanged(startPosition, listDatasCount - startPosition);
		}
	}

	/**
	 * Entries carry a data-position "index". A single removal shifts the cache down by one;
	 * several removals clear the cache.
	 */
	public void notifyItemsRemoved(JSONArray jsonArray) {
		int singleIndex = -1;
		int indexArray[] = new int[jsonArray.length()];
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject obj = jsonArray.getJSONObject(i);
				int index = obj.getInt("index");
				indexArray[i] = index;
				if (list.getHeader() != null) {
					index += 1;
				}

				if (jsonArray.length() == 1) {
					singleIndex = index;
					int bound = cachedPositionBound();
					// Moves each key p+1 to p in turn, so the whole tail slides down one position.
					for (int p = index; p < bound; p++) {
						domArttrsMap.remove(p);
						FHDomAttrs nextAttrs = domArttrsMap.remove(p + 1);
						if (nextAttrs != null) {
							domArttrsMap.put(p, nextAttrs);
						}
					}
				} else {
					domArttrsMap.clear();
				}
			} catch (JSONException e) {
				e.printStackTrace();

			}
		}
		listItemTypeMap.clear();
		// Removing from the highest index down keeps lower indices valid; [4,1] sorts to [1,4],
		// and 4 goes before 1.
		Arrays.sort(indexArray);
		for (int i = indexArray.length - 1; i >= 0; i--) {
			listDatasCount--;
			this.list.listData.remove(indexArray[i]);
		}

		// singleIndex is set only for a one-entry array and holds an adapter position.
		if (singleIndex >= 0) {
			notifyItemRemoved(singleIndex);
		} else {
			notifyDataSetChanged();
		}

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int layoutId) {
		if (holder instanceof FHCellViewHolder) {
			FHCellViewHolder viewHolder = (FHCellViewHolder) holder;

			if (viewHolder != null && viewHolder.domObject != null) {
				FHUICell uiCell = (FHUICell) viewHolder.domObject.view;
				// 记录的初始化位置
				viewHolder.position = layoutId;
				// layoutId Header占1个
				int position = layoutId;
				if (this.list.getHeader() != null) {
					position = position - 1;
				}
				// Cache hit: attributes, including the left view's, are copied instead of laid out
				// again.
				if (domArttrsMap.get(layoutId) != null) {
					viewHolder.domObject
							.copyAttrs(domArttrsMap.get(layoutId));
					float width = this.list.domObject.getCssNode()
							.getLayoutWidth();
					float height = domArttrsMap.get(layoutId).size.getHeight();
					if (viewHolder.leftDomObject != null) {
						if (viewHolder.leftDomObject.view instanceof FHUILeft) {
							FHUILeft uiLeft = ((FHUILeft) viewHolder.leftDomObject.view);
							uiLeft.setSimpleAdapter(this);
							uiLeft.sysView.setTag(viewHolder);
						}
						viewHolder.leftDomObject
								.copyAttrs(domArttrsMap.get(layoutId).leftDomAttrs);
						viewHolder.scrollLayout.setLeftView((View) viewHolder.leftDomObject.view
								.getSysView(), width);
					}
					if (viewHolder.rightDomObject != null) {
						if (viewHolder.rightDomObject.view instanceof FHUIRight) {
							FHUIRight uiRight= ((FHUIRight) viewHolder.rightDomObject.view);
							uiRight.setSimpleAdapter(this);
							uiRight.sysView.setTag(viewHolder);
						}

					}
				} else {
					// Cache miss: the list fills the DOM from its data row, the width is pinned to
					// the list's layout width, and refreshSelf lays it out. The resulting height
					// then sizes the left view so it matches the row, and the attrs are cached
					// under this position.
					list.getCellView(viewHolder.domObject, position);
					float width = list.domObject.getCssNode().getLayoutWidth();
					((FHCellViewHolder) viewHolder).domObject.getStyles()
							.setCssValue("width", "" + width + "px");
					((FHCellViewHolder) viewHolder).domObject.refreshSelf();

					float height = viewHolder.domObject.getCssNode()
							.getLayoutHeight();
					FHDomAttrs attrs = ((FHCellViewHolder) viewHolder).domObject
							.cloneAttrs();
					if (((FHCellViewHolder) viewHolder).leftDomObject != null) {
						list.getLeftView(
								((FHCellViewHolder) viewHolder).leftDomObject,
								position);
						if (viewHolder.leftDomObject.view instanceof FHUILeft) {
							FHUILeft uiLeft = ((FHUILeft) viewHolder.leftDomObject.view);
							uiLeft.setSimpleAdapter(this);
							uiLeft.sysView.setTag(viewHolder);
						}

						((FHCellViewHolder) viewHolder).leftDomObject
								.setStyle("height", "" + height + "px");
						((FHCellViewHolder) viewHolder).leftDomObject
								.refreshSelf();
						FHDomAttrs leftAttrs = ((FHCellViewHolder) viewHolder).leftDomObject
								.cloneAttrs();
						attrs.leftDomAttrs = leftAttrs;
						((FHCellViewHolder) viewHolder).scrollLayout.setLeftView(((FHCellViewHolder) viewHolder).leftDomObject.view
								.getSysView(), width);
					}
					if (((FHCellViewHolder) viewHolder).rightDomObject != null) {
						if (viewHolder.rightDomObject.view instanceof FHUIRight) {
							FHUIRight uiRight= ((FHUIRight) viewHolder.rightDomObject.view);
							uiRight.setSimpleAdapter(this);
							uiRight.sysView.setTag(viewHolder);
						}
					}
					domArttrsMap.put(new Integer(layoutId), attrs);
				}
				// Lets code holding the cell's view get back to its holder.
				uiCell.sysView.setTag(viewHolder);

			}

		} else {
			// Every holder that is not a cell is taken to be a header or footer and stretched to
			// the list view's current pixel width.
			FHListItemViewHolder itemViewHolder = (FHListItemViewHolder) holder;
			if (itemViewHolder != null && itemViewHolder.domObject != null) {
				int width = list.sysView.getWidth();
				itemViewHolder.domObject.setStyle("width", "" + width + "px");
				itemViewHolder.domObject.refreshSelf();
			}
		}
	}

	@Override
	public int getItemCount() {
		int num = listDatasCount;
		if (listDatasCount == 0) {
			if (this.list.getHeader() != null) {
				num++;
			}
			if (this.list.getFooter() != null) {
				num++;
			}
		}
		return num;
	}

	@Override
	public int getItemViewType(int position) {
		int cellType;
		if (this.list.getHeader() != null && position == 0) {
			cellType = ListViewTypeHeader;
		} else if (this.list.getFooter() != null
				&& position == getItemCount() - 1) {
			cellType = ListViewTypeFooter;
		} else {

			int rPosition = position;
			if (this.list.getHeader() != null) {
				rPosition -= 1;
			}

			int section = 0;
			int relativePosition = position;
			if (this.list.getHeader() != null) {
				relativePosition--;
			}

			CellTypeKey cellTypeKey = new CellTypeKey(section, relativePosition);
			Integer cellTypeInteger = listItemTypeMap.get(cellTypeKey);
			if (cellTypeInteger != null) {
				cellType = cellTypeInteger.intValue();
			} else {
				cellType = this.list.getCellType(relativePosition, section);
				listItemTypeMap.put(cellTypeKey, new Integer(cellType));
			}
		}
		return cellType;
	}

	class FHListItemViewHolder extends RecyclerView.ViewHolder {
		public FHDomObject domObject;
		public FHDomObject leftDomObject;
		public FHDomObject rightDomObject;

		public FHListItemViewHolder(FHDomObject domObject) {
			super(domObject.view.sysView);
			this.domObject = domObject;
		}

		public FHListItemViewHolder(FHDomObject domObject, View view) {
			super(view);
			this.domObject = domObject;
		}
	}

	class FHFooterViewHolder extends FHListItemViewHolder {
		public FHFooterViewHolder(FHDomObject domObject) {
			super(domObject);
		}
	}

	class FHHeaderViewHolder extends FHListItemViewHolder {

		public FHHeaderViewHolder(FHDomObject domObject) {
			super(domObject);
		}
	}

	public class FHCellViewHolder extends FHListItemViewHolder {

		public JavaScriptObject v8Object;
		public int position;
		public ScrollLayout scrollLayout;

		public FHCellViewHolder(FHDomObject domObject, ScrollLayout rootView) {
			super(domObject, rootView);
			this.scrollLayout = rootView;
		}

		/**
		 * Does nothing when asked to show an already visible row. Hiding uses GONE plus 0x0 params
		 * so the RecyclerView leaves no gap.
		 */
		public void setVisibility(boolean visible) {
			if (!visible || this.itemView.getVisibility() != View.VISIBLE) {
				int visibility = visible ? View.VISIBLE : View.GONE;
				RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) this.itemView
						.getLayoutParams();
				if (layoutParams == null) {
					layoutParams = new RecyclerView.LayoutParams(0, 0);
				}
				if (visible) {
					layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
					this.itemView.setVisibility(visibility);
				} else {
					this.itemView.setVisibility(View.GONE);
					layoutParams.height = 0;
					layoutParams.width = 0;
				}
				this.itemView.setLayoutParams(layoutParams);
			}
		}
	}

	class CellTypeKey {
		public int section;
		public int position;

		public CellTypeKey(int s, int p) {
			this.section = s;
			this.position = p;
		}

		@Override
		public int hashCode() {
			int ret = new Integer(this.section).hashCode();
			ret = ret ^ new Integer(this.position).hashCode();
			return ret;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null || (obj instanceof CellTypeKey == false)) {
				return false;
			}
			CellTypeKey tmpObj = (CellTypeKey) obj;
			boolean ret = (tmpObj.section == this.section)
					&& (tmpObj.position == this.position);
			return ret;
		}
	}

	public interface FHCellClickListener {
		public void onCellClick(JavaScriptObject v8Object, int index);
	}
	
	public void addOnCellClickListener(FHCellClickListener listener) {
		this.onCellClickListener = listener;
	}

	/**
	 * Recounts from listData, then adds header and footer. clear also drops cached view types.
	 */
	void setupIndices(boolean clear) {
		this.listDatasCount = countItems();

		if (clear) {
			this.listItemTypeMap.clear();
		}

		if (this.list.getHeader() != null) {
			listDatasCount++;
		}

		if (this.list.getFooter() != null) {
			listDatasCount++;
		}

		if (listDatasCount < 1) {
		}
	}

	private int countItems() {
		int count = 0;

		count = this.list.listData.size();
		listDatasCount = count;

		return count;
	}

	/**
	 * One past the highest cached adapter position, or 0 when nothing is cached; keys {0,2,5} give
	 * 6.
	 */
	private int cachedPositionBound() {
		int bound = 0;
		for (Integer key : domArttrsMap.keySet()) {
			if (key != null && key.intValue() + 1 > bound) {
				bound = key.intValue() + 1;
			}
		}
		return bound;
	}
}
