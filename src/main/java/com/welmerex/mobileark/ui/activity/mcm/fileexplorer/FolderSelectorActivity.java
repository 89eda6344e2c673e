/*
 * Offers four storage entry points and opens a browser for the one tapped, always with request
 * code 555. The IM entry opens IMFileExplorerActivity on the current account's IM folder. The
 * other three open FolderExplorerActivity at the top of the file system, or at the first or second
 * external path that SDCardScanner found when onCreate ran. A RESULT_OK from any of them is passed
 * back unchanged and this screen finishes, so the picked paths reach whoever opened the selector.
 */
package com.welmerex.mobileark.ui.activity.mcm.fileexplorer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.selector.SDCardScanner;
import com.welmerex.util.Utils;
import com.gzgas.mobileark.R;

import java.util.List;

/**
 * 文件选择器
 */
public class FolderSelectorActivity extends BaseActivity implements
        android.view.View.OnClickListener {
    /**
     * Read once in onCreate. Index 0 backs the cache entry and index 1 backs the SD card entry, so
     * a shorter or null list makes those entries show a toast instead.
     */
    private List<String> externalPaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(Utils.getString(R.string.doc_folder_all_file));
        externalPaths = SDCardScanner.getExtSDCardPaths();
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.mobark_activity_mcm_folderselector);
    }

    @Override
    public void initHandler(Message msg) {
    }

    @Override
    public void findAllButton() {
        super.findAllButton();
        showRightTxt(Utils.getString(R.string.item_cancel));
        showLeftBtnLayout();
        // These four rows must be bound here, because initButtonCallBack registers this activity
        // as their shared click listener.
        mobark_mcm_ex_imdir = findViewById(R.id.mobark_mcm_ex_imdir);
        mobark_mcm_ex_rootdir = findViewById(R.id.mobark_mcm_ex_rootdir);
        mobark_mcm_ex_cachedir = findViewById(R.id.mobark_mcm_ex_cachedir);
        mobark_mcm_ex_sddir = findViewById(R.id.mobark_mcm_ex_sddir);
    }

    @Override
    public void initButtonCallBack() {
        super.initButtonCallBack();
        mobark_mcm_ex_imdir.setOnClickListener(this);
        mobark_mcm_ex_rootdir.setOnClickListener(this);
        mobark_mcm_ex_cachedir.setOnClickListener(this);
        mobark_mcm_ex_sddir.setOnClickListener(this);
        // Cancel closes the selector with no result.
        mobark_righttitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private View mobark_mcm_ex_imdir; // IM文件
    private View mobark_mcm_ex_rootdir; // 根目录
    private View mobark_mcm_ex_cachedir; // 缓存目录
    private View mobark_mcm_ex_sddir; // SD卡

    @Override
    public void onClick(View v) {
        // Defaults to FolderExplorerActivity; only the IM case swaps in a different screen.
        Intent intent = new Intent(FolderSelectorActivity.this,
                FolderExplorerActivity.class);
        switch (v.getId()) {
            case R.id.mobark_mcm_ex_imdir:
                // The IM folder is per account: the system "im_files" directory, then the account
                // name, then a trailing slash.
                Global g = Global.getInstance();
                PersonInfo person = g.getPersonInfo();
                String userName = person.getAccount();
                intent = new Intent(FolderSelectorActivity.this,
                        IMFileExplorerActivity.class);
                intent.putExtra(FolderExplorerActivity.PATH_PARAM,
                        Utils.getSysDirectory("im_files") + "/" + userName + "/");
                intent.putExtra(FolderExplorerActivity.TITLE_PARAM,
                        getString(R.string.mobark_mcm_ex_im));
                startActivityForResult(intent, 555);
                break;

            case R.id.mobark_mcm_ex_rootdir:
                // getRootDirectory is the system partition, so its parent is the top of the file
                // system.
                intent.putExtra(FolderExplorerActivity.PATH_PARAM, Environment
                        .getRootDirectory().getParent());
                intent.putExtra(FolderExplorerActivity.TITLE_PARAM,
                        getString(R.string.mobark_mcm_ex_rom));
                startActivityForResult(intent, 555);
                break;
            case R.id.mobark_mcm_ex_cachedir:
                // Needs at least one external path. With a null or empty list it only shows a
                // toast and opens nothing.
                if (externalPaths != null && externalPaths.size() > 0) {
                    intent.putExtra(FolderExplorerActivity.PATH_PARAM,
                            externalPaths.get(0));
                    intent.putExtra(FolderExplorerActivity.TITLE_PARAM,
                            getString(R.string.mobark_mcm_ex_ram));
                    startActivityForResult(intent, 555);
                } else {
                    showToast(Utils.getString(R.string.doc_folder_rom_not_available));
                }
                break;
            case R.id.mobark_mcm_ex_sddir:
                // Needs a second external path, so a device that reports only one shows the
                // SD-unavailable toast.
                if (externalPaths != null && externalPaths.size() > 1) {
                    intent.putExtra(FolderExplorerActivity.PATH_PARAM,
                            externalPaths.get(1));
                    intent.putExtra(FolderExplorerActivity.TITLE_PARAM,
                            getString(R.string.mobark_mcm_ex_sd));
                    startActivityForResult(intent, 555);
                } else {
                    Toast.makeText(
                            FolderSelectorActivity.this,
                            Utils.getString(R.string.doc_folder_sdcard_not_available),
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If the child screen was cancelled, the selector stays open for another choice. Only
        // request 555 with RESULT_OK is forwarded, with its intent, before the selector finishes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 555) {
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }
}
