/*
 * Supplies a RecyclerView with rows built from the list's DOM templates: an optional header at
 * position 0, the cells of every section, then an optional footer. setupIndices must run before
 * sectioned binding. It counts cells per section and fills arrays that map each cell index to its
 * section and to its index within that section. It also builds the section beans that drive the
 * header decoration. onBindViewHolder fills a cell through the page's JS engine once, then caches
 * its attributes by adapter position in domArttrsMap so later binds only copy them. The notify
 * methods shift or drop those cache entries so they stay aligned with positions.
 */
package com.welmerex.sprite.sdk.component.ui.list;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welmerex.sprite.sdk.dom.FHDomObject;
import com.welmerex.sprite.sdk.javascript.JavaScriptObject;
import com.welmerex.sprite.sdk.utils.FHScreenUtil;
import com.welmerex.sprite.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List的Adapter
 */
public class FHAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Header and footer use these fixed view types; getItemViewType returns them before it
	 * consults the list for cell types.
	 */
	private final static int ListViewTypeHeader = -1;
	private final static int ListViewTypeFooter = -2;

	// 数据变化监听
	private SectionDataObserver sectionDataObserver = null;

	/**
	 * Keys are adapter positions, so a header shifts every cell key by one.
	 */
	public FHUIList list;
	// 保存cellDom的类型以供后续缓存使用
	public HashMap<CellTypeKey, Integer> listItemTypeMap = new HashMap<CellTypeKey, Integer>();

	// dom属性的缓存
	public HashMap<Integer, FHDomAttrs> domArttrsMap = new HashMap<Integer, FHDomAttrs>();
	// List中Cell的总数
	public int listDatasCount;
	// 点击监听
	private FHCellClickListener onCellClickListener = null;

	/**
	 * 正在显示的RightLayout
	 */
	ScrollLayout currentRightLayout = null;

	// list分组头部件数据
	List<FHListSectionBean> mListSectionDatas;
	/**
	 * Rebuilt from the list's CSS by setSectionStyle on each sectioned setupIndices.
	 */
	private FHListSectionStyle fhListSectionStyle;
	/**
	 * Set to 0 when there are no cells, or when a single section has an empty or "null" id, so the
	 * list is then handled as unsectioned.
	 */
	int sectionCount;
	/**
	 * Indexed by cell index, which is the adapter position minus one when there is a header, and
	 * sized by setupIndices to listDatasCount.
	 */
	private int[] sectionForPosition = null;
	private int[] positionWithinSection = null;
	/**
	 * Cell count of each section, filled by countItems and summed by getPositionBySection.
	 */
	private int[] numberWithinSection = null;
	/**
	 * Removed from the RecyclerView before each replacement, so only the latest decoration stays
	 * attached.
	 */
	FHListSectionDecoration mDecoration = null;

	public FHAdapter(FHUIList list) {
		this.list = list;
		if (this.sectionDataObserver == null) {
			this.sectionDataObserver = new SectionDataObserver();
		}
		// The registered observer only passes each callback to the base class.
		this.registerAdapterDataObserver(this.sectionDataObserver);
	}

	public FHCellClickListener getOnCellClickListener() {
		return onCellClickListener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Header and footer holders wrap the list's own header and footer DOM objects; if either
		// is absent, the method falls through to return null.
		switch (viewType) {
		case ListViewTypeHeader:
			FHDomObject domObject = list.getHeader();
			if (domObject != null) {
				return new FHHeaderViewHolder(domObject);
			}
			break;
		case ListViewTypeFooter:
			domObject = list.getFooter();
			if (domObject != null) {
				return new FHFooterViewHolder(domObject);
			}
			break;
		default:
			FHCellModule cellModule = list.getCellModule(viewType);
			if (cellModule != null) {
				// Each holder gets its own clone of the cell template, attached to the list DOM
				// before its view is created.
				domObject = cellModule.cellDom.clone(true);
				domObject.parent = list.domObject;
				domObject.createView(list.domObject.pageInstance);
				if (domObject.view instanceof FHUICell) {
					FHUICell cell = (FHUICell) domObject.view;
					cell.setAdapter(FHAdapter.this);
				}

				// The cell view becomes the content of a ScrollLayout; its left and right views
				// are set later in onBindViewHolder, once the cell's size is known.
				final ScrollLayout layout = new ScrollLayout(list.domObject.pageInstance.activity);
				layout.list = list;
				layout.setContentView(domObject.view.sysView);

				final FHCellViewHolder rtnCellViewHolder = new FHCellViewHolder(domObject, layout);
				FHListItemViewHolder rtnViewHolder = rtnCellViewHolder;

				// The optional left and right templates are cloned per holder too, so each row
				// owns its own side views.
				if (list.leftDomObject != null) {
					rtnCellViewHolder.leftDomObject = list.leftDomObject.clone(true);
					rtnCellViewHolder.leftDomObject.createView(list.domObject.pageInstance);
				}
				if (list.rightDomObject != null) {
					rtnCellViewHolder.rightDomObject = list.rightDomObject.clone(true);
					rtnCellViewHolder.rightDomObject.createView(list.domObject.pageInstance);
				}
				return rtnViewHolder;
			}
		}

		return null;
	}

	/**
	 * With more than one section, maps the given index through positionWithinSection; otherwise
	 * returns it unchanged.
	 */
	public int getItemSectionPosition(int position) {
		if (sectionCount > 1) {
			return positionWithinSection[position];
		}
		return position;
	}

	public void clickectionItem(String section) {
		notifyDataSetChanged();
	}

	/**
	 * Removes the header offset, then looks up the section; header, footer and out-of-range
	 * positions give 0. With a header and sections of 2 and 3 cells, position 3 is cell 2, which
	 * is in section 1.
	 */
	public int getItemSectionByPosition(int position) {
		if (sectionCount < 1) {
			return 0;
		}

		if (list.getHeader() != null) {
			position -= 1;
		}

		if (position >= 0 && position < sectionForPosition.length) {
			return sectionForPosition[position];
		} else {
			return 0;
		}
	}

	public void notifyItemRangeInsert(int sectionIndex, int positionStart, int itemCount) {
		listDatasCount += itemCount;
		listItemTypeMap.clear();
		// The upper bound of the keys to shift is the largest cached position plus one, plus one
		// for a header, plus the inserted count.
		int mapSize = domArttrsMap.isEmpty() ? 0 : Collections.max(domArttrsMap.keySet()) + 1;
		if (list.getHeader() != null) {
			mapSize++;
		}
		mapSize = mapSize + itemCount;

		// The shift reads from a snapshot because ascending writes would overwrite keys still to
		// be read. With keys 0..4 and 2 rows inserted at 2, keys 2 and 3 are dropped and keys 4, 5
		// and 6 take the old 2, 3 and 4.
		HashMap<Integer, FHDomAttrs> tempMap = new HashMap<Integer, FHDomAttrs>();
		tempMap.putAll(domArttrsMap);
		for (int i = positionStart; i < positionStart + itemCount; i++) {
			domArttrsMap.remove(i);
			if (sectionCount > 0) {
				FHListSectionBean fhListSectionBean = new FHListSectionBean();
				fhListSectionBean.setSection(String.valueOf(sectionIndex));
				try {
					// Any exception here, for example an index past the end of the bean list, is
					// swallowed and that bean is skipped.
					mListSectionDatas.add(i, fhListSectionBean);
				}catch (Exception e){}

			}
		}

		for (int i = positionStart + itemCount; i < mapSize; i++) {
			FHDomAttrs attr = tempMap.get(i - itemCount);
			domArttrsMap.remove(i);
			if (attr != null) {
				domArttrsMap.put(i, attr);
			}
		}
		tempMap.clear();
		notifyItemRangeInserted(positionStart, itemCount);
	}

	public void notifyItemRangeChange(int positionStart, int itemCount) {
		// Dropping the cached attributes makes the next bind re-render these rows through the
		// script.
		for (int i = positionStart; i < positionStart + itemCount; i++) {
			domArttrsMap.remove(i);
		}
		notifyItemRangeChanged(positionStart, itemCount);
	}

	public void notifyItemRangeRemove(int positionStart, int itemCount) {
		// Requests starting at or beyond the row count do nothing.
		if (positionStart < listDatasCount) {
			listDatasCount -= itemCount;
			listItemTypeMap.clear();
			int mapSize = domArttrsMap.isEmpty() ? 0 : Collections.max(domArttrsMap.keySet()) + 1;
			if (list.getHeader() != null) {
				mapSize++;
			}

			HashMap<Integer, FHDomAttrs> tempMap = new HashMap<Integer, FHDomAttrs>();
			tempMap.putAll(domArttrsMap);
			// Moves each cached entry down by itemCount from the snapshot and deletes keys that
			// have no source. With keys 0..5 and 2 rows removed at 1, keys 1, 2 and 3 take the old
			// 3, 4 and 5, and keys 4 and 5 are removed.
			for (int i = positionStart; i < mapSize; i++) {
				FHDomAttrs attr = tempMap.get(i + itemCount);
				domArttrsMap.remove(i);
				if (attr != null) {
					domArttrsMap.put(i, attr);
				}
			}
			tempMap.clear();
			if (itemCount == 1) {
				notifyItemRemoved(positionStart);
			} else {
				notifyItemRangeRemoved(positionStart, itemCount);
			}

			// Rebinds every row after the removal point so that rows whose position changed are
			// filled again.
			notifyItemRangeChanged(positionStart, listDatasCount - positionStart);
		}
	}

	/**
	 * 数据变更时调用，清除对应位置的属性缓存
	 */
	public void notifyItemsChanged(JSONArray datasArray) {
		// Each entry gives a cell index and a sectionIndex. It becomes an adapter position through
		// getPositionBySection, or by adding the header offset when sectionIndex is 0 or less.
		// Entries that are not objects or lack a key are skipped.
		for (int i = 0; i < datasArray.length(); i++) {
			JSONObject json;
			try {
				json = datasArray.getJSONObject(i);
				int position = json.getInt("index");
				int sectionIndex = json.getInt("sectionIndex");
				if (sectionIndex > 0) {
					position = getPositionBySection(sectionIndex, position);
				} else {
					if (list.getHeader() != null) {
						position += 1;
					}
				}
				domArttrsMap.remove(position);
			} catch (JSONException e) {

			}
		}
		notifyDataSetChanged();
	}

	public void notifyItemsRemoved(JSONArray datasArray) {
		for (int i = 0; i < datasArray.length(); i++) {
			JSONObject json;
			try {
				json = datasArray.getJSONObject(i);
				int position = json.getInt("index");
				int sectionIndex = json.getInt("sectionIndex");
				if (sectionIndex > 0) {
					position = getPositionBySection(sectionIndex, position);
				} else {
					if (list.getHeader() != null) {
						position += 1;
					}
				}
				// Each entry lowers the row count by one, but cached entries after it are not
				// shifted.
				listDatasCount--;
				domArttrsMap.remove(position);
			} catch (JSONException e) {

			}
		}
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		FHListItemViewHolder viewHolder = null;
		if ((holder instanceof FHCellViewHolder)) {
			FHCellViewHolder cellViewHolder = (FHCellViewHolder) holder;
			viewHolder = cellViewHolder;
			int section = 0;
			int postion2 = 0;
			// relPosition removes the header offset for the section arrays. In the unsectioned
			// path, pos removes the same offset later, so the script always receives a cell or
			// in-section index.
			int relPosition = position;
			if (list.getHeader() != null) {
				relPosition -= 1;
			}
			if (sectionCount > 0) {
				section = sectionForPosition[relPosition];
				postion2 = positionWithinSection[relPosition];
			} else {
				postion2 = position;
			}
			// Rows of a hidden section stay bound but collapse to zero size.
			if (!isSectionShow(section)) {
				cellViewHolder.setVisibility(false);
			} else {
				cellViewHolder.setVisibility(true);
				if (cellViewHolder.domObject != null) {
					FHUICell uiCell = ((FHUICell) cellViewHolder.domObject.view);

					int pos = postion2;
					if (sectionCount <= 0) {
						if (list.getHeader() != null) {
							pos -= 1;
						}
					}
					float cellWidth = 0; // w px
					float cellHeight = 0; // h px
					cellViewHolder.position = position;
					// On a cache hit, the saved attributes and height are reused and the JS engine
					// is not called for the cell.
					if (domArttrsMap.get(position) != null) {
						cellViewHolder.domObject.copyAttrs(domArttrsMap.get(position));

						cellWidth = list.domObject.getCssNode().getLayoutWidth();
						cellHeight = domArttrsMap.get(position).size.getHeight();
					} else {
						cellViewHolder.v8Object = cellViewHolder.domObject.pageInstance.jsEngine
								.newUIComponent(cellViewHolder.domObject);
						list.getCellView(cellViewHolder.v8Object, pos, section);
						cellWidth = list.domObject.getCssNode().getLayoutWidth();
						// The width is forced to the list's laid-out width before refreshSelf, so
						// the height read next reflects the final width.
						viewHolder.domObject.setStyle("width", cellWidth + "px");
						viewHolder.domObject.refreshSelf();
						cellHeight = cellViewHolder.domObject.getCssNode().getLayoutHeight();

						FHDomAttrs fhDomAttrs = cellViewHolder.domObject.cloneAttrs();
						fhDomAttrs.section = "" + section;
						// The cache is keyed by adapter position and tagged with the section, so
						// later binds and shifts can reuse it.
						domArttrsMap.put(new Integer(position), fhDomAttrs);
					}

					if (cellViewHolder.leftDomObject != null) {
						JavaScriptObject leftObject = cellViewHolder.leftDomObject.pageInstance.jsEngine
								.newUIComponent(cellViewHolder.leftDomObject);
						list.getLeftView(leftObject, pos, section);

						if (cellViewHolder.leftDomObject.view instanceof FHUILeft) {
							FHUILeft left = (FHUILeft) cellViewHolder.leftDomObject.view;
							left.setAdapter(FHAdapter.this);
							left.sysView.setTag(cellViewHolder);
						}
						// Side views take the cell's height, and the left view also gets the cell
						// width for its offset in the ScrollLayout.
						cellViewHolder.leftDomObject.setStyle("height", cellHeight + "px");
						cellViewHolder.leftDomObject.refreshSelf();
						cellViewHolder.scrollLayout.setLeftView(cellViewHolder.leftDomObject.view.getSysView(),
								cellWidth);
					}

					if (cellViewHolder.rightDomObject != null) {
						JavaScriptObject rightObject = cellViewHolder.rightDomObject.pageInstance.jsEngine
								.newUIComponent(cellViewHolder.rightDomObject);
						list.getRightView(rightObject, pos, section);

						if (cellViewHolder.rightDomObject.view instanceof FHUIRight) {
							FHUIRight right = (FHUIRight) cellViewHolder.rightDomObject.view;
							right.setAdapter(FHAdapter.this);
							right.sysView.setTag(cellViewHolder);
						}
						cellViewHolder.rightDomObject.setStyle("height", cellHeight + "px");
						cellViewHolder.rightDomObject.refreshSelf();
						cellViewHolder.scrollLayout.setRightView(cellViewHolder.rightDomObject.view.getSysView());

					}
					// Tagging native views with the holder lets handlers on cells and side views
					// find the row they belong to.
					uiCell.sysView.setTag(cellViewHolder);
				}
			}

		} else {
			viewHolder = (FHListItemViewHolder) holder;
			if (viewHolder != null && viewHolder.domObject != null) {
				// Header and footer take the RecyclerView's current width, which is 0 before the
				// first layout.
				int cellWidth = list.sysView.getWidth();
				viewHolder.domObject.setStyle("width", cellWidth + "px");
				viewHolder.domObject.refreshSelf();
			}
		}

	}

	@Override
	public int getItemCount() {
		int count = listDatasCount;
		// Header and footer rows are added only when the count is 0, because setupIndices has
		// already counted them otherwise.
		if (count == 0) {
			if (list.getHeader() != null) {
				count += 1;
			}
			if (list.getFooter() != null) {
				count += 1;
			}
		}
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		if (list.getHeader() != null && position == 0) {
			return ListViewTypeHeader;
		}

		if (list.getFooter() != null && position == getItemCount() - 1) {
			return ListViewTypeFooter;
		}

		// With a header and sections of 2 and 3 cells, position 4 is cell 3, which maps to section
		// 1, index 1. That pair is the memo key.
		int section = 0;
		int postion2 = 0;
		if (list.getHeader() != null) {
			position -= 1;
		}
		if (sectionCount > 0) {
			section = sectionForPosition[position];
			postion2 = positionWithinSection[position];
		} else {
			postion2 = position;
		}

		// Cell types are memoized per (section, position in section) and cleared by
		// setupIndices(true) and by row inserts and removals.
		CellTypeKey cellTypeKey = new CellTypeKey(section, postion2);

		Integer cellType = listItemTypeMap.get(cellTypeKey);
		if (cellType != null) {
			return cellType.intValue();
		} else {
			cellType = list.getCellType(postion2, section);
			listItemTypeMap.put(cellTypeKey, new Integer(cellType));
			return cellType.intValue();
		}
	}

	public void addOnCellClickListener(FHCellClickListener onCellClickListener) {
		this.onCellClickListener = onCellClickListener;
	}

	public static interface FHCellClickListener {

		public void onCellClick(JavaScriptObject cellObject, int cellType);
	}

	class CellTypeKey {
		public int section;
		public int position;

		public CellTypeKey(int section, int position) {
			this.section = section;
			this.position = position;
		}

		@Override
		public int hashCode() {
			// Integer.hashCode is the int value, so the hash is section XOR position. Pairs such
			// as (1,2) and (2,1) collide, and equals tells them apart.
			int ret = (new Integer(section).hashCode()) ^ (new Integer(position).hashCode());

			return ret;
		}

		@Override
		public boolean equals(Object obj) {
			boolean result = false;
			if (obj != null && (obj instanceof CellTypeKey)) {
				CellTypeKey tmpObj = (CellTypeKey) obj;
				if (tmpObj.section == section && tmpObj.position == position) {
					result = true;
				}
			}

			return result;
		}
	}

	class SectionDataObserver extends RecyclerView.AdapterDataObserver {

		@Override
		public void onChanged() {
			super.onChanged();
		}

		@Override
		public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
			super.onItemRangeMoved(fromPosition, toPosition, itemCount);

		}

		@Override
		public void onItemRangeChanged(int positionStart, int itemCount) {
			super.onItemRangeChanged(positionStart, itemCount);
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			super.onItemRangeInserted(positionStart, itemCount);
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			super.onItemRangeRemoved(positionStart, itemCount);
		}

	}

	// 创建分组的相关信息
	void setupIndices(boolean clearCellType) {
		mListSectionDatas = new ArrayList<FHListSectionBean>();
		sectionCount = list.getSectionCount();
		numberWithinSection = new int[sectionCount];
		listDatasCount = countItems();
		if (listDatasCount == 0) {
			sectionCount = 0;
		}
		if (clearCellType) {
			listItemTypeMap.clear();
		}
		if (list.getHeader() != null) {
			listDatasCount += 1;
		}
		if (list.getFooter() != null) {
			listDatasCount += 1;
		}

		if (sectionCount < 1 || listDatasCount < 1) {
			// Nothing to do...
			return;
		}
		// We're going to do some processing
		if (sectionCount == 1) {
			String sectionId = list.getSectionId(0);
			// A single section with an empty or "null" id shows no section headers, so its
			// decoration is removed.
			if (StringUtils.isEmpty(sectionId) || sectionId.equalsIgnoreCase("null")) {
				sectionCount = 0;
				if (mDecoration != null) {
					list.getRefreshRecyclerView().removeItemDecoration(mDecoration);
				}
				return;
			}
		}
		sectionForPosition = new int[listDatasCount];
		positionWithinSection = new int[listDatasCount];
		if (mListSectionDatas != null) {
			mListSectionDatas.clear();
		}
		precomputeIndices();
		if (mDecoration != null) {
			list.getRefreshRecyclerView().removeItemDecoration(mDecoration);
		}
		setSectionStyle();
		mDecoration = new FHListSectionDecoration(list.domObject.pageInstance.activity, mListSectionDatas, fhListSectionStyle);
		mDecoration.list = list;
		list.getRefreshRecyclerView().addItemDecoration(mDecoration);
	}

	private void setSectionStyle() {
		fhListSectionStyle = new FHListSectionStyle();
		fhListSectionStyle.setSection_background_color(
				list.domObject.getStyles().getColor("section-background-color", Color.parseColor("#f0f0f0")));
		fhListSectionStyle.setSection_font_weight(list.domObject.getStyles().getCssValue("section-font-weight"));
		fhListSectionStyle
				.setSection_color(list.domObject.getStyles().getColor("section-color", Color.parseColor("#000000")));
		// Font size is read in dip with a default of 16, then converted to pixels for the
		// activity's screen.
		fhListSectionStyle.setSection_font_size(FHScreenUtil.dip2px(
				list.domObject.getStyles().getFloatValue("section-font-size", 16),
				list.domObject.pageInstance.activity));
		fhListSectionStyle.setSection_font_margin(list.domObject.getStyles().getCssValue("section-font-margin"));
	}

	// 计算列表的总数
	private int countItems() {
		int count = 0;
		for (int index = 0; index < sectionCount; index++) {
			int number = list.getCount(index);
			numberWithinSection[index] = number;
			count += number;
		}
		return count;
	}

	/**
	 * Adds the header offset and the cells of every earlier section: with a header and sections of
	 * 2 and 3 cells, section 1, index 0 gives 1 + 2 + 0 = 3.
	 */
	public int getPositionBySection(int section, int postionSection) {
		int position = postionSection;
		if (list.getHeader() != null) {
			position += 1;
		}
		for (int i = 0; i < section; i++) {
			position = position + numberWithinSection[i];
		}
		return position;
	}

	// 初始化分组
	private void precomputeIndices() {
		int position = 0;
		if (list.getHeader() != null) {
			FHListSectionBean fhListSectionBean = new FHListSectionBean("head", "");
			mListSectionDatas.add(fhListSectionBean);
		}
		for (int section = 0; section < sectionCount; section++) {
			for (int sectionPosition = 0; sectionPosition < list.getCount(section); sectionPosition++) {
				setPrecomputedItem(position, section, sectionPosition);
				position++;
			}
		}
		if (list.getFooter() != null) {
			FHListSectionBean fhListSectionBean = new FHListSectionBean("foot", "");
			mListSectionDatas.add(fhListSectionBean);
		}
	}

	// 创建分组
	private void setPrecomputedItem(int itemPosition, int section, int sectionPosition) {
		sectionForPosition[itemPosition] = section;
		positionWithinSection[itemPosition] = sectionPosition;
		FHListSectionBean fhListSectionBean = null;
		fhListSectionBean = new FHListSectionBean();
		fhListSectionBean.setSection(String.valueOf(section));
		fhListSectionBean.setSectionText(list.getSectionText(section));
		mListSectionDatas.add(fhListSectionBean);
	}

	class FHListItemViewHolder extends RecyclerView.ViewHolder {
		FHDomObject domObject;

		public FHDomObject leftDomObject;
		public FHDomObject rightDomObject;

		public FHListItemViewHolder(FHDomObject domObject) {
			super(domObject.view.sysView);
			this.domObject = domObject;
		}

		public FHListItemViewHolder(FHDomObject domObject, View rootView) {
			super(rootView);
			this.domObject = domObject;
		}

	}

	class FHCellViewHolder extends FHListItemViewHolder {

		public JavaScriptObject v8Object;

		public ScrollLayout scrollLayout;
		public int position;

		public FHCellViewHolder(FHDomObject domObject, ScrollLayout rootView) {
			super(domObject, rootView);
			scrollLayout = rootView;
		}

		public void setVisibility(boolean visible) {
			// A row that is already visible keeps its layout params, so a normal bind does not
			// replace them.
			if (visible && itemView.getVisibility() == View.VISIBLE){
				return;
			}

			RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) itemView.getLayoutParams();
			if (param == null) {
				param = new RecyclerView.LayoutParams(0, 0);
			}
			if (visible) {
				param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				param.width = ViewGroup.LayoutParams.MATCH_PARENT;
				itemView.setVisibility(View.VISIBLE);
			} else {
				// Hidden rows take zero-sized params as well as GONE, so they occupy no space in
				// the list.
				itemView.setVisibility(View.GONE);
				param.height = 0;
				param.width = 0;
			}
			itemView.setLayoutParams(param);
		}

	}

	class FHHeaderViewHolder extends FHListItemViewHolder {

		public FHHeaderViewHolder(FHDomObject domObject) {
			super(domObject);
		}
	}

	class FHFooterViewHolder extends FHListItemViewHolder {

		public FHFooterViewHolder(FHDomObject domObject) {
			super(domObject);
		}
	}

	/**
	 * Only the first bean of the section decides the result; a section with no bean counts as
	 * shown.
	 */
	public boolean isSectionShow(int section) {
		boolean isShowResult = true;
		for (FHListSectionBean sectionBean : mListSectionDatas) {
			if (sectionBean.getSection().equals("" + section)) {
				if (!sectionBean.isShow) {
					isShowResult = false;
				}
				break;
			}
		}
		return isShowResult;

	}

	/**
	 * Shows the section by marking its first hidden bean as shown and refreshing the bean. The
	 * whole list is rebound only if some bean changed.
	 */
	public void showSection(int section) {
		boolean refresh = false;
		for (FHListSectionBean sectionBean : mListSectionDatas) {
			if (sectionBean.getSection().equals("" + section) && !sectionBean.isShow) {
				sectionBean.isShow = true;
				refresh = true;
				sectionBean.refresh(list);
				break;
			}
		}
		if (refresh)
			notifyDataSetChanged();
	}

	/**
	 * Hides the section by marking its first shown bean as hidden; a full rebind follows only when
	 * a bean changed state.
	 */
	public void hideSection(int section) {
		boolean refresh = false;
		for (FHListSectionBean sectionBean : mListSectionDatas) {
			if (sectionBean.getSection().equals("" + section) && sectionBean.isShow) {
				sectionBean.isShow = false;
				refresh = true;
				sectionBean.refresh(list);
				break;
			}
		}
		if (refresh)
			notifyDataSetChanged();
	}

}
