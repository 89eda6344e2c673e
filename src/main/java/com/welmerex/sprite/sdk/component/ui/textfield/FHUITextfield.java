/*
 * Wraps an Android EditText as an input node, turning attributes into input type, IME action,
 * hint, length filter and enabled state, and CSS properties into text appearance. Three listeners
 * report back to the DOM. The text watcher keeps the value attribute in step and fires textChanged
 * and delete. The focus listener fires focus and blur and redraws the border when a focus color is
 * in use. The editor-action listener fires return with the key type. onKey and the watcher share
 * mLastDelKeyTriggerTime, so an edit that empties the field and a DEL press on the empty field
 * within 500 ms fire delete only once. updateBorder draws either a plain background color or a
 * BorderDrawable with per-side widths and colors.
 */
package com.welmerex.sprite.sdk.component.ui.textfield;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.welmerex.sprite.sdk.common.FHBorderStyle;
import com.welmerex.sprite.sdk.common.border.BorderDrawable;
import com.welmerex.sprite.sdk.component.ui.FHUIView;
import com.welmerex.sprite.sdk.css.FHCssTable;
import com.welmerex.sprite.sdk.dom.FHDomObject;
import com.welmerex.sprite.sdk.utils.FHJsonUtil;
import com.welmerex.sprite.sdk.utils.FHScreenUtil;
import com.welmerex.sprite.v8.ParamObject;

import org.json.JSONObject;

public class FHUITextfield extends FHUIView implements View.OnKeyListener {
	
	/**
	 * Time in milliseconds of the last delete reported for an empty field, whether from the
	 * watcher or from onKey.
	 */
	private long mLastDelKeyTriggerTime = 0;
	
	/**
	 * Field initializers run after the superclass constructor, so this relies on domObject already
	 * being assigned there.
	 */
	public EditText edittext = new EditText(
			this.domObject.pageInstance.activity);
	
	private TextWatcher watcher = new TextWatcher() {
		// Holds the text from just before each change, captured in beforeTextChanged.
		String mOldText="";
		
		@Override
		public void afterTextChanged(Editable s) {
			if (!s.toString().equals(mOldText)) {
				// Any shrink fires delete: "abc" to "ab" fires it, and "a" to "" also records the
				// time so that onKey does not fire again straight away.
				if (s.toString().length() < mOldText.length()) {
					if(s.toString().length()==0){
						mLastDelKeyTriggerTime = System.currentTimeMillis();
					}
					domObject.fire("delete");
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			mOldText = s.toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// The attribute is read before it is overwritten, so textChanged fires only when the
			// new text differs from the stored value; text set from a matching value attribute
			// fires no event.
			String value=(String) domObject.getAttributes().get("value");
			
			if (isInited) {
				domObject.getAttributes().put("value", s.toString());
			}

			if((domObject!=null)
					&& (domObject.component!=null)
					&& ((value==null) || (!value.equals(s.toString())))){
				domObject.component.fireEvent("textChanged", new ParamObject(s.toString()));
			}
		}
	};
	
	/**
	 * Computed by updateBorder and read by the focus listener to decide whether focus changes need
	 * a border redraw.
	 */
	private boolean setBorderFocusColor;
	
	private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (setBorderFocusColor)
				updateBorder();
			
			if (domObject!=null) {
				if (hasFocus)
					domObject.fire("focus");
				else
					domObject.fire("blur");
			}
		}
	};
	
	/**
	 * Set once any returnKeyType attribute maps to an IME action; after that, other action ids
	 * fire no return event.
	 */
	boolean hasSetReturnKeyType;
	TextView.OnEditorActionListener returnKeyListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if ((domObject != null) && (domObject.component != null)) {
				JSONObject jsonData = FHJsonUtil.string2JsonObject("");
				String keyType = "default";
				// Action ids other than go, search, next and send report "default", unless a
				// return key type was set. Returning false lets the EditText's default action
				// handling continue.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					keyType = "go";
				} else if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					keyType = "search";
				} else if (actionId == EditorInfo.IME_ACTION_NEXT) {
					keyType = "next";
				} else if (actionId == EditorInfo.IME_ACTION_SEND) {
					keyType = "send";
				}else if (hasSetReturnKeyType){
					return false;
				}

				FHJsonUtil.putString(jsonData, "returnKeyType", keyType);

				domObject.component.fireEvent("return", new ParamObject(keyType));

			}
			return false;
		}
	};

	public FHUITextfield(FHDomObject domObject) {
		super(domObject);

		edittext.setSingleLine();

		sysView = edittext;

		edittext.setClickable(true);

		// Same grey as the fallback for the prompt-color style.
		edittext.setHintTextColor(Color.parseColor("#aaaaaa"));

		edittext.setTextSize(TypedValue.COMPLEX_UNIT_PX, FHScreenUtil.dip2px(16, this.domObject.pageInstance.activity));
		
		edittext.addTextChangedListener(watcher);
		
		edittext.setOnFocusChangeListener(onFocusChangeListener);

		edittext.setOnEditorActionListener(returnKeyListener);
		
		edittext.setGravity(Gravity.CENTER_VERTICAL);

		// This object receives raw key events for detecting DEL on an empty field in onKey.
		edittext.setOnKeyListener(this);
	}
	
	@Override
	public boolean isOnClickEvent(){
		return false;
	}
	@Override
	public boolean isOnTouchEvent(){
		return false;
	}
	
	@Override
	public void attributeChanged(String attrName, String attrValue,
			boolean isInit) {
		super.attributeChanged(attrName, attrValue, isInit);

		if ("type".equals(attrName)) {

			// Only "password" changes the transformation; other values do not undo an earlier
			// password setting.
			if (attrValue.equals("password")) {
				edittext.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
			}

		} else if ("prompt".equals(attrName)) {
			
			edittext.setHint(attrValue);
			
		} else if ("value".equals(attrName)) {
			
			// Identical text is skipped so the cursor stays put and the watcher does not run.
			if (!edittext.getText().toString().equals(attrValue)) {
				edittext.setText(attrValue);
				// The length check covers text shortened by a maxLength filter. Example: with
				// maxLength 5, the value "abcdefg" shows "abcde", which is shorter than 7, so the
				// selection is left alone rather than set past the end.
				if(attrValue != null && edittext.getText().length() >= attrValue.length())
					edittext.setSelection(attrValue.length());
			}
			
		} else if ("maxLength".equals(attrName)) {

			// Replaces every existing input filter with a single length limit; a non-numeric value
			// makes parseInt throw NumberFormatException.
			edittext.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					Integer.parseInt(attrValue)) });

		} else if ("disabled".equals(attrName)) {
			// disabled and readonly both drive setEnabled, so whichever attribute is applied last
			// wins.
			edittext.setEnabled(!Boolean.parseBoolean(attrValue));
		}else if ("readonly".equals(attrName)) {

			edittext.setEnabled(!Boolean.parseBoolean(attrValue));

		} else if ("returnKeyType".equals(attrName)) {

			// Resets the input type to plain text, discarding any keyboardType or autoCorrect
			// flags applied earlier, so the order in which attributes arrive matters.
			edittext.setInputType(InputType.TYPE_CLASS_TEXT);

			if (attrValue.equals("go")) {
				hasSetReturnKeyType=true;
				edittext.setImeOptions(EditorInfo.IME_ACTION_GO);
			} else if (attrValue.equals("search")) {
				hasSetReturnKeyType=true;
				edittext.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			} else if (attrValue.equals("next")) {
				hasSetReturnKeyType=true;
				edittext.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			} else if (attrValue.equals("send")) {
				hasSetReturnKeyType=true;
				edittext.setImeOptions(EditorInfo.IME_ACTION_SEND);
			}

		} else if ("keyboardType".equals(attrName)) {
			
			if (attrValue.equals("phone")) {
				edittext.setInputType(InputType.TYPE_CLASS_PHONE);
			} else if (attrValue.equals("email")) {
				edittext.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			} else if (attrValue.equals("url")) {
				edittext.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_URI);
			} else if (attrValue.equals("number")) {
				edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
			} else if (attrValue.equals("decimal")) {
				edittext.setInputType(InputType.TYPE_CLASS_NUMBER
						| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			}

		} else if ("autoCorrect".equals(attrName)) {
			if ("true".equals(attrValue)) {
				// The flag is ORed onto the current type, so it survives only if keyboardType,
				// returnKeyType and capitalize were applied before it.
				edittext.setInputType(edittext.getInputType()
						| InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
			}
		} else if ("capitalize".equals(attrName)) {
			// Like returnKeyType, this resets the input type before adding a capitalization flag.
			edittext.setInputType(InputType.TYPE_CLASS_TEXT);
			if ("words".equals(attrValue)) {
				edittext.setInputType(edittext.getInputType() | 0x00002000);
			} else if ("sentences".equals(attrValue)) {
				edittext.setInputType(edittext.getInputType() | 0x00004000);
			} else if ("characters".equals(attrValue)) {
				edittext.setInputType(edittext.getInputType() | 0x00001000);
			}
		}
	}

	@Override
	public boolean cssChanged(String styleName, String styleValue,
			boolean isInit) {
		// The parent's result is ignored, and this method reports every property as handled.
		super.cssChanged(styleName, styleValue, isInit);

		FHCssTable styles = domObject.getStyles();

		if ("font-size".equals(styleName)) {

			float defaultFontSize = FHScreenUtil.dip2px(16, domObject.pageInstance.activity);

			float fontSize = styles.getLength("font-size", defaultFontSize);

			edittext.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

		} else if ("line-space".equals(styleName)) {

			float lineSpace = styles.getLength("line-space", 0);

			edittext.setLineSpacing(lineSpace, 1);
		} else if ("font-weight".equals(styleName)) {

			TextPaint textPaint = edittext.getPaint();

			boolean isBold = styles.getFontWeight();

			textPaint.setFakeBoldText(isBold);

		} else if ("font-style".equals(styleName)) {
			TextPaint textPaint = edittext.getPaint();

			boolean isItalic = styles.getFontStyle();

			if (isItalic) {
				textPaint.setTextSkewX(-0.5f);
			} else {
				textPaint.setTextSkewX(0.0f);
			}
		} else if ("prompt-color".equals(styleName)) {
			int color = domObject.getStyles().getColor(
					"prompt-color", Color.parseColor("#aaaaaa"));
			edittext.setHintTextColor(color);

		} else if ("color".equals(styleName)) {

			int color = domObject.getStyles().getColor("color",
					Color.BLACK);
			edittext.setTextColor(color);

		} else if ("text-align".equals(styleName)) {
			int align = styles.getTextAlign();
			edittext.setGravity(align);

		} else if ("text-vertical-align".equals(styleName)) {

			int align = styles.getTextValign();
			// setGravity replaces the whole gravity, so whichever of text-align and
			// text-vertical-align is applied last decides the result, unless the returned value
			// combines both.
			edittext.setGravity(align);

		}

		return true;
	}
	
	@Override
	public boolean updateBorder() {
		boolean handled=false;
		FHCssTable styles=domObject.getStyles();
		
		float borderRadiusTopLeft=styles.getBorderTopLeftRadius();
		float borderRadiusTopRight=styles.getBorderTopRightRadius();
		float borderRadiusBottomLeft=styles.getBorderBottomLeftRadius();
		float borderRadiusBottomRight=styles.getBorderBottomRightRadius();

		float borderWidthTop=styles.getBorderTopWidth();
		float borderWidthRight=styles.getBorderRightWidth();
		float borderWidthBottom=styles.getBorderBottomWidth();
		float borderWidthLeft=styles.getBorderLeftWidth();

		int borderColorTop=styles.getBorderTopColor(Color.TRANSPARENT);
		int borderColorRight=styles.getBorderRightColor(Color.TRANSPARENT);
		int borderColorBottom=styles.getBorderBottomColor(Color.TRANSPARENT);
		int borderColorLeft=styles.getBorderLeftColor(Color.TRANSPARENT);
		
		// The focused color falls back to transparent when none is set.
		int borderColorFocused = styles.getBorderColorFocused(Color.TRANSPARENT);
		
		// A focus color is used only when one is set and it differs from at least one side color;
		// with focus, all four sides take it.
		setBorderFocusColor = styles.getCssValue("border-color-focus") != null
				&& (borderColorTop != borderColorFocused || borderColorRight != borderColorFocused
				|| borderColorBottom != borderColorFocused || borderColorLeft != borderColorFocused);
		// Example: sides grey and border-color-focus blue give grey borders while unfocused and
		// blue on all four sides while the field has focus.
		if (setBorderFocusColor && edittext.hasFocus()) {
			borderColorTop = borderColorFocused;
			borderColorRight = borderColorFocused;
			borderColorBottom = borderColorFocused;
			borderColorLeft = borderColorFocused;
		}

		FHBorderStyle borderStyle=styles.getBorderStyle();

		// Widths and radii all at or below 0.01 count as no border: only the background color is
		// set, and the method reports not handled.
		if((borderRadiusTopLeft<=0.01)
				&&(borderRadiusTopRight<=0.01)
				&&(borderRadiusBottomLeft<=0.01)
				&&(borderRadiusBottomRight<=0.01)
				&&(borderWidthTop<=0.01)
				&&(borderWidthRight<=0.01)
				&&(borderWidthBottom<=0.01)
				&&(borderWidthLeft<=0.01)){
			int bgColor = styles.getBackgroundColor(Color.TRANSPARENT);
			sysView.setBackgroundColor(bgColor);
		}else{
			handled=true;
			
			Drawable drawable=sysView.getBackground();
			
			BorderDrawable borderDrawable=null;
			// An existing BorderDrawable is reused, so repeated updates change it in place rather
			// than replacing the background.
			if ((drawable != null) && (drawable instanceof BorderDrawable)) {
				borderDrawable = (BorderDrawable) drawable;
			}else{
				borderDrawable=new BorderDrawable();
				
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
					sysView.setBackground(borderDrawable);
				}
			}
			
			// side indices: 0 left, 1 top, 2 right, 3 bottom
			borderDrawable.setBorderWidth(1, borderWidthTop);
			borderDrawable.setBorderWidth(2, borderWidthRight);
			borderDrawable.setBorderWidth(3, borderWidthBottom);
			borderDrawable.setBorderWidth(0, borderWidthLeft);
			
			borderDrawable.setBorderColor(1, borderColorTop);
			borderDrawable.setBorderColor(2, borderColorRight);
			borderDrawable.setBorderColor(3, borderColorBottom);
			borderDrawable.setBorderColor(0, borderColorLeft);
			
			// corner indices: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left
			borderDrawable.setBorderRadius(0, borderRadiusTopLeft);
			borderDrawable.setBorderRadius(1, borderRadiusTopRight);
			borderDrawable.setBorderRadius(2, borderRadiusBottomRight);
			borderDrawable.setBorderRadius(3, borderRadiusBottomLeft);
			
			borderDrawable.setBorderStyle(8, borderStyle.toString() );	
		}
		
		return handled;
	}
	
	@Override
	public void updateFrame() {
		super.updateFrame();
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		int length = edittext.getText().toString().length();

		// Only DEL on an already empty field is handled here; deletes that change the text are
		// reported by the watcher.
		if ((keyCode == KeyEvent.KEYCODE_DEL) && (length == 0))  {

			long now = System.currentTimeMillis();

			// onKey receives both key-down and key-up, so the 500 ms window also keeps one press
			// from firing delete twice.
			if (now - mLastDelKeyTriggerTime > 500) {

				mLastDelKeyTriggerTime = now;

				domObject.fire("delete");
			}
		}

		// Returning false leaves the key to the EditText's normal handling.
		return false;
	}
}
