/*
 * Draws a pull-to-refresh strip for a scrolling page: an arrow icon or a loading animation, a
 * status line and, in two-line layout, a line with the last update time. The public state field
 * chooses what is shown; layoutContent turns it into text, icon and the iconRect, textRect and
 * updateRect geometry on every draw, and draw paints nothing while state is State_None.
 * startRefresh arms a timeout on the shared Timer. finishRefresh cancels that timeout, stops the
 * animation thread, records lastUpdateTime, puts state back to State_None and resets the parent
 * ScrollView2's scrollY. While scrolling is true, each draw sends a message to stepHandler, which
 * moves the strip one step and repaints, so draw and the handler drive each other until the
 * handler clears scrolling.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.render.DrawParams;
import com.welmerex.gaea.client.graphics.Bounds;
import com.welmerex.gaea.client.graphics.Font;
import com.welmerex.gaea.client.graphics.Graphics;
import com.welmerex.gaea.client.graphics.ResManager;
import com.welmerex.gaea.client.html.HtmlEngine;
import com.welmerex.gaea.client.html.dom.HtmlAttrs;
import com.welmerex.gaea.client.html.dom.ViewContext;
import com.welmerex.gaea.client.html.view.anim.GifImage;
import com.welmerex.gaea.client.util.AndroidUtil;
import com.welmerex.gaea.client.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class DragRefreshView extends BaseView
{
    // 更新方式
    // "normal"(默认):刷新后显示最后更新时间
    // "interval":按距上一次更新的时间间隔显示
    private String updateMode;

    // 更新文本
    public String updateText;

    // 箭头以及刷新指示信息
    public String arrowIconKey;
    /**
     * The icon drawn outside the refresh state; layoutContent picks it from the configured key or
     * falls back to the built-in arrows, and sets it to null while refreshing.
     */
    private Drawable currentIcon;
    /**
     * Built-in arrow drawables, loaded only the first time a fallback needs them, reused after
     * that and dropped in recycle.
     */
    private Drawable upIcon;
    private Drawable downIcon;

    // 下拉状态的箭头图标
    public String pullIconKey;

    // 释放状态的箭头图标
    public String releaseIconKey;
    
    // 背景图
    private String bgImageKey;

    /**
     * Animation frame painted into iconRect once a refresh thread exists; skipped when null or
     * already recycled.
     */
    Bitmap cachedBitmap;
    
    public String loadingImageKey;

    /**
     * Starts as an empty string so drawString never gets null; layoutContent replaces it in the
     * drag, release and refresh states.
     */
    public String statusText = "";

    // 下拉文字
    public String pullText;

    // 释放文字
    public String releaseText;

    // 正在刷新
    public String loadingText;

    // 刷新按钮上的提示文字
    public String tipKey;

    // 刷新按钮的位置
    // "top":为顶部下拉刷新
    // "bottom":为底部上拉刷新
    public String position;

    /**
     * 加载完成的标志
     */
    public boolean stopped;

    /**
     * 下拉更新的超时时间
     */
    public int refreshTimeoutMs = 10000;

    /**
     * 布局模式
     * 
     * <p>
     * "twoline"为两行模式: 图标右侧显示状态文本和更新文本;其他值为一行模式: 图标右侧只显示状态文本
     * </p>
     */
    public String layoutMode;

    /**
     * Height of the strip; initAttrs may raise it but never lowers it, layoutContent centres the
     * text lines vertically within it, and RefreshHandler divides it into steps.
     */
    public int dragHeight = AndroidUtil.dip2px(68);

    /**
     * Grows by one step per RefreshHandler message and goes back to 0 on the last step.
     */
    public int scrollOffset = 0;

    /**
     * State_None makes draw return at once, so the strip is hidden.
     */
    public RefreshState state = RefreshState.State_None;

    final int iconSize = AndroidUtil.dip2px(48);
    final int padding = AndroidUtil.dip2px(12);

    // 显示刷新图标的位置
    Bounds iconRect = new Bounds();

    // 标题字号
    public int textHeight;
    // 字体颜色
    public int textColor;
    // 标题字体
    public Font titleFont;

    // 子标题字号
    public int subTextHeight;
    // 子标题字体
    public Font subTitleFont;

    /**
     * Recomputed on every draw; only the two-line layout writes updateRect, and draw paints the
     * update line only when its width is positive.
     */
    Bounds textRect = new Bounds();
    Bounds updateRect = new Bounds();

    // 刷新图标的gif对象
    GifImage loadingGif = null;

    // 刷新线程
    RefreshThread refreshThread = null;

    /**
     * True from startRefresh until finishRefresh; while set, further startRefresh calls keep the
     * timeout that is already running.
     */
    public boolean refreshing = false;

    // 计时器
    final Timer timer = new Timer();

    // 标题文字颜色
    public int titleColor;

    /**
     * The pending timeout; it is cancelled before a new one is scheduled and again in
     * finishRefresh and recycle.
     */
    TimerTask refreshTask;
    
    /**
     * Stays -1 until the first finishRefresh; startRefresh uses -1 to seed updateText, and
     * interval mode shows nothing new until a time is recorded.
     */
    long lastUpdateTime = -1;
    
    public ScrollView2 pageView = null;

    /**
     * Target of sendStepMessage; each message is handled by DragRefreshUiHandler on this handler's
     * thread.
     */
    private final Handler uiHandler = new DragRefreshUiHandler(this);
    
    /**
     * Counts RefreshHandler messages; the message received when it equals maxSteps - 1 ends the
     * step animation.
     */
    int stepCount = 0;
    final int maxSteps = 5;
    public boolean scrolling = false;
    Handler stepHandler;
    /**
     * finishRefresh stores the parent ScrollView2's content height here.
     */
    public int savedOffset = 0;
    
    public DragRefreshView(ViewContext context)
    {
        super(context);
        
        // Built with the no-argument Handler constructor, so its messages run on the looper of the
        // thread that constructs the view.
        stepHandler = new RefreshHandler(this);
        
        // Reads only attributes; style-based fonts and colours come later from initLayout, which
        // attachTo and the first draw both call.
        initAttrs();
    }
    
    private void initAttrs()
    {
        // Every value below has a default, so a missing attribute leaves a usable value instead of
        // null.
        HtmlAttrs attrs = this.getAttributes();

        // 获取显示开关
        displayEnabled = attrs.getBoolean(222, false);
        
        domId = attrs.getString(228, "");
        
        // 箭头
        arrowIconKey = attrs.getString(528, "");
        
        // 提示
        tipKey = attrs.getString(749, "");

        // 刷新位置
        this.position = attrs.getString(204,
                "top");

        // 显示方式
        this.layoutMode = attrs.getString(663,
                "twoline");

        // 更新模式
        updateMode = attrs.getString(762,
                "normal");

        // Placeholder update text; in normal mode the first draw replaces it with the formatted
        // time.
        this.updateText = ResManager.getString("exmobi_dragrefreshview_update", AppContext.getCurrentContext());

        // Any position other than "top" is treated as the bottom, pull-up variant.
        if (position.equals("top"))
        {
            this.pullText = attrs.getString(743,
            		ResManager.getString("exmobi_dragrefreshview_dropdownupdate", AppContext.getCurrentContext()));
        }
        else
        {
            this.pullText = attrs.getString(743,
            		ResManager.getString("exmobi_dragrefreshview_dropupupdate", AppContext.getCurrentContext()));
        }

        // 释放文本提示
        this.releaseText = attrs.getString(744,
        		ResManager.getString("exmobi_dragrefreshview_releaseupdate", AppContext.getCurrentContext()));

        // 刷新文本提示
        this.loadingText = attrs.getString(745,
        		ResManager.getString("exmobi_dragrefreshview_loading", AppContext.getCurrentContext()));

        // 刷新超时时间
        refreshTimeoutMs = attrs.getInt(750, 10000);

        // 箭头图标
        pullIconKey = attrs.getString(746, "");
        // Icon keys are resolved to URLs once here; an empty key yields no drawable, and
        // layoutContent then uses the built-in arrows.
        pullIconKey = resolveUrl(pullIconKey);
        
        this.releaseIconKey = attrs.getString(747, "");
        this.releaseIconKey = resolveUrl(this.releaseIconKey);
        
        // 加载图gif
        this.loadingImageKey = attrs.getString(748, "");
        this.loadingImageKey = resolveUrl(this.loadingImageKey);
        
        // 刷新区域高度不小于文本所需的高度
        int minHeight = Font.getHeight(this.textHeight + this.subTextHeight)
                + padding;
        // Keeps dragHeight tall enough for both text lines plus one padding; a larger default is
        // left as it is.
        if (minHeight > this.dragHeight)
            this.dragHeight = minHeight;
    }

    /**
     * Reads colours, font sizes and the background from the style; the default sizes 20 and 16 are
     * scaled by ResManager and then by the view's font scale.
     */
    private void initLayout()
    {
        // 标题文字颜色
        this.titleColor = style.getColor(Color.parseColor("#c2c2c2"),false);       
        
        // 取字号
        this.textHeight = style.getFontSize(
        		ResManager.getInstance().scaleFontSize(20), getFontScale());

        // 标题字体
        titleFont = ResManager.fonts.getFont(
                8, this.textHeight);
         
        // 字体颜色
        this.textColor = style.getTextColor(Color.parseColor("#c2c2c2"),false);

        // 取字号
        this.subTextHeight = style.getSubFontSize(
        		ResManager.getInstance().scaleFontSize(16), getFontScale());

        // 子标题的字体
        subTitleFont = ResManager.fonts.getFont(8,
                this.subTextHeight);

        this.bgImageKey = style.getBackgroundImage("");
        this.bgImageKey = resolveUrl(this.bgImageKey);

        // With the transparent default, draw skips the background fill, because draw only fills
        // when bgColor is not 0.
        this.bgColor = style.getBackgroundColor(Color.TRANSPARENT,
        				true);
    }

    /**
     * Two steps: pick statusText and currentIcon for the state, then lay out icon and text in
     * viewRect. In State_None neither text nor icon is changed.
     */
    private void layoutContent()
    {
        ImageCache imageCache = ImageCache.getInstance();

        if (this.state == RefreshState.State_Drag)
        {
            this.statusText = this.pullText;

            this.currentIcon = imageCache.getDrawable(this.pullIconKey,
                    HtmlEngine.current());

            // Fallback arrows follow the pull direction: at the top, dragging shows the down arrow
            // and release shows the up arrow; at the bottom they are swapped.
            if (null == this.currentIcon)
            {
                if (position.equals("top"))
                {
                    if (null == downIcon)
                    {
                        downIcon = AppContext.context.getResources().getDrawable(AndroidUtil.getResId(AppContext.context, "R.drawable.exmobi_down"));
                    }

                    this.currentIcon = downIcon;
                }
                else
                {
                    if (null == this.upIcon)
                    {
                        this.upIcon = AppContext.context.getResources().getDrawable(AndroidUtil.getResId(AppContext.context, "R.drawable.exmobi_up"));
                    }
                    this.currentIcon = this.upIcon;
                }
            }
        }
        else if (this.state == RefreshState.State_Release)
        {
            this.statusText = this.releaseText;
            this.currentIcon = imageCache.getDrawable(
                    this.releaseIconKey, HtmlEngine.current());

            if (null == this.currentIcon)
            {
                if (position.equals("top"))
                {
                    if (null == this.upIcon)
                    {
                        this.upIcon = AppContext.context.getResources().getDrawable(AndroidUtil.getResId(AppContext.context, "R.drawable.exmobi_up"));
                    }
                    this.currentIcon = this.upIcon;
                }
                else
                {
                    if (null == downIcon)
                    {
                        downIcon = AppContext.context.getResources().getDrawable(AndroidUtil.getResId(AppContext.context, "R.drawable.exmobi_down"));
                    }
                    this.currentIcon = downIcon;
                }
            }
        }
        else if (this.state == RefreshState.State_Refresh)
        {
            this.statusText = this.loadingText;
            // No static icon while refreshing; draw paints the animation frame instead.
            this.currentIcon = null;
        }

        // 计算布局
        int iconEnd = this.iconSize + padding;
        Graphics canvas = AppContext.getGraphics();
        // Width left for text after side padding and the icon. Example: width 720, iconSize 144,
        // padding 36 gives iconEnd 180 and 720 - 72 - 180 = 468.
        int maxRemainWidth = viewRect.width - padding * 2
                - iconEnd;

        if (this.layoutMode.equals("twoline"))
        {
            int firstLineW = canvas.stringWidth(this.titleFont,
                    this.statusText);
            int secondLineW = canvas.stringWidth(this.subTitleFont,
                    this.updateText);

            if (maxRemainWidth > firstLineW && maxRemainWidth > secondLineW)
            {
                // 可以实现居中
                int contentW = firstLineW >= secondLineW ? firstLineW
                        + iconEnd : secondLineW + iconEnd;
                this.iconRect.width = this.iconRect.height = this.iconSize;
                this.iconRect.x = viewRect.x
                        + (viewRect.width - contentW) / 2;
                // The icon sits one padding below the top, while the text block is centred within
                // dragHeight, so icon and text are aligned independently.
                this.iconRect.y = viewRect.y + padding;

                this.textRect.width = firstLineW;
                this.textRect.height = Font.getHeight(this.textHeight);

                updateRect.width = secondLineW;
                updateRect.height = Font.getHeight(this.subTextHeight);

                // Centres both lines and the one-padding gap between them within dragHeight.
                this.textRect.y = viewRect.y
                        + (this.dragHeight - this.textRect.height
                                - updateRect.height - padding) / 2;

                updateRect.y = this.textRect.y + padding + this.textRect.height;

                // The shorter line is offset by half the width difference, so it is centred under
                // or over the longer line.
                if (firstLineW > secondLineW)
                {
                    this.textRect.x = this.iconRect.x + this.iconRect.width
                            + padding;
                    updateRect.x = this.iconRect.x + this.iconRect.width + padding
                            + (firstLineW - secondLineW) / 2;
                }
                else
                {
                    updateRect.x = this.iconRect.x + this.iconRect.width + padding;
                    this.textRect.x = this.iconRect.x + this.iconRect.width + padding
                            + (secondLineW - firstLineW) / 2;
                }
            }
            else
            {
                // 不能实现居中
                int contentW = maxRemainWidth + iconEnd;
                this.iconRect.width = this.iconRect.height = this.iconSize;
                this.iconRect.x = viewRect.x
                        + (viewRect.width - contentW) / 2;
                this.iconRect.y = viewRect.y + padding;

                this.textRect.width = Math.min(firstLineW, maxRemainWidth);
                this.textRect.height = Font.getHeight(this.textHeight);

                updateRect.width = Math.min(secondLineW, maxRemainWidth);
                updateRect.height = Font.getHeight(this.subTextHeight);

                this.textRect.y = viewRect.y
                        + (this.dragHeight - this.textRect.height
                                - updateRect.height - padding) / 2;

                updateRect.y = this.textRect.y + padding + this.textRect.height;

                if (firstLineW > secondLineW)
                {
                    this.textRect.x = this.iconRect.x + this.iconRect.width
                            + padding;
                    updateRect.x = this.iconRect.x + this.iconRect.width + padding
                            + (maxRemainWidth - Math.min(secondLineW,
                                    maxRemainWidth)) / 2;
                }
                else
                {
                    updateRect.x = this.iconRect.x + this.iconRect.width + padding;
                    this.textRect.x = this.iconRect.x + this.iconRect.width + padding
                            + (maxRemainWidth - Math.min(firstLineW,
                                    maxRemainWidth)) / 2;
                }

            }
        }
        else
        {
            // One-line mode centres only the status text vertically and leaves updateRect as it
            // was.
            int firstLineW = canvas.stringWidth(this.titleFont,
                    this.statusText);
            int contentW = Math.min(maxRemainWidth, firstLineW) + iconEnd;
            this.iconRect.width = this.iconRect.height = this.iconSize;
            this.iconRect.x = viewRect.x + (viewRect.width - contentW)
                    / 2;
            this.iconRect.y = viewRect.y + padding;

            this.textRect.width = Math.min(maxRemainWidth, firstLineW);
            this.textRect.height = Font.getHeight(this.textHeight);

            this.textRect.x = this.iconRect.x + padding + this.iconRect.width;
            this.textRect.y = viewRect.y + (this.dragHeight - this.textRect.height)
                    / 2;

        }
    }
    
    /**
     * Posts an empty message; what a step does is decided by DragRefreshUiHandler.
     */
    final void sendStepMessage()
    {
        if (this.uiHandler != null)
        {
            Message msg = this.uiHandler.obtainMessage();
            this.uiHandler.sendMessage(msg);
        }
    }
    
    /**
     * Builds the time from local hours and minutes, each padded to two digits, e.g. 9:05 becomes
     * "09:05" after the last-update and today prefixes.
     */
    private String formatUpdateTime()
    {
        // 显示最后更新时间
        Date dt = new Date();
        String hour = "" + dt.getHours();
        if (hour.length() == 1)
        {
            hour = "0" + hour;
        }
        String minute = "" + dt.getMinutes();
        if (minute.length() == 1)
        {
            minute = "0" + minute;
        }

        // 刷新成功后，变为最后更新时间
        String refreshTimeString = ResManager.getString("exmobi_dragrefreshview_lastupdate", AppContext.getCurrentContext())
                + ResManager.getString("exmobi_dragrefreshview_today", AppContext.getCurrentContext())
                + hour + ":" + minute;

        return refreshTimeString;
    }
    
    /**
     * Reports a pull height of 0 whatever the state.
     */
    @Override
    public int getPullHeight(int state, Context context)
    {

        return 0;
    }
    
    @Override
    public void draw(Graphics canvas, Bounds drawRect,
            Context context, DrawParams dp)
    {
        if (this.state == RefreshState.State_None)
            return;

        // Layout follows the rectangle of the current draw, so a moved strip is laid out again.
        viewRect.set(drawRect);

        // First visible draw: seeds the normal-mode time and reruns initLayout before any layout
        // uses the fonts.
        if (!layoutInited)
        {
            if (updateMode.equals("normal"))
            {
                this.updateText = formatUpdateTime();
            }
            
            layoutInited = true;

            // 计算每一项的布局
            this.initLayout();

        }

        // Recomputed on every frame because state and text can change between draws.
        this.layoutContent();

        // 绘制背景颜色
        if (this.bgColor != 0)
        {
            canvas.fillRect(drawRect, this.bgColor, 0, 1.0,
                    Paint.Style.FILL);
        }

        // 绘制背景图片
        Drawable res;

        // The background image is painted over the fill colour when its key resolves to a
        // drawable.
        res = AppContext.images.getDrawable(this.bgImageKey,
                HtmlEngine.current());

        if (null != res)
        {
            canvas.drawDrawable(res, canvas.nativeCanvas,
                    drawRect, 1, this);
        }

        // On the first refresh frame with no thread, the GIF is prepared and the thread started,
        // and nothing is drawn in iconRect; on later frames the cached bitmap is drawn.
        if (state == RefreshState.State_Refresh)
        {
            // 刷新动画
            if (this.refreshThread == null)
            {
                if (this.loadingGif == null)
                {
                    // 取动画
                    InputStream is = FileUtil.openStream(
                            this.loadingImageKey, context);
                    // If the configured loading image cannot be opened, the bundled "load.gif"
                    // asset is used instead.
                    if (is == null)
                    {
                        this.loadingGif = new GifImage("load.gif");
                    }
                    else
                    {
                        this.loadingGif = new GifImage(this.loadingImageKey);
                    }
                        
                    // Loading and decoding happen only while the GIF is not yet decoded, so the
                    // same loadingGif is not decoded twice.
                    if (!this.loadingGif.isDecoded())
                    {
                        this.loadingGif.width = this.iconSize;
                        this.loadingGif.height = this.iconSize;
                        
                        try
                        {
                            if (is == null)
                            {
                                is = AppContext.context.getAssets().open(
                                        "load.gif");
                            }
                            
                            this.loadingGif.load(is);
                        }
                        catch (IOException e)
                        {
                        }
                        try
                        {
                            this.loadingGif.decode();
                        }
                            catch (Exception e)
                        {
                          // 解码失败,说明动画有问题
                          this.repaint();
                        }
                    }
                }
                
                this.refreshThread = new RefreshThread(this);
                this.refreshThread.start();

            }
            else
            {
                // 绘制动画
                if (cachedBitmap != null && !cachedBitmap.isRecycled())
                {
                    Rect dstRect = new Rect();
                    dstRect.set(this.iconRect.x, this.iconRect.y,
                            this.iconRect.getRight(), this.iconRect.getBottom());
                   // 绘制bitmap
                    canvas.drawBitmap(cachedBitmap, null, dstRect);
                }
            }
        }
        else
        {
            if (this.currentIcon != null)
            {
                canvas.drawDrawable(this.currentIcon, canvas.nativeCanvas,
                        this.iconRect, 1, this);
            }
        }

        // 绘制状态文本
        canvas.drawString(this.statusText, this.titleColor, this.textRect, 0, 50,
                this.titleFont, -1);

        // 更新最后更新信息
        if (this.updateRect.width > 0)
        {
            // Interval mode compares full timestamps, so the gap is the real time elapsed since
            // the last finished refresh.
            if (updateMode.equals("interval"))
            {
                if (this.lastUpdateTime != -1)
                {
                    Date dtNow = new Date();
                    Date dtOld = new Date(this.lastUpdateTime);
                    
                    // Whole minutes, rounded down. Example: 135 minutes reaches the hours branch
                    // and shows 135 / 60 = 2; 30 minutes takes the minutes text; 0 or 1 shows the
                    // plain update text.
                    int timeSpanMinutes = (int) ((dtNow.getTime()
                            - dtOld.getTime()) / 60000);
                    int timeSpan = timeSpanMinutes;
                    
                    if (timeSpanMinutes >= 60)
                    {
                        // 间隔超过1小时
                        timeSpan = timeSpanMinutes / 60;
                        
                        this.updateText = ResManager.getString("exmobi_dragrefreshview_lastupdate", context)
                        		+timeSpan
                        		+ResManager.getString("exmobi_dragrefreshview_diffhours", context);
                                
                    }
                    else if (timeSpanMinutes > 1)
                    {
                        this.updateText = ResManager.getString("exmobi_dragrefreshview_lastupdate", context)
                        		+ResManager.getString("exmobi_dragrefreshview_diffminiutes", context);
                    }
                    else 
                    {
                        this.updateText = ResManager.getString("exmobi_dragrefreshview_update", context);
                    }
                }
            }
            
            canvas.drawString(this.updateText, this.textColor, this.updateRect, 0, 50,
                    this.subTitleFont, -1);
        }
        
        // One step message per frame: RefreshHandler repaints, which calls draw again, until it
        // clears scrolling.
        if (this.scrolling)
        {
            this.stepHandler.sendEmptyMessage(0);
        }
    }
    
    @Override
    public void attachTo(BaseView parent, Context context)
    {
        // The parent is set first; initLayout then reads the style so fonts and colours exist
        // before the first draw.
        super.attachTo(parent, context);
        
        // 初始化布局
        this.initLayout();
    }
    
    public void cancelRefreshThread()
    {
        // Synchronized on the view so two callers cannot both release the same thread; after this,
        // the next refresh draw starts a new one.
        synchronized (this)
        {
            if (this.refreshThread != null)
            {
                this.refreshThread.interrupt();
                this.refreshThread.release();
                this.refreshThread = null;
            }
        }
    }

    /**
     * Cancels the timeout and the Timer, whose thread ends, and frees the thread, the GIF, the
     * bitmap and the cached icons.
     */
    @Override
    public void recycle()
    {
        super.recycle();
        
        if (this.refreshTask != null)
        {
            this.refreshTask.cancel();
        }
        
        if (this.timer != null)
        {
            // A cancelled Timer cannot be used again, and a later schedule call throws
            // IllegalStateException, so startRefresh must not be called after recycle.
            this.timer.cancel();
        }
        
        if (this.refreshThread != null)
        {
            this.refreshThread.release();
            this.refreshThread = null;
        }
        
        this.currentIcon = null;
        
        if (this.loadingGif != null)
        {
            this.loadingGif.release();
            this.loadingGif = null;
        }
        
        if (cachedBitmap != null)
        {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        
        this.downIcon = null;
        this.upIcon = null;
        
    }
    
    // 开始刷新动作
    public void startRefresh()
    {
        // Sets the update text only before the first finished refresh; after that finishRefresh
        // keeps it current.
        if (this.lastUpdateTime == -1)
        {
            if (this.updateMode.equals("normal"))
            {
                this.updateText = this.formatUpdateTime();
            }
            else
            {
                this.updateText = ResManager.getString("exmobi_dragrefreshview_update", AppContext.getCurrentContext());
            }
        }
        
        // 取消加载完成状态
        this.stopped = false;
        
        // Clears the parent list page's finished flag so that page treats the load as in progress
        // again.
        BaseView pageView = this.getParentView();
        if (pageView != null && pageView instanceof ListPage)
        {
            ((ListPage) pageView).refreshFinished = false;
        }
        
        // The timeout is armed only on the first call; repeated calls while refreshing keep the
        // original deadline, e.g. 10000 ms from the first call.
        if (this.refreshing == false)
        {
            this.refreshing = true;
            
            if (this.refreshTask != null)
            {
                this.refreshTask.cancel();
            }
            
            // Removes cancelled tasks from the timer's queue so replaced timeouts do not build up.
            this.timer.purge();
            
            this.refreshTask = new RefreshTimerTask(this);
            // When the timeout expires, RefreshTimerTask hands a RefreshTimeoutAction to the main
            // handler.
            this.timer.schedule(this.refreshTask, refreshTimeoutMs);
        }
    }

    public void finishRefresh()
    {
        // Does nothing while stopped is true; startRefresh clears it.
        if (this.stopped)
            return;
        
        // 首先获取当前的offset
        BaseView pageView = this.getParentView();
        if (pageView != null && pageView instanceof ScrollView2)
        {
            this.savedOffset = ((ScrollView2) pageView).contentSize.height;
        }
        
        this.refreshing = false;
        
        if (this.refreshTask != null)
        {
            this.refreshTask.cancel();
        }
        
        this.timer.purge();

        // Stops the animation thread; the next refresh draw finds no thread and starts a fresh
        // one.
        this.cancelRefreshThread();
        
        // 设置最后的刷新时间
        this.lastUpdateTime = new Date().getTime();
        
        if (this.updateMode.equals("normal"))
        {
            // 刷新时间
            this.updateText =  this.formatUpdateTime();
        }
        else
        {
            this.updateText = ResManager.getString("exmobi_dragrefreshview_update", AppContext.getCurrentContext());
        }

        // 恢复为初始状态
        this.state = RefreshState.State_None;

        // 更新scroll offset
        this.resetScrollOffset();

        // 重绘页面
        this.repaint();
    }

    // 通知所有可滚动的上层容器刷新区域的位置
    public void notifyScrollParents()
    {
        // Walks every ancestor up to the root, not just the nearest one; getParentView returning
        // null ends the loop because instanceof is false for null.
        BaseView parentView = this;
        while (parentView != null)
        {
            parentView = parentView.getParentView();
            if (parentView instanceof ScrollContainer || parentView instanceof ScrollView2)
            {
                ((ScrollContainer) parentView)
                        .setRefreshAtTop(this.position.equals("top"));
            }
        }
    }

    /**
     * For the top position scrollY returns to 0; for the bottom it returns to 0 when the content
     * fits or scrollY is positive, otherwise it pins to the end. Example: viewport 800 and content
     * 2000 give scrollY -1200.
     */
    public void resetScrollOffset()
    {
        BaseView pageView = this.getParentView();
        if (pageView != null && pageView instanceof ScrollView2)
        {
            ScrollView2 sv2 = (ScrollView2) pageView;
            // 如果是顶部则回到顶部
            if (this.position.equals("top"))
            {
                sv2.scrollY = 0;
            }
            else
            {
                // 内容未超出视口时回到顶部,否则停在底部
                if (sv2.viewportSize.height >= sv2.contentSize.height)
                {
                    sv2.scrollY = 0;
                }
                else 
                {
                    if (sv2.scrollY > 0)
                    {
                        sv2.scrollY = 0;
                    }
                    else
                    {
                        sv2.scrollY = sv2.viewportSize.height - sv2.contentSize.height;
                    }
                }
            }
        }
    }
}
