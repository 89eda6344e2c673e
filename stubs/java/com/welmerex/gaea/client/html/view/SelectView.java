// Stand-in for the gaea engine's <select> view: its options, selection and flags, kept as set;
// nothing is drawn and no list pops up.
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.model.ViewContext;

import java.util.ArrayList;

import org.mozilla.javascript.Function;

public class SelectView extends ControlView {

	public boolean readonly;
	public String title;
	public Function onchange;
	private final ArrayList<OptionView> options = new ArrayList<OptionView>();
	private int selectedIndex = -1;

	public SelectView(ViewContext context) {
		super(context);
		title = context.attributes.getString(382, "");
	}

	/** Inserts at pos, or appends when pos is -1 or past the end; the first option is selected. */
	public void addOption(OptionView option, int pos) {
		if (pos < 0 || pos > options.size())
			options.add(option);
		else {
			options.add(pos, option);
			if (selectedIndex >= pos)
				selectedIndex++;
		}
		if (selectedIndex < 0)
			selectedIndex = 0;
	}

	public void removeAt(int pos) {
		if (pos < 0 || pos >= options.size())
			return;
		options.remove(pos);
		if (selectedIndex > pos || selectedIndex >= options.size())
			selectedIndex--;
	}

	public void removeAll() {
		options.clear();
		selectedIndex = -1;
	}

	public ArrayList getOptions() {
		return options;
	}

	public int getLength() {
		return options.size();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int index) {
		if (index >= -1 && index < options.size())
			selectedIndex = index;
	}

	/** Value of the selected option, "" when none is. */
	public String getValue() {
		return selectedIndex < 0 ? "" : options.get(selectedIndex).value;
	}

	/** Selects the first option with that value; an unknown value changes nothing. */
	public void setValue(String value) {
		for (int i = 0; i < options.size(); i++) {
			if (options.get(i).value != null && options.get(i).value.equals(value)) {
				selectedIndex = i;
				return;
			}
		}
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}
}
