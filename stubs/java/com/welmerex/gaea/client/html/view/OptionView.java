// Stand-in for the gaea engine's <option> of a select: its text and value.
package com.welmerex.gaea.client.html.view;

public class OptionView {

	public String text;
	public String value;

	public OptionView(String text, String value) {
		this.text = text;
		this.value = value;
	}
}
