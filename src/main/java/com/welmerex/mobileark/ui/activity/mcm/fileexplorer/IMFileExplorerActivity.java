/*
 * Gathers every file under the folder given in the "root" extra, walking subfolders recursively
 * into one flat list. It returns the absolute paths of the ticked files under "data_callback" with
 * RESULT_OK, the same shape FolderExplorerActivity returns in pick mode. onCreate runs the scan
 * into data and only then hands data to the adapter. The isPause flag, set by back, ends the walk
 * at its next check.
 */
package com.welmerex.mobileark.ui.activity.mcm.fileexplorer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.adapter.mcm.FileListExAdapter;
import com.welmerex.util.Utils;
import com.gzgas.mobileark.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IMFileExplorerActivity extends BaseActivity {
    private static final String TAG = IMFileExplorerActivity.class
            .getSimpleName();

    private FileListExAdapter adapter;
    private ListView lvContent;
    private Button btnOK;
    /**
     * Checked before each entry and before each recursion in scanSingleFolder. Once it is true,
     * the walk adds nothing more.
     */
    boolean isPause = false;
    private ArrayList<File> data = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.mobark_mcm_ex_im));
        String strFolder = this.getIntent().getStringExtra(
                FolderExplorerActivity.PATH_PARAM);
        // The adapter used on the next line must already have been created by findAllButton at
        // this point.
        scanSingleFolder(strFolder, data, this);
        adapter.addData(data);
        // adapter中数据发生改变
        adapter.notifyDataSetChanged();
    }

    @Override
    public void findAllButton() {
        super.findAllButton();
        showLeftBtnLayout();
        showRightTxt(Utils.getString(R.string.item_cancel));
        lvContent = (ListView) findViewById(R.id.lv_mobark_file_folder_content);
        adapter = new FileListExAdapter(this);
        lvContent.setAdapter(adapter);
        btnOK = (Button) findViewById(R.id.btn_mobark_file_folder_ok);
    }

    @Override
    public void initButtonCallBack() {
        super.initButtonCallBack();
        mobark_righttitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Builds the same result as FolderExplorerActivity in pick mode, so FolderSelectorActivity
        // can forward either one unchanged.
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取选择的数据
                ArrayList<File> selectDatas = adapter.getSelectData();
                // An empty or null selection shows a hint toast and sets no result.
                if (selectDatas == null || selectDatas.size() == 0) {
                    showToast(Utils.getString(R.string.doc_enterprise_select_doconly));
                    return;
                }
                ArrayList<String> datas = new ArrayList<String>();
                for (File file : selectDatas) {
                    datas.add(file.getAbsolutePath());
                }
                Intent intent = new Intent();
                intent.putExtra("data_callback", datas);
                setResult(Activity.RESULT_OK, intent);
                finish();

            }
        });
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                File file = (File) parent.getItemAtPosition(position);
                // Only plain files react. The row's ToggleButton is clicked through code, so a tap
                // anywhere on the row toggles the file's selection.
                if (file.isFile()) {
                    // 触发对Item中的ToggleButton的点击事件
                    ToggleButton ivFileChecked = (ToggleButton) view
                            .findViewById(R.id.iv_mobark_file_folder_list_item_checked);
                    if (ivFileChecked != null) {
                        ivFileChecked.performClick();
                    }
                }
            }
        });
    }

    @Override
    public void initHandler(Message msg) {
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.mobark_activity_mcm_imexplorer);
    }

    /**
     * 扫描参数指定的文件夹及其子目录
     * 
     * @param strFolder
     *            要扫描的文件夹
     */
    public void scanSingleFolder(String strFolder, List<File> listFile,
            Context ctx) {
        // Walks depth-first. Files that pass fileFilter are added in the order listFiles gives
        // them, and each folder that passes folderFilter is fully scanned before its next sibling.
        // A null listing, from a missing or unreadable folder, returns with nothing added. With
        // both filters true, a/x.txt and a/sub/y.txt both end up in the one list.
        File folder = new File(strFolder);
        File[] listFiles = folder.listFiles(); // 获取当前文件夹里面所有的东西
        if (listFiles == null) {
            return;
        }
        int length = listFiles.length;
        for (int i = 0; i < length && !isPause; i++) {
            File file = listFiles[i];
            if (!file.isDirectory()) // 如果不为文件夹,
            {
                // The filters receive the lowercased name, not the name as stored on disk.
                String strFileName = file.getName().toLowerCase();
                if (fileFilter(strFileName)) {
                    listFile.add(file);
                }
            } else {
                String strFolderName = file.getName().toLowerCase();
                if (folderFilter(strFolderName)) {
                    // Checking isPause again here stops recursion into further folders once back
                    // has been pressed.
                    if (!isPause)
                        scanSingleFolder(file.getPath(), listFile, ctx);
                    else {
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The flag is set before leaving, so any walk that checks it stops adding entries.
        isPause = true;
        super.onBackPressed();
    }

    /**
     * Returns true for any name, so no file is excluded.
     */
    private static boolean fileFilter(String strFileName) {
        // 在此处写文件过滤规则
        return true;
    }

    /**
     * Returns true for any name, so every subfolder is entered.
     */
    private static boolean folderFilter(String strFileName) {
        // 在此处写文件夹过滤规则，如文件夹名不含敏感字
        return true;
    }
}
