/*
 * Wraps an Android TextView as a styled text node whose size is computed by the Yoga layout
 * engine. The constructor makes this object the node's measure function and sets default size,
 * color and gravity. measure reapplies attributes and styles, measures the TextView and adds the
 * CSS padding to the result. cssChanged first offers each property to the parent, then maps it
 * onto the TextView or its paint, requesting re-layout for size-affecting changes made after
 * initialization. updateFrame puts the CSS padding on the view, while measure clears it to zero
 * first, so the padding is added only once to the measured size.
 */
package com.welmerex.sprite.sdk.component.ui.text;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.facebook.yoga.YogaConstants;
import com.facebook.yoga.YogaMeasureMode;
import com.facebook.yoga.YogaMeasureOutput;
import com.facebook.yoga.YogaNodeAPI;
import com.welmerex.sprite.sdk.common.FHTextDecoration;
import com.welmerex.sprite.sdk.common.FHTextOverflow;
import com.welmerex.sprite.sdk.component.ui.FHUIView;
import com.welmerex.sprite.sdk.css.FHCssTable;
import com.welmerex.sprite.sdk.dom.FHDomObject;
import com.welmerex.sprite.sdk.utils.FHScreenUtil;

public class FHUIText extends FHUIView {
	
	/**
	 * Set to true only when the selectable attribute's value is "true", ignoring case; no path
	 * here sets it back to false.
	 */
	public boolean selectable=false;
	
	public TextView textView=null;
	
	/**
	 * Shared by every FHUIText: the last typeface loaded and the font-family it came from, so the
	 * cache holds one font at a time.
	 */
	private static Typeface mIconfont = null;

	private static String mIconfontName = null;

	public FHUIText(FHDomObject domObject) {
		super(domObject);
		
		// Makes Yoga call measure() on this object whenever the node's size is needed.
		this.domObject.getCssNode().setMeasureFunction(this);
		textView = new TextView(this.domObject.pageInstance.activity);
		
		textView.setAllCaps(false);
		// The default is 16dp converted to pixels, the same fallback the font-size branch of
		// cssChanged uses.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, FHScreenUtil.dip2px(16, domObject.pageInstance.activity));
		textView.setTextColor(Color.BLACK);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		// Without the extra font padding the measured height fits the text lines more tightly.
		textView.setIncludeFontPadding(false);																																																		
		sysView = textView;
	}
	
	@Override
	public boolean isOnClickEvent(){
		return true;
	}
	
	@Override
	public long measure(YogaNodeAPI node, float width, YogaMeasureMode widthMode, float height, YogaMeasureMode heightMode) {
		
		domObject.needDirty=true;

		// Attributes and styles are reapplied before measuring so the TextView's size, lines and
		// font reflect the current DOM state.
		updateAttribute();
		updateStyle();
		
		// An unbounded width falls back to the page layout width, and an unbounded height to 100
		// px.
		if(YogaConstants.isUndefined(width))
		{
			width=domObject.pageInstance.layoutSize.width;
		}

		if(YogaConstants.isUndefined(height))
		{
			height=100;
		}

		// Padding is cleared here because the CSS padding is added to the result below; padding
		// left over from updateFrame would otherwise be counted twice.
		textView.setPadding(0, 0, 0, 0);
		textView.setMaxWidth((int) width);
		// The raw pixel values are passed as measure specs; with their top mode bits clear they
		// read as UNSPECIFIED, so the width cap comes from setMaxWidth above.
		textView.measure((int)width,(int)height);

		// EXACTLY takes the size Yoga offered, and the other modes take the text's own size.
		// Example: AT_MOST 300 with text measuring 120 gives w = 120, and with 8 px left and right
		// padding the reported width is 136.
		float w = (widthMode == YogaMeasureMode.UNDEFINED || widthMode == YogaMeasureMode.AT_MOST ?
				textView.getMeasuredWidth() : width);

		float h =  (heightMode == YogaMeasureMode.UNDEFINED || heightMode == YogaMeasureMode.AT_MOST ?
				textView.getMeasuredHeight() : height);
		
		// Padding values are truncated to whole pixels before being added.
		int pl = (int) domObject.getStyles().getPaddingLeft(0);
		int pt = (int) domObject.getStyles().getPaddingTop(0);
		int pr = (int) domObject.getStyles().getPaddingRight(0);
		int pb = (int) domObject.getStyles().getPaddingBottom(0);
		
		return YogaMeasureOutput.make(w + pl + pr, h + pt+pb);
	}
	
	@Override
	public void textChanged(boolean isInit){
		super.textChanged(isInit);
		
		String text=domObject.getText();
		
		if(textView!=null){

			textView.setText(text);
			// Only changes after initialization mark the node for re-layout.
			if(!isInit){
				domObject.needDirty=true;
			}
		}		
	}
	
	@Override
	public void attributeChanged(String attrName, String attrValue,boolean isInit) {
		super.attributeChanged(attrName, attrValue,isInit);
		
		if (("selectable".equals(attrName)) && attrValue.equalsIgnoreCase("true")) {
			selectable=true;
		}
	}
	
	@Override
	public boolean cssChanged(String styleName, String styleValue, boolean isInit) {
		
		boolean isHandle=super.cssChanged(styleName, styleValue, isInit);
		
		// Properties the parent already handled stop here.
		if(isHandle){
			return true;
		}
		FHCssTable styles = domObject.getStyles();
		// Loads fonts/<font-family>.ttf from the app assets. Unlike the other branches, this one
		// falls through to return false.
		if(("font-family".equals(styleName))) {
			String font_family = styles.getCssValue("font-family");
			// The typeface is static and reused while the font-family stays the same; a different
			// font-family loads its own font.
			if(mIconfont==null || !TextUtils.equals(font_family, mIconfontName)) {
				mIconfont=Typeface.createFromAsset(domObject.pageInstance.activity.getAssets(), "fonts/" + font_family + ".ttf");
				mIconfontName=font_family;
			}
			textView.setTypeface(mIconfont);
			
		}else if ("color".equals(styleName)) {
			int fontColor = styles.getColor("color", Color.BLACK);
			textView.setTextColor(fontColor);

			return true;
		} else if ("font-size".equals(styleName)) {
			
			float defaultFontSize=FHScreenUtil.dip2px(16, domObject.pageInstance.activity);
			
			float fontSize = styles.getLength("font-size", defaultFontSize);
			
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			
			if(!isInit){
				// Size-affecting changes call preferenceChanged only after initial setup.
				preferenceChanged();
			}
			
			return true;

		}  else if ("line-space".equals(styleName)) {
			
			float lineSpace = styles.getLength("line-space", 0);
			
			textView.setLineSpacing(lineSpace, 1);

			if(!isInit){
				preferenceChanged();
			}
			return true;

		} else if ("singleline".equals(styleName)) {
			boolean singleLine = styles.getBoolValue("singleline", false);
			textView.setSingleLine(singleLine);
			
			// maxlines is applied again because setSingleLine changes the line limit; a value of
			// zero or less leaves the limit as setSingleLine left it.
			int maxLines = domObject.getStyles().getIntValue("maxlines", -1);
			if(maxLines > 0){
				textView.setMaxLines(maxLines);
			}

			if(!isInit){
				preferenceChanged();
			}

			return true;

		}  else if ("maxlines".equals(styleName)) {
			
			// A missing or non-positive maxlines leaves the current limit unchanged, and this
			// branch requests no re-layout.
			int maxLines = styles.getIntValue("maxlines", -1);
			if(maxLines > 0){
				textView.setMaxLines(maxLines);
			}
			
			return true;

		}  else if ("font-weight".equals(styleName)) {
			
			TextPaint textPaint=textView.getPaint();
			
			boolean isBold=styles.getFontWeight();
			
			// Weight is reduced to a bold flag and drawn as synthetic bold, so the typeface stays
			// the same.
			textPaint.setFakeBoldText(isBold);
			
			return true;

		} else if ("font-style".equals(styleName)) {
			TextPaint textPaint=textView.getPaint();
			
			boolean isItalic=styles.getFontStyle();
			
			if(isItalic){
				// Italic is synthesized by skewing the glyphs, and any other font-style resets the
				// skew to zero.
				textPaint.setTextSkewX(-0.5f);
			}else {
				textPaint.setTextSkewX(0.0f);
			}

			return true;

		}  else if ("text-decoration".equals(styleName)) {
			
			TextPaint textPaint=textView.getPaint();
			FHTextDecoration textDecoration=styles.getTextDecoration();
			
			// Both flags are cleared first so a new decoration replaces the old one instead of
			// adding to it.
			textPaint.setUnderlineText(false);
			textPaint.setStrikeThruText(false);
			
			switch (textDecoration) {
			case underline:
				textPaint.setUnderlineText(true);		
				break;
			case lineThrough:
				textPaint.setStrikeThruText(true);
				break;
			default:
				break;
			}
			
			return true;

		} else if ("text-align".equals(styleName)) {
			int align = styles.getTextAlign();
			textView.setGravity(align);
			
			return true;

		}  else if ("text-overflow".equals(styleName)) {
			FHTextOverflow textOverflow = styles.getTextOverflow();
			
			// Only ellipsis changes the view; any other value leaves the previous truncation
			// setting in place.
			switch (textOverflow) {
			case ellipsis:
				textView.setEllipsize(TextUtils.TruncateAt.END);
				break;
			default:
				break;
			}
			
			return true;
		}
		
		return false;
	}
	
	/** 获取text
	 * @return TextView real text
	 */
	public String getText(){
		// Reads the text currently shown by the TextView rather than the DOM object's text.
		return textView.getText().toString();
	}


	@Override
	public void updateFrame() {
		super.updateFrame();
		
		if(sysView != null){
			// The CSS padding is applied to the view after layout; measure accounts for the same
			// values itself.
			int paddingLeft = (int) domObject.getStyles().getPaddingLeft(0);
			int paddingTop = (int) domObject.getStyles().getPaddingTop(0);
			int paddingRight = (int) domObject.getStyles().getPaddingRight(0);
			int paddingBottom = (int) domObject.getStyles().getPaddingBottom(0);
			sysView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		}
	}
	
	public void resetBackgroundColor() {
        // Reapplies the styled background color, falling back to transparent when none is set.
        int bgColor = domObject.getStyles().getBackgroundColor(Color.TRANSPARENT);
		setBackgroundColor(bgColor);
	}
}
