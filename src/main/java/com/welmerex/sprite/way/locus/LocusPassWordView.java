/*
 * A 3x3 pattern lock view. Touch events are hit-tested against nine circles laid out in
 * onSizeChanged, and each newly hit point is appended once to selected. onDraw draws lines between
 * the selected points and a live line to the finger. On release, finishPattern either reports a
 * pattern that is too short or passes the digit string to the completion listener. Static helpers
 * read the lock settings and store the md5 of a password in a private SharedPreferences file;
 * verifyPassword and markError are there for callers to use.
 */
package com.welmerex.sprite.way.locus;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welmerex.sprite.sdk.engine.FHPageInstance;
import com.welmerex.sprite.sdk.utils.FHCodeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码视图. 依次连过的点(0-8)组成密码串; 少于 MIN_POINTS 个点时报"太短".
 * 密码(md5)与样式等设置保存在 SharedPreferences 中.
 */
public class LocusPassWordView extends View {

	private static final String PREFS = "sprite_locus";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_STYLE = "style";
	private static final String KEY_PROMPT = "prompt";
	private static final String KEY_LOGO = "logo";
	private static final String KEY_CHECK_NUMBER = "checkNumber";
	private static final String KEY_FORGET_URL = "forgetUrl";
	/**
	 * The attempt count getCheckNumber returns when none has been stored.
	 */
	private static final int DEFAULT_CHECK_NUMBER = 5;
	/**
	 * Patterns with fewer distinct points than this are reported as too short and never reach
	 * onComplete.
	 */
	private static final int MIN_POINTS = 4;
	/** 错误状态显示多久后清除(毫秒) */
	private static final long ERROR_CLEAR_DELAY = 800;

	/** true: 解锁界面(校验), false: 设置界面 */
	public static boolean isDrawPattern = true;
	/**
	 * These static fields are shared by every instance in the process, not held per view.
	 */
	public static String prompt = "";
	public static String logoPath = "";

	public FHPageInstance page;

	public interface OnCompleteListener {
		void onComplete(String password);
	}

	public interface OnPatternShortListener {
		void OnPatternShort();
	}

	private OnCompleteListener onCompleteListener;
	private OnPatternShortListener onPatternShortListener;

	/**
	 * Circle centers, indexed 0-8 row by row, with x at [0] and y at [1]. They stay all zero until
	 * the first onSizeChanged.
	 */
	private final float[][] points = new float[9][2];
	private float radius;
	/**
	 * The order in which points were hit. The same list gives both the drawing order and the
	 * password digits.
	 */
	private final List<Integer> selected = new ArrayList<Integer>();
	private float touchX;
	private float touchY;
	/**
	 * True from ACTION_DOWN until ACTION_UP. It controls whether the live line to the finger is
	 * drawn.
	 */
	private boolean drawing;
	private boolean error;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Posted by markError to wipe the error pattern after ERROR_CLEAR_DELAY.
	 */
	private final Runnable clearRunnable = new Runnable() {
		@Override
		public void run() {
			clearPassword();
		}
	};

	public LocusPassWordView(Context context) {
		super(context);
	}

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LocusPassWordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** 样式 JSON (bgImage, tipColor, settingTitleBgColor ...), 未设置时为 "{}" */
	public static String getPatternStyle(Context context) {
		return prefs(context).getString(KEY_STYLE, "{}");
	}

	public static String getPatternPrompt(Context context) {
		return prefs(context).getString(KEY_PROMPT, "");
	}

	public static String getPatternLogo(Context context) {
		return prefs(context).getString(KEY_LOGO, "");
	}

	/** 允许画错的次数 */
	public static int getCheckNumber(Context context) {
		return prefs(context).getInt(KEY_CHECK_NUMBER, DEFAULT_CHECK_NUMBER);
	}

	/** 忘记密码时打开的页面, 未设置时为 "" (重新加载应用) */
	public static String getForgetUlr(Context context) {
		return prefs(context).getString(KEY_FORGET_URL, "");
	}

	public static void resetPassWord(Context context, String password) {
		// Stores the md5 of the password, not the text itself. commit writes to disk before
		// returning.
		prefs(context).edit().putString(KEY_PASSWORD, FHCodeUtil.md5(password)).commit();
	}

	public boolean verifyPassword(String password) {
		String saved = prefs(getContext()).getString(KEY_PASSWORD, null);
		// Compares md5 values. It returns false when no password has been saved yet, or when the
		// input is null.
		return saved != null && password != null && saved.equals(FHCodeUtil.md5(password));
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		this.onCompleteListener = listener;
	}

	public void setOnPatternShortListener(OnPatternShortListener listener) {
		this.onPatternShortListener = listener;
	}

	/** 把当前轨迹标为错误, 稍后清除 */
	public void markError() {
		error = true;
		invalidate();
		// Removing any pending clear first means repeated errors restart the 800 ms timer instead
		// of stacking.
		removeCallbacks(clearRunnable);
		postDelayed(clearRunnable, ERROR_CLEAR_DELAY);
	}

	public void clearPassword() {
		// Also cancels a pending error clear, so a new pattern is not wiped partway through.
		removeCallbacks(clearRunnable);
		selected.clear();
		error = false;
		drawing = false;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The grid is a centered square. For a 300x400 view: side 300, cell 100, left 0, top 50,
		// radius 25, and point 4 sits at (150, 200).
		float side = Math.min(w, h);
		float cell = side / 3f;
		float left = (w - side) / 2f;
		float top = (h - side) / 2f;
		radius = cell / 4f;
		for (int i = 0; i < 9; i++) {
			points[i][0] = left + cell * (i % 3) + cell / 2f;
			points[i][1] = top + cell * (i / 3) + cell / 2f;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Lines and selected circles use one color while error is set and another otherwise.
		int lineColor = error ? Color.parseColor("#e21e25") : Color.parseColor("#0a7fff");
		// Stroke width scales with the circle size: radius 25 gives a 5 px line.
		paint.setStrokeWidth(radius / 5f);
		paint.setColor(lineColor);
		paint.setStyle(Paint.Style.STROKE);
		for (int i = 1; i < selected.size(); i++) {
			float[] a = points[selected.get(i - 1)];
			float[] b = points[selected.get(i)];
			canvas.drawLine(a[0], a[1], b[0], b[1], paint);
		}
		// The live segment follows the finger only while a drag is in progress.
		if (drawing && !selected.isEmpty()) {
			float[] last = points[selected.get(selected.size() - 1)];
			canvas.drawLine(last[0], last[1], touchX, touchY, paint);
		}
		for (int i = 0; i < 9; i++) {
			boolean on = selected.contains(i);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(on ? lineColor : Color.GRAY);
			canvas.drawCircle(points[i][0], points[i][1], radius, paint);
			if (on) {
				paint.setStyle(Paint.Style.FILL);
				// Selected points also get a filled dot one third of the circle radius.
				canvas.drawCircle(points[i][0], points[i][1], radius / 3f, paint);
			}
		}
	}

	private int pointAt(float x, float y) {
		for (int i = 0; i < 9; i++) {
			float dx = x - points[i][0];
			float dy = y - points[i][1];
			// A hit needs the touch inside the circle, edge included. Skipped middle points are
			// not added, so going from 0 to 2 selects 1 only if a move event lands inside circle
			// 1.
			if (dx * dx + dy * dy <= radius * radius) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch first clears the previous pattern and any pending error clear.
			clearPassword();
			drawing = true;
			// A down outside every circle gives -1, which addPoint ignores, but drawing still
			// begins.
			addPoint(pointAt(touchX, touchY));
			break;
		case MotionEvent.ACTION_MOVE:
			if (drawing) {
				addPoint(pointAt(touchX, touchY));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (drawing) {
				drawing = false;
				finishPattern();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			clearPassword();
			break;
		}
		invalidate();
		// Returning true keeps the move and up events coming to this view.
		return true;
	}

	private void addPoint(int index) {
		// Points are distinct: revisiting one already selected adds nothing.
		if (index >= 0 && !selected.contains(index)) {
			selected.add(index);
		}
	}

	private void finishPattern() {
		// A touch that hit no point ends with no callback and no error.
		if (selected.isEmpty()) {
			return;
		}
		if (selected.size() < MIN_POINTS) {
			markError();
			if (onPatternShortListener != null) {
				onPatternShortListener.OnPatternShort();
			}
			return;
		}
		StringBuilder password = new StringBuilder();
		// Each index is one digit, so selected [0, 4, 8, 5] gives "0485" with no separators.
		for (Integer index : selected) {
			password.append(index);
		}
		if (onCompleteListener != null) {
			onCompleteListener.onComplete(password.toString());
		}
	}
}
