/*
 * Shows the user's custom emoji in a grid loaded through SelfEmojiManager, lets the user add one
 * picked with MediaSelector, and in edit mode lets them select emoji and delete them. The right
 * title button switches modes, and its selected state is the mode flag. When it is not selected,
 * the grid is in view mode: its first cell is the add tile and items cannot be selected. When it
 * is selected, the grid is in edit mode: there is no add tile, items can be selected, and the
 * bottom bar is shown. The selection lives in the static list MediaCache.tempSelectMedia. It is
 * cleared on entry, on each mode switch, after deletion and on destroy.
 */
package com.welmerex.mediaselector.ui;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welmerex.mediaselector.MediaSelector;
import com.welmerex.mediaselector.SelfEmojiManager;
import com.welmerex.mediaselector.adapter.PhotoGridAdapter;
import com.welmerex.mediaselector.imageloader.GlideImageLoader;
import com.welmerex.mediaselector.imageloader.PhotoPicker;
import com.welmerex.mediaselector.listener.PauseOnScrollListener;
import com.welmerex.mediaselector.util.GridSpacingItemDecoration;
import com.welmerex.mediaselector.util.MediaCache;
import com.welmerex.mediaselector.util.MediaItem;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.Utils;
import com.gzgas.mobileark.R;

import java.util.ArrayList;
import java.util.List;

public class SelfEmojiActivity extends BaseActivity {

    private TextView tvSelected;
    private RecyclerView recyclerView;
    private PhotoGridAdapter gridImageAdapter;
    private View flBttom;
    private View selectAll;
    private View delete;

    @Override
    public void initHandler(Message msg) {

    }

    @Override
    public void initLayout() {
        // The selection list is static and shared, so items left over from another screen are
        // cleared before this one starts.
        MediaCache.tempSelectMedia.clear();
        setContentView(R.layout.activity_self_emoji);
    }

    @Override
    public void findAllButton() {
        super.findAllButton();
        flBttom = findViewById(R.id.fl_self_emoji_bottom);
        selectAll = findViewById(R.id.tv_self_emoji_all);
        delete = findViewById(R.id.tv_self_emoji_delete);
        tvSelected = (TextView) findViewById(R.id.tv_self_emoji_selected);
        recyclerView = (RecyclerView) findViewById(R.id.rv_self_emoji);
        setTitle(R.string.emoji_title);
        mobark_righttitle.setText(R.string.work_circle_list_head_pop_item_edit);
        mobark_righttitle.setSelected(false);
        mobark_righttitle.setVisibility(View.VISIBLE);
        showLeftBtnLayout();
        showProgressBar();
        // The emoji load is asynchronous. The grid and all its click handlers are built only in
        // onFinish, and the result is set to RESULT_OK once loading succeeds.
        SelfEmojiManager.getSelfEmojiManager(this).init(new SelfEmojiManager.SelfEmojiListener() {
            @Override
            public void onFinish(ArrayList<MediaItem> selfEmojis) {
                initView(selfEmojis);
                hideProgressBar();
                setResult(RESULT_OK);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                showToast(errMsg);
                hideProgressBar();
            }
        });
    }

    private void initView(ArrayList<MediaItem> selfEmojis) {

        PhotoPicker.init(new GlideImageLoader());

        // Four columns on ordinary phones and eight on HD ones. The same count feeds the spacing
        // decoration below.
        int columnCount = 4;
        if (ActivityUtil.isPhoneHD(SelfEmojiActivity.this)) {
            columnCount = 8;
        }
        GridLayoutManager layoutManager = new GridLayoutManager(this, columnCount);//每行显示的个数

        // The adapter starts in view mode, with the add tile as its first cell and item selection
        // turned off.
        gridImageAdapter = new PhotoGridAdapter(SelfEmojiActivity.this, selfEmojis, 1, PhotoGridAdapter.FIRST_VIEW_TYPE.ADD);//最多选择的个数
        gridImageAdapter.setItemSelectable(false);
        recyclerView.setLayoutManager(layoutManager);
        // The 6 dp gap is converted to pixels for this device before it is used as the spacing
        // between cells.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(columnCount, Utils.dp2px(6, this), false));
        recyclerView.setAdapter(gridImageAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Image loading is paused while the grid scrolls, but only when a PhotoPicker instance
        // exists.
        if (PhotoPicker.getInstance() != null) {
            recyclerView.addOnScrollListener(new PauseOnScrollListener(PhotoPicker.getInstance().getImageLoader()));
        }

        gridImageAdapter.setFirstViewClickListener(new PhotoGridAdapter.FirstViewClickListener() {
            @Override
            public void onFirstViewClick() {
                // The picker allows a single item. Images are compressed with a 640-pixel width or
                // height limit and a size setting of 200, an extra-small thumbnail is produced,
                // and GIFs are accepted.
                MediaSelector.create(SelfEmojiActivity.this)
                        .setSendingString(getString(R.string.alert_ok))
                        .setMaxSize(1)
                        .enableCustomCompress()
                        .generateUltraSmallThumb()
                        .setCompressWidthOrHeightPixel(640)
                        .setCompressSize(200)
                        .showOriginal(false)
                        .allowGIF(true)
                        .setCallBack(new MediaSelector.MediaSelectCallback() {
                            @Override
                            public void onCompressStart() {
                                showProgressBar();
                            }

                            @Override
                            public void onFinish(boolean isOriginal, List<MediaItem> mediaItems) {
                                // Only the first picked item is used, and an empty result adds
                                // nothing.
                                if (mediaItems.size() > 0) {
                                    // For a GIF the original path is stored so the animation is
                                    // kept. Other images store the compressed thumbnail path. The
                                    // thumbnail and extra-small thumbnail paths are always passed
                                    // as well.
                                    SelfEmojiManager.getSelfEmojiManager(SelfEmojiActivity.this).addSelfEmoji(mediaItems.get(0).type == MediaItem.TYPE.GIF ? mediaItems.get(0).mediaPath : mediaItems.get(0).thumbnailPath, mediaItems.get(0).thumbnailPath,mediaItems.get(0).ultraSmallThumbPath, new SelfEmojiManager.SelfEmojiListener() {
                                        @Override
                                        public void onFinish(ArrayList<MediaItem> selfEmojis) {
                                            // The manager returns the full updated list, which
                                            // replaces the adapter's data.
                                            gridImageAdapter.setData(selfEmojis);
                                            gridImageAdapter.notifyDataSetChanged();
                                            hideProgressBar();
                                            showToast(R.string.mobark_add_friend_added_text);
                                        }

                                        @Override
                                        public void onError(int errCode, String errMsg) {
                                            // Error codes 1 and 2 show fixed resource messages.
                                            // Any other code shows the manager's own message.
                                            if (errCode == 1){
                                                showToast(R.string.emoji_exit_tip);
                                            }else if (errCode == 2){
                                                showToast(R.string.emoji_max_size);
                                            }else {
                                                showToast(errMsg);
                                            }
                                            hideProgressBar();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        })
                        .show();
            }
        });
        gridImageAdapter.setOnItemClickListener(new PhotoGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CheckBox toggleButton, int position, boolean isChecked, View coverView) {
                MediaItem mediaItem = gridImageAdapter.getItem(position);
                if (isChecked) {
                    mediaItem.isSelected = true;
                    toggleButton.setChecked(true);
                    coverView.setSelected(true);
                    // Checking or unchecking an item updates the item's flag, its check box, its
                    // cover view and the shared selection list together.
                    MediaCache.tempSelectMedia.add(mediaItem);
                } else {
                    mediaItem.isSelected = false;
                    toggleButton.setChecked(false);
                    coverView.setSelected(false);
                    MediaCache.tempSelectMedia.remove(mediaItem);
                }

                // The count text and the delete button follow the size of the selection. Delete
                // stays disabled while nothing is selected.
                if (MediaCache.tempSelectMedia.size() > 0) {
                    tvSelected.setText(String.format(Utils.getString(R.string.emoji_selected_tip), MediaCache.tempSelectMedia.size()));
                    tvSelected.setVisibility(View.VISIBLE);
                    delete.setEnabled(true);
                } else {
                    tvSelected.setVisibility(View.GONE);
                    delete.setEnabled(false);
                }
                // Select-all is disabled once the selection size equals the adapter's item count.
                if (MediaCache.tempSelectMedia.size() == gridImageAdapter.getItemCount()) {
                    selectAll.setEnabled(false);
                } else {
                    selectAll.setEnabled(true);
                }
            }
        });

        mobark_righttitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected button means edit mode was active, so this click leaves it. The count
                // text is cleared and delete is disabled.
                boolean isSelectedOld = mobark_righttitle.isSelected();
                if (isSelectedOld){//点击完成时
                    tvSelected.setText("");
                    tvSelected.setVisibility(View.GONE);
                    delete.setEnabled(false);
                }
                // Every mode-dependent setting is flipped from the old flag: the first cell, item
                // selectability, the data reloaded from the manager, the bottom bar and the button
                // text.
                gridImageAdapter.setFirstViewType(isSelectedOld?PhotoGridAdapter.FIRST_VIEW_TYPE.ADD:PhotoGridAdapter.FIRST_VIEW_TYPE.NONE);
                gridImageAdapter.setItemSelectable(!isSelectedOld);
                gridImageAdapter.setData(SelfEmojiManager.getSelfEmojiManager(SelfEmojiActivity.this).getSelfEmojis());
                flBttom.setVisibility(isSelectedOld?View.GONE:View.VISIBLE);
                gridImageAdapter.notifyDataSetChanged();
                mobark_righttitle.setText(isSelectedOld?R.string.work_circle_list_head_pop_item_edit:R.string.h5_choose_location_ok);
                mobark_righttitle.setSelected(!isSelectedOld);
                // Each mode switch starts with an empty selection and select-all enabled.
                MediaCache.tempSelectMedia.clear();
                selectAll.setEnabled(true);

            }
        });
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is replaced by every emoji the manager holds, and the grid is
                // redrawn.
                MediaCache.tempSelectMedia.clear();
                MediaCache.tempSelectMedia.addAll(SelfEmojiManager.getSelfEmojiManager(SelfEmojiActivity.this).getSelfEmojis());
                gridImageAdapter.notifyDataSetChanged();

                tvSelected.setText(String.format(Utils.getString(R.string.emoji_selected_tip), MediaCache.tempSelectMedia.size()));
                tvSelected.setVisibility(View.VISIBLE);
                // Delete is enabled only if the manager returned at least one emoji.
                if (MediaCache.tempSelectMedia.size()>0){
                    delete.setEnabled(true);
                }
                if (MediaCache.tempSelectMedia.size() == gridImageAdapter.getItemCount()){
                    selectAll.setEnabled(false);
                }else{
                    selectAll.setEnabled(true);
                }
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CustomDialog.Builder customBuilder = new CustomDialog.Builder(SelfEmojiActivity.this);
                // In this dialog the negative button carries the OK label and performs the
                // deletion. The positive button carries the cancel label and only dismisses.
                customBuilder.setIconVisible(false).setTitleVisible(false).setMessageTxtGravity(Gravity.CENTER).setMessage(R.string.emoji_delete_tip).setNegativeButton(R.string.item_ok, new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showProgressBar();
                        // The shared selection list itself is passed to the manager. It is cleared
                        // only after the manager reports success.
                        SelfEmojiManager.getSelfEmojiManager(SelfEmojiActivity.this).deleteSelfEmoji(MediaCache.tempSelectMedia,new SelfEmojiManager.SelfEmojiListener() {
                            @Override
                            public void onFinish(ArrayList<MediaItem> selfEmojis) {
                                MediaCache.tempSelectMedia.clear();
                                gridImageAdapter.setData(selfEmojis);
                                gridImageAdapter.notifyDataSetChanged();
                                hideProgressBar();
                                // Deletion only happens in edit mode, so clicking the title button
                                // here leaves edit mode and resets the grid, bottom bar and
                                // buttons.
                                mobark_righttitle.callOnClick();
                            }

                            @Override
                            public void onError(int errCode, String errMsg) {
                                showToast(errMsg);
                                hideProgressBar();
                            }
                        });

                    }
                }).setPositiveButton(R.string.item_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();

            }
        });

    }


    @Override
    protected void onDestroy() {
        // The static selection list is emptied so no selection outlives this activity.
        MediaCache.tempSelectMedia.clear();
        super.onDestroy();
    }
}
