/*
 * Lets the user pinch, double-tap and drag to zoom and pan a picture. It draws the picture through
 * a fixed base matrix (the fit) combined with a user matrix. Every gesture edits only mSuppMatrix.
 * After each edit, checkBounds pulls the picture back so it covers or is centred in the view, and
 * the combined matrix is pushed to the ImageView. update() rebuilds the base matrix and discards
 * the user's zoom, and it runs whenever the drawable, scale type, zoom switch or view size
 * changes. The parent is blocked from intercepting on touch down and unblocked when a drag reaches
 * a horizontal edge.
 */
package com.welmerex.sprite.sdk.component.ui.imageshow;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView.ScaleType;

/**
 * Zoom and pan of an FHPhotoView. The picture is drawn through a base matrix (the fit of the
 * chosen scale type) followed by the user's matrix (pinch, double tap, drag). A drag that hits
 * the picture's edge lets the parent (a ViewPager) take the touch. Taps are reported to an
 * OnPhotoTapListener.
 */
public class FHPhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

	public interface OnPhotoTapListener {
		/** a tap on the picture; x and y are fractions (0..1) of the picture's shown size */
		void onPhotoTap(View view, float x, float y);

		/** a tap beside the picture, in view pixels */
		void onOtherTap(float x, float y);

		void onLongPress();
	}

	private static final int ZOOM_DURATION = 200;

	private final FHPhotoView mImageView;
	/**
	 * Fit of the drawable to the view for mScaleType. Only updateBaseMatrix changes it.
	 */
	private final Matrix mBaseMatrix = new Matrix();
	/**
	 * The user's zoom and pan, applied after the base matrix. Its scale is what getScale reports.
	 */
	private final Matrix mSuppMatrix = new Matrix();
	/**
	 * Reused scratch matrix holding base followed by supp, rebuilt on each getDrawMatrix call.
	 */
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	private final float[] mValues = new float[9];
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;

	/**
	 * Zoom limits relative to the fitted picture: 1 is the base fit. Pinch clamps to min and max,
	 * and double tap steps through all three.
	 */
	private float mMinScale = 1f;
	private float mMidScale = 1.75f;
	private float mMaxScale = 3f;
	private boolean mZoomEnabled = true;
	private ScaleType mScaleType = ScaleType.FIT_CENTER;
	private OnPhotoTapListener mPhotoTapListener;

	/**
	 * Takes over the view's touch listener and watches its layout, so the view must not set
	 * another OnTouchListener.
	 */
	FHPhotoViewAttacher(FHPhotoView imageView) {
		mImageView = imageView;
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float factor = detector.getScaleFactor();
						if (Float.isNaN(factor) || Float.isInfinite(factor)) {
							return false;
						}
						float scale = getScale();
						// The pinch result is clamped to the limits. At scale 2 with factor 2 and
						// max 3 the target is 3, so the relative factor applied is 1.5.
						float target = Math.max(mMinScale, Math.min(mMaxScale, scale * factor));
						postScale(target / scale, detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
		mGestureDetector = new GestureDetector(imageView.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
						// Drags are ignored during a pinch so that the focus movement does not
						// also pan the picture.
						if (mScaleDetector.isInProgress()) {
							return false;
						}
						// dx and dy are the distance scrolled since the last event, in the
						// opposite direction to the finger, so they are negated.
						mSuppMatrix.postTranslate(-dx, -dy);
						boolean atEdge = checkBounds(dx, dy);
						mImageView.setImageMatrix(getDrawMatrix());
						ViewParent parent = mImageView.getParent();
						if (atEdge && parent != null) {
							// At a horizontal edge the parent may intercept again, so a pager can
							// take over and change page.
							parent.requestDisallowInterceptTouchEvent(false);
						}
						return true;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						if (mPhotoTapListener == null) {
							return false;
						}
						RectF rect = getDisplayRect();
						float x = e.getX();
						float y = e.getY();
						// The tap is reported as a fraction of the shown picture. With rect.left
						// 100, width 400 and a tap at x 300, the result is x = 0.5.
						if (rect != null && rect.contains(x, y)) {
							mPhotoTapListener.onPhotoTap(mImageView, (x - rect.left) / rect.width(),
									(y - rect.top) / rect.height());
						} else {
							mPhotoTapListener.onOtherTap(x, y);
						}
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// steps min -> mid -> max -> min
						float scale = getScale();
						float next;
						// With defaults 1, 1.75 and 3: scale 1 goes to 1.75, 1.75 goes to 3, and 3
						// goes back to 1. Scale is compared, so any value at or above max wraps to
						// min.
						if (scale < mMidScale) {
							next = mMidScale;
						} else if (scale < mMaxScale) {
							next = mMaxScale;
						} else {
							next = mMinScale;
						}
						setScale(next, e.getX(), e.getY(), true);
						return true;
					}

					@Override
					public void onLongPress(MotionEvent e) {
						if (mPhotoTapListener != null) {
							mPhotoTapListener.onLongPress();
						}
					}
				});
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	public void setMinScale(float minScale) {
		mMinScale = minScale;
	}

	public void setMidScale(float midScale) {
		mMidScale = midScale;
	}

	public void setMaxScale(float maxScale) {
		mMaxScale = maxScale;
	}

	public void setScaleType(ScaleType scaleType) {
		// MATRIX would leave nothing to fit with, so it is ignored and the current type stays.
		if (scaleType == null || scaleType == ScaleType.MATRIX) {
			return;
		}
		mScaleType = scaleType;
		// Changing the fit also drops the user's zoom, because update resets mSuppMatrix.
		update();
	}

	public void setZoomable(boolean zoomable) {
		mZoomEnabled = zoomable;
		update();
	}

	/** the user's zoom: 1 is the picture as the scale type fits it */
	public float getScale() {
		mSuppMatrix.getValues(mValues);
		// The scale is the length of the matrix's first column. This is correct for scale and
		// translation, and stays correct if rotation appears.
		return (float) Math.sqrt(mValues[Matrix.MSCALE_X] * mValues[Matrix.MSCALE_X]
				+ mValues[Matrix.MSKEW_Y] * mValues[Matrix.MSKEW_Y]);
	}

	public void setScale(float scale, float focalX, float focalY, boolean animate) {
		if (animate) {
			FHCompat.postOnAnimation(mImageView, new AnimatedZoom(getScale(), scale, focalX, focalY));
		} else {
			// Converts an absolute scale into a relative one. From scale 2 to target 1 the factor
			// is 0.5 around the focal point.
			postScale(scale / getScale(), focalX, focalY);
		}
	}

	/** re-fits the picture after a new drawable, scale type, size or zoom switch */
	public void update() {
		// The view draws through its image matrix while zoom is on. The user's matrix is cleared
		// and then centred by checkBounds before it is shown.
		if (mZoomEnabled) {
			mImageView.setViewScaleType(ScaleType.MATRIX);
			updateBaseMatrix();
			mSuppMatrix.reset();
			checkBounds(0, 0);
			mImageView.setImageMatrix(getDrawMatrix());
		} else {
			// With zoom off, ImageView's own scale type draws the picture, and the matrices are
			// not pushed to the view.
			mSuppMatrix.reset();
			mImageView.setViewScaleType(mScaleType);
		}
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
			int oldTop, int oldRight, int oldBottom) {
		// Only a change of width or height refits, so a pure move leaves the user's zoom alone.
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			update();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// without zoom the view handles its own touches (e.g. the retry click)
		if (!mZoomEnabled || mImageView.getDrawable() == null) {
			return false;
		}
		ViewParent parent = v.getParent();
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && parent != null) {
			// Blocks the parent from stealing the gesture from its start. onScroll lifts the block
			// at an edge.
			parent.requestDisallowInterceptTouchEvent(true);
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Every event is consumed while zoom is on, so the view's own click listeners never fire.
		return true;
	}

	private void postScale(float factor, float focalX, float focalY) {
		mSuppMatrix.postScale(factor, factor, focalX, focalY);
		checkBounds(0, 0);
		mImageView.setImageMatrix(getDrawMatrix());
	}

	private Matrix getDrawMatrix() {
		// Order matters: the fit is applied first and the user's zoom and pan in view coordinates
		// after it.
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	private RectF getDisplayRect() {
		Drawable d = mImageView.getDrawable();
		if (d == null) {
			return null;
		}
		// The picture's intrinsic bounds, mapped through the current matrices, give its rectangle
		// on screen.
		mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getDrawMatrix().mapRect(mDisplayRect);
		return mDisplayRect;
	}

	private int viewWidth() {
		return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
	}

	private int viewHeight() {
		return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
	}

	/**
	 * Keeps the picture on screen: a side smaller than the view is centred, a larger one may not
	 * leave a gap. Returns true when a drag by (dx, dy) was stopped by a horizontal edge.
	 */
	private boolean checkBounds(float dx, float dy) {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return false;
		}
		int vw = viewWidth();
		int vh = viewHeight();
		float moveX = 0;
		float moveY = 0;
		// A side that fits is centred. For example, view height 1000, picture height 600 and top
		// 100 give moveY = 200 - 100 = 100. A larger side is only pulled back far enough to close
		// a gap at the top or bottom.
		if (rect.height() <= vh) {
			moveY = (vh - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			moveY = -rect.top;
		} else if (rect.bottom < vh) {
			moveY = vh - rect.bottom;
		}
		if (rect.width() <= vw) {
			moveX = (vw - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			moveX = -rect.left;
		} else if (rect.right < vw) {
			moveX = vw - rect.right;
		}
		// The correction goes into the user matrix, so callers must push getDrawMatrix to the view
		// afterwards.
		mSuppMatrix.postTranslate(moveX, moveY);
		// Only a drag (dx not 0) whose horizontal position had to be corrected counts as hitting
		// an edge. Vertical corrections never release the parent.
		return dx != 0 && moveX != 0;
	}

	private void updateBaseMatrix() {
		mBaseMatrix.reset();
		Drawable d = mImageView.getDrawable();
		if (d == null) {
			return;
		}
		float vw = viewWidth();
		float vh = viewHeight();
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// Before layout, or for a drawable without an intrinsic size, the base matrix stays
		// identity.
		if (vw <= 0 || vh <= 0 || dw <= 0 || dh <= 0) {
			return;
		}
		// Example with view 1080x1920 and picture 540x540: sx = 2 and sy = 3.56. FIT_* uses 2,
		// CENTER_CROP uses 3.56, CENTER_INSIDE uses min(1, 2) = 1, and CENTER uses 1.
		float sx = vw / dw;
		float sy = vh / dh;
		float s;
		switch (mScaleType) {
		case CENTER:
			s = 1f;
			break;
		case CENTER_CROP:
			s = Math.max(sx, sy);
			break;
		case CENTER_INSIDE:
			s = Math.min(1f, Math.min(sx, sy));
			break;
		case FIT_XY:
			// FIT_XY stretches each axis separately and skips the centring below.
			mBaseMatrix.setScale(sx, sy);
			return;
		default:
			s = Math.min(sx, sy);
			break;
		}
		mBaseMatrix.postScale(s, s);
		// Centres the scaled picture. In the example with s = 2, tx = 0 and ty = (1920 - 1080) / 2
		// = 420.
		float tx = (vw - dw * s) / 2;
		float ty = (vh - dh * s) / 2;
		if (mScaleType == ScaleType.FIT_START) {
			tx = 0;
			ty = 0;
		} else if (mScaleType == ScaleType.FIT_END) {
			// FIT_END pushes the picture to the bottom-right, and FIT_START (just above) to the
			// top-left.
			tx = vw - dw * s;
			ty = vh - dh * s;
		}
		mBaseMatrix.postTranslate(tx, ty);
	}

	/** double-tap zoom, stepped once a frame */
	private class AnimatedZoom implements Runnable {
		private final float mFrom;
		private final float mTo;
		private final float mFocalX;
		private final float mFocalY;
		private final long mStart = SystemClock.uptimeMillis();

		AnimatedZoom(float from, float to, float focalX, float focalY) {
			mFrom = from;
			mTo = to;
			mFocalX = focalX;
			mFocalY = focalY;
		}

		@Override
		public void run() {
			// Linear progress from 0 to 1 over ZOOM_DURATION ms, capped at 1 so the last frame
			// lands exactly on mTo.
			float t = Math.min(1f, (SystemClock.uptimeMillis() - mStart) / (float) ZOOM_DURATION);
			// Each frame sets an absolute scale by dividing by the current one. From 1 to 3 at t
			// 0.5, the scale becomes 2 wherever earlier frames left it.
			postScale((mFrom + t * (mTo - mFrom)) / getScale(), mFocalX, mFocalY);
			if (t < 1f) {
				// Reposted for the next frame until the duration has passed.
				FHCompat.postOnAnimation(mImageView, this);
			}
		}
	}
}
