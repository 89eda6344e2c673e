/*
 * Callbacks DragGridView makes on its adapter. They reorder items as a lifted cell passes others,
 * mark the lifted slot as hidden, and move the single delete icon, whose current position is read
 * back through getmShowPosition.
 */
package com.welmerex.mobileark.ui.widget.drag;

import com.welmerex.mobileark.net.obj.AppDataInfo;

/**
 * What DragGridView asks of its adapter while cells are dragged, shown for deletion or removed.
 */
public interface DragGridBaseAdapter {

	/** Moves the item at oldPosition to newPosition, shifting the items between. */
	void reorderItems(int oldPosition, int newPosition);

	/** The cell at hidePosition is drawn empty (the dragged cell's slot); -1 for none. */
	void setHideItem(int hidePosition);

	/** Shows the delete icon on one cell (-1 for none). */
	void setShowItemDelIcon(int showPosition, boolean isNeedNotify);

	void setShowItemDelIcon(int showPosition, boolean isNeedNotify, boolean animaNeed);

	int getmShowPosition();

	void setDelItem(AppDataInfo delDS);
}
