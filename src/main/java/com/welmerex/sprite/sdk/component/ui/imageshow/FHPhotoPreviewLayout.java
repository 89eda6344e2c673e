/*
 * Shows a swipeable, full-screen gallery of images. The three-argument constructor inflates the
 * fh_imageshow layout. initView then resolves every image source to a path, stores the paths in an
 * FHAdapterDataManager and attaches a SamplePagerAdapter to the ViewPager, opening at the 1-based
 * info.index. Each page loads its image with Glide under the cache mode in info.cache, shows a
 * progress bar while it loads and, on failure, shows a fallback image that retries the load when
 * clicked. Page selection, taps and long presses are reported to the owning
 * FHUIImgspreviewComponent as "pageSelected", "click" and "longTouch" events carrying the index
 * and original source, so setFhuiImgspreviewComponent must be called before the user interacts.
 */
package com.welmerex.sprite.sdk.component.ui.imageshow;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.welmerex.sprite.sdk.R;
import com.welmerex.sprite.sdk.component.ui.image.ImageManager;
import com.welmerex.sprite.sdk.utils.FHCssUtil;
import com.welmerex.sprite.sdk.utils.FHFileUtil;
import com.welmerex.sprite.sdk.utils.Log;
import com.welmerex.sprite.v8.ParamObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FHPhotoPreviewLayout extends FrameLayout{

	private ViewPager mViewPager;
	ArrayList<Integer> preloadList_ = new ArrayList<Integer>();
	public SamplePagerAdapter previewAdapter;
	/**
	 * 0-based index of the previously selected page, -1 until initView sets it; onPageSelected
	 * compares against it to tell the swipe direction.
	 */
	private int lastSelectIndex = -1;
	/**
	 * When true, onPageSelected leaves currentPage_ unchanged; it is reset to false at the end of
	 * every selection.
	 */
	boolean ispressFirstOrLast = false;
	boolean isPopSelectPage = false;
	boolean isOntouch = false;
	boolean isLandscape = false;
	public FHImgPreviewInfo info;
	public List<FHImgInfo> SourceDateList;
	private float mScale = 1;
	/**
	 * Last state reported by onPageScrollStateChanged; the value 1 tested in onPageScrolled is
	 * ViewPager.SCROLL_STATE_DRAGGING.
	 */
	private int currentPageScrollStatus;
	public String fileName_;
	public String defaultSrc;
	public String url_;
	/**
	 * 1-based page number, kept within 1..totalPage_ by onPageSelected; the list is indexed with
	 * currentPage_ - 1.
	 */
	public int currentPage_;
	public int totalPage_;
	private int oldPage;
	private String mAppID = "";
	private RelativeLayout exmobi_preview_rl;
	private HashMap<Integer,Object> mObjs = new LinkedHashMap<Integer,Object>();
	private enum State { IDLE, GOING_LEFT, GOING_RIGHT,GOING_LAST }
	private State mState;
	private View mLeft;
	private View mRight;
	int lastX = 0;
	int lastY = 0;
	static boolean isDissmissOpretoer=false;
	FHAdapterDataManager fhAdapterDataManager;

	public static HashMap<String, Integer> g_colorMap=new HashMap<String,Integer>();
	public static Context context_ = null;

	/**
	 * Field initializers run after super(context), so getContext() already returns the
	 * constructor's context here.
	 */
	Animation butomanimation = AnimationUtils.loadAnimation(getContext(), R.anim.fh_fadein_alpha);
	Animation butomanimationout = AnimationUtils.loadAnimation(getContext(), R.anim.fh_fadeout_alpha);
	Animation topanimation = AnimationUtils.loadAnimation(getContext(), R.anim.fh_fadein_alpha);
	Animation topanimationout = AnimationUtils.loadAnimation(getContext(), R.anim.fh_fadeout_alpha);
	
	public List<FHImgInfo> getSourceDateList() {
		return SourceDateList;
	}

	public FHImgPreviewInfo getInfo() {
		return info;
	}

	public FHPhotoPreviewLayout(Context context) {
		super(context);
	}

	public FHPhotoPreviewLayout(Context context, AttributeSet attrs,
			String appid) {
		super(context, attrs);
		mAppID = appid;
		// context_ is static and holds the context of the last layout created; Glide loads use
		// each layout's own context.
		context_ = context;
		isMoveUp = false;
		LayoutInflater inflater = LayoutInflater.from(context);
		RelativeLayout viewp = (RelativeLayout) inflater.inflate(
				R.layout.fh_imageshow, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		this.addView(viewp, params);
	}

	public FHPhotoPreviewLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public FHUIImgspreviewComponent fhuiImgspreviewComponent = null;

	public void setFhuiImgspreviewComponent(
			FHUIImgspreviewComponent fhUIImgspreviewComponent) {
		this.fhuiImgspreviewComponent = fhUIImgspreviewComponent;
	}

	/**
	 * 处理文件地址url
	 * 
	 * @param filePath
	 * @return
	 */
	public String getFilePath(String filePath) {
		// A null path returns "" without calling FHFileUtil.
		String url = "";
		if (filePath == null)
			return url;
		url = FHFileUtil.getFilePath(filePath, mAppID, getContext());
		return url;
	}

	/**
	 * 初始化imageShow组件
	 * 
	 * @param info
	 *            FHImgPreviewInfo类型实例，图片浏览器参数
	 * @param list
	 *            List<FHImgInfo>类型实例，图片信息集合
	 */
	public void initView(final FHImgPreviewInfo info,List<FHImgInfo> list) {
		// Precondition: list must be non-empty and info.index must lie between 1 and list.size(),
		// because SourceDateList.get(currentPage_ - 1) is read below; e.g. index 1 opens pager
		// item 0.
		this.info = info;
		this.SourceDateList = list;
		fhAdapterDataManager = new FHAdapterDataManager();
		// Sources are added in list order, so adapter position i matches SourceDateList index i; a
		// null src is stored as "".
		for(int i = 0;i <SourceDateList.size();i++){
			String path = getFilePath(SourceDateList.get(i).src);
			fhAdapterDataManager.addPreviewInfo(path);
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		currentPage_ = info.index;
		totalPage_ = SourceDateList.size();
		exmobi_preview_rl = (RelativeLayout) findViewById(R.id.exmobi_preview_rl);
		mViewPager = (ViewPager) findViewById(R.id.exmobi_preview_viewpage);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		if (info.download.equals("0")) {

		}

		String title1 = SourceDateList.get(currentPage_ - 1).title;
		String content1 = SourceDateList.get(currentPage_ - 1).content;


		if (info.pageText.length() > 0 && !info.pageText.equals("Undefined")) {


		}

		if (info.type.equals("normal")) {
			
		}

		// The adapter's field initializer reads fhAdapterDataManager, so it must be built after
		// the manager is created above.
		previewAdapter = new SamplePagerAdapter();
		mViewPager.setAdapter(previewAdapter);
		// ViewPager items are 0-based while currentPage_ is 1-based.
		mViewPager.setCurrentItem(currentPage_ - 1);

		lastSelectIndex = currentPage_ - 1;

		if (totalPage_ <= 1) {

		}

		if (!info.statusbarBgColor.equals("Undefined") && FHCssUtil.parseColor(info.statusbarBgColor, Color.parseColor("#000000")) != Integer.MIN_VALUE) {

		

		}

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(final int selectIndex) {
				
				// The 0-based selection is stored in info.currentIndex, which the tap and
				// long-press handlers read to build their events.
				FHPhotoPreviewLayout.this.info.currentIndex = selectIndex;
				
				JSONObject jsonData = new JSONObject();
				
				try {
					jsonData.put("index", selectIndex);
					jsonData.put("src", SourceDateList.get(selectIndex).oriSrc);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				// Needs fhuiImgspreviewComponent to be set, since it is dereferenced without a
				// null check.
				fhuiImgspreviewComponent.fireEvent(
						"pageSelected", new ParamObject(jsonData));
				
				Log.d("PhotoPreviewLayout", "onPageSelected" + selectIndex);

				// Moves currentPage_ one step per selection whatever the jump size. For example,
				// with lastSelectIndex 2 and selectIndex 1 it decreases and is floored at 1. Any
				// other case, including an equal index, increases it, capped at totalPage_.
				if (!ispressFirstOrLast && !isPopSelectPage) {
					if (lastSelectIndex != -1 && lastSelectIndex > selectIndex) {
						currentPage_--;
						if (currentPage_ <= 1) {
							currentPage_ = 1;
						}

					} else {
						currentPage_++;
						if (currentPage_ >= totalPage_)
							currentPage_ = totalPage_;
					}

				}

				// Saved after the step so the next selection compares against this one.
				lastSelectIndex = selectIndex;

				String title = SourceDateList.get(currentPage_ - 1).title;
				String content = SourceDateList.get(currentPage_ - 1).content;
				if (title.length() <= 0 && content.length() <= 0) {

				}
				
				ispressFirstOrLast = false;				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
				Log.d("PhotoPreviewLayout", "onPageScrolled0");


				// Offsets smaller than 0.0001 in magnitude count as 0, so a page that has settled
				// sets mState to IDLE.
				if (isSmall(positionOffset)) {
					positionOffset = 0;
				}

				if (positionOffset == 0) {
					mState = State.IDLE;
				}
				// execAction runs only when the pager rests exactly on the first or last page with
				// no pixel offset while the user is still dragging.
				if (position == 0) {
					if (positionOffsetPixels == 0 && currentPageScrollStatus == 1) {
						execAction();
					}
				} else if (position == totalPage_ - 1) {
					if (positionOffsetPixels == 0 && currentPageScrollStatus == 1) {						
						execAction();
					}
				} 

				String title = SourceDateList.get(currentPage_ - 1).title;
				String content = SourceDateList.get(currentPage_ - 1).content;

				if (info.type.equals("normal") && !isDissmissOpretoer) {

				}

				if (title.length() <= 0 && content.length() <= 0) {

				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {			
				currentPageScrollStatus = state;
			}
		});

		mViewPager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isOntouch = true;
				
				// Returning false only records the touch and lets the ViewPager process the event
				// as usual.
				return false;
			}
		});

	}

	public void dissmissOpretoer() {

		
	}

	/**
	 * 判断是否接近0
	 * 
	 * @param value
	 * @return
	 */
	private boolean isSmall(float value) {
		// For example, 0.00005 gives true and 0.001 gives false.
		float delta = 0.0001f;
		if (Math.abs(value) < delta) {
			return true;
		}
		return false;
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only portrait and landscape update isLandscape; any other orientation leaves it as it
		// was.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			isLandscape = false;
		}
		else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLandscape = true;
		}

		super.onConfigurationChanged(newConfig);
	}

	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode)
		{
		
		// Back is consumed and returns true after the data manager's observers and entries are
		// cleared and the adapter is notified; other keys go to the FrameLayout default.
		case KeyEvent.KEYCODE_BACK:
			previewAdapter.mPreviewManager.clearAllObserver();
			previewAdapter.mPreviewManager.clearPrefiewInfo();
			previewAdapter.notifyDataSetChanged();
			result = true;
			break;
		default:
			result = super.onKeyUp(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * -1 marks the stored original bounds as unset.
	 */
	public void clearStatus() {
		lastX = 0;
		lastY = 0;
		orileft = -1;
		oritop = -1;
		oriright = -1;
		oribottom = -1;
	}

	int screenWidth;
	int screenHeight;
	FrameLayout.LayoutParams lyp = null;
	int orileft = -1, oritop = -1, oriright = -1, oribottom = -1;
	boolean isMoveUp = false;

	/**
	 * Builds one page per resolved path. Its constructor registers an observer with the shared
	 * data manager, so changes there call notifyDataSetChanged, and getCount returns the size of
	 * the list taken from the manager.
	 */
	class SamplePagerAdapter extends PagerAdapter {
		/**
		 * Bound to whatever manager the outer layout holds when the adapter is constructed.
		 */
		FHAdapterDataManager mPreviewManager = fhAdapterDataManager;
		private  MyDataSetObserver mObserver = new MyDataSetObserver();
		private ArrayList<String> sDrawables;

		SamplePagerAdapter() {
			mPreviewManager.addObserver(mObserver);
			sDrawables = mPreviewManager.getPreviewInfo();
		}

		@Override
		public int getCount() {
			return sDrawables.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			LayoutInflater inflater = (LayoutInflater) container.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final String url = sDrawables.get(position);
			String str = "";
			// For a URL carrying the #imageload# marker, str takes the part after the first
			// marker; a marker at the very end leaves str empty.
			if(url.contains("#imageload#")){
				str=url.split("#imageload#", -1)[1];
			}
			final View v = inflater.inflate(
					R.layout.fh_imageshow_image_detail_fragment, container, false);
			final FHPhotoView photoView = (FHPhotoView) v.findViewById(R.id.exmobi_image);		
			final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.exmobi_loading);
			photoView.setScaleType(ImageView.ScaleType.CENTER);
			// The cache codes map as follows: "0" uses no cache, "2" uses disk and memory, and
			// anything else, including "1" or an unset value, uses memory only.
			final boolean memoryCache;
			final boolean diskCache;
			  if ("0".equalsIgnoreCase(info.cache)) {
	                //  无缓存
	                diskCache = false;
	                memoryCache = false;
	            } else if ("2".equalsIgnoreCase(info.cache)) {
	                //  磁盘缓存
	                diskCache = true;
	                memoryCache = true;
	            } else {
	                //  内存缓存
	                diskCache = false;
	                memoryCache = true;
	            }
			// Final copies used by the retry click listener so the retry uses the same cache
			// settings.
			final boolean useDiskCache=diskCache;
			final boolean useMemoryCache=memoryCache;
			// DiskCacheStrategy.ALL caches both source and transformed images; skipMemoryCache is
			// the inverse of the memory flag.
			Glide.with(FHPhotoPreviewLayout.this.getContext()).load(url).diskCacheStrategy(diskCache?DiskCacheStrategy.ALL:DiskCacheStrategy.NONE)
					.skipMemoryCache(!memoryCache).crossFade().into(new GlideDrawableImageViewTarget(photoView) {

				@Override
				public void onLoadCleared(Drawable placeholder) {
					super.onLoadCleared(placeholder);
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadStarted(Drawable placeholder) {
					super.onLoadStarted(placeholder);
					progressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadFailed(Exception e, Drawable errorDrawable) {
					super.onLoadFailed(e, errorDrawable);
					final Drawable tempDrawable=errorDrawable;
					view.setImageDrawable(errorDrawable);
					progressBar.setVisibility(View.GONE);
					// 加载失败后点击图片重新加载
					photoView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							progressBar.setVisibility(View.VISIBLE);
							photoView.setScaleType(ImageView.ScaleType.CENTER);
							// Zoom stays off until the retried load succeeds, when onResourceReady
							// switches to FIT_CENTER and enables it.
							photoView.setZoomable(false);
							Glide.with(FHPhotoPreviewLayout.this.getContext()).load(url).diskCacheStrategy(useDiskCache?DiskCacheStrategy.ALL:DiskCacheStrategy.NONE)
									.skipMemoryCache(!useMemoryCache).crossFade().into(new GlideDrawableImageViewTarget((ImageView) view) {
								@Override
								public void onLoadStarted(Drawable placeholder) {
									super.onLoadStarted(placeholder);
									progressBar.setVisibility(View.VISIBLE);
								}

								@Override
								public void onLoadFailed(Exception e, Drawable errorDrawable) {

									Drawable errDrawable = ImageManager.getInstance().getCustomImage(defaultSrc,
											"", context_);
									if (null != errDrawable) {

										photoView.setImageDrawable(errDrawable);

									} else {
										final int defaultId = R.mipmap.fh_base_big_img_clickload;
										photoView.setImageResource(defaultId);
									}
									progressBar.setVisibility(View.GONE);

								}


								@Override
								public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
									super.onResourceReady(resource, animation);
									progressBar.setVisibility(View.GONE);
									photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
									photoView.setZoomable(true);
								}


								@Override
								public void onLoadCleared(Drawable placeholder) {
									super.onLoadCleared(placeholder);
									progressBar.setVisibility(View.GONE);
								}

							});
						}
					});

					photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					photoView.setZoomable(false);
					// The fallback is a custom drawable from defaultSrc when ImageManager returns
					// one, otherwise the bundled click-to-load image.
					Drawable errDrawable = ImageManager.getInstance().getCustomImage(defaultSrc,
							"", context_);
					if (null != errDrawable) {

						photoView.setImageDrawable(errDrawable);

					} else {
						final int defaultId = R.mipmap.fh_base_big_img_clickload;
						photoView.setImageResource(defaultId);
					}
				}


				@Override
				public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
					super.onResourceReady(resource, animation);
					// A successful load switches to FIT_CENTER and turns zoom on; before that the
					// image is centred unscaled with the progress bar showing.
					photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					photoView.setZoomable(true);
					progressBar.setVisibility(View.GONE);
				}



			});
			photoView.setOnPhotoTapListener(new FHPhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					
						JSONObject jsonData = new JSONObject();
						try {
							// The index comes from info.currentIndex, the page last selected, not
							// from this page's position argument.
							int selectIndex = fhuiImgspreviewComponent.getFhPhotoPreviewLayout().getInfo().currentIndex;
							jsonData.put("index", selectIndex);
							jsonData.put("src", ((FHImgInfo) fhuiImgspreviewComponent.getSourceDateList().get(selectIndex)).oriSrc);							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						fhuiImgspreviewComponent.fireEvent(
								"click", new ParamObject(jsonData));
						dissmissOpretoer();
					
				}

				@Override
				public void onOtherTap(float x, float y) {
					dissmissOpretoer();
				}

				@Override
				public void onLongPress() {

					JSONObject jsonData = new JSONObject();
					try {
						int selectIndex = fhuiImgspreviewComponent.getFhPhotoPreviewLayout().getInfo().currentIndex;
						jsonData.put("index", selectIndex);
						jsonData.put("src", ((FHImgInfo) fhuiImgspreviewComponent.getSourceDateList().get(selectIndex)).oriSrc);

					} catch (JSONException e) {
						e.printStackTrace();
					}

					fhuiImgspreviewComponent.fireEvent(
							"longTouch", new ParamObject(jsonData));
				}
			});
			// The inflated view itself is returned as the page key, which isViewFromObject checks
			// by identity.
			container.addView(v, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			Object o = mObjs.get(position);
			mObjs.remove(o);
			// object is the view returned by instantiateItem for this position.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// The PagerAdapter default reports POSITION_UNCHANGED, so notifyDataSetChanged keeps
			// existing pages in place.
			return super.getItemPosition(object);
		}

		/**
		 * Forwards any change in the data manager to the adapter.
		 */
		private class MyDataSetObserver extends DataSetObserver {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
		}
	}


	private void execAction() {

	}

	
}
