/*
 * Browses a folder tree in one of two modes, chosen by the launching intent. If a "Path" extra
 * names an existing file, the screen is a save-as dialog: the user walks down from the SD card
 * path to a folder, and OK copies the file there, asking first if a file of that name already
 * exists. Otherwise the user starts at the "root" extra, ticks files, and OK returns their
 * absolute paths under "data_callback" with RESULT_OK. The fields root and currentPath hold the
 * navigation state. Item clicks move down and back moves up until currentPath equals root. Each
 * move reloads the list and path label through refreshView and switches the title through
 * refreshTitleView.
 */
package com.welmerex.mobileark.ui.activity.mcm.fileexplorer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welmerex.loc.utils.FileUtil;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.selector.FileComparator;
import com.welmerex.mobileark.ui.activity.selector.NoHiddenFileFilter;
import com.welmerex.mobileark.ui.adapter.mcm.FileListExAdapter;
import com.welmerex.util.StringUtil;
import com.welmerex.util.Utils;
import com.gzgas.mobileark.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FolderExplorerActivity extends BaseActivity {
    /**
     * Extra key for the file to save. Its presence turns on save-as mode, unlike PATH_PARAM, which
     * only sets the starting folder.
     */
    private static final String PATH = "Path";
    public static final String PATH_PARAM = "root";
    public static final String TITLE_PARAM = "title";
    public static final String SHOWPATH_PARAM = "isShowPathTv";

    private View mobark_file_folder_path;
    private TextView tvPath;
    private TextView tvTip;
    // 展示数据的ListView
    private ListView lvContent;
    private TextView tvTotal;
    // 点击“确定”单击事件
    private Button btnOK;

    // 适配器
    private FileListExAdapter adapter;
    // ListView展示的数据
    private ArrayList<File> data = new ArrayList<File>();

    // 起始目录
    private String root;
    // 当前目录
    private String currentPath;
    /**
     * When false, onCreate hides the whole path bar.
     */
    private boolean isShowPathTv = true;
    // 被保存的文件名
    private String fileName;
    /**
     * Set only in onCreate when an existing source file is given. It decides what item clicks, OK
     * and the path label do.
     */
    private boolean isSaveFile = false;
    /**
     * Absolute path of the source file, which OK copies to currentPath plus "/" plus fileName.
     */
    private String filePath;
    private String title = Utils.getString(R.string.doc_folder_all_file);

    /**
     * 另存为入口
     * 
     * @param context
     * @param path
     */
    public static void saveAs(Activity context, String path) {
        // Opens this screen in save-as mode, with the file under the private "Path" key and the
        // save-as title. It asks for no result.
        Intent intent = new Intent(context, FolderExplorerActivity.class);
        intent.putExtra(PATH, path);
        intent.putExtra(TITLE_PARAM, context.getString(R.string.file_save_as));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views, including btnOK and the path bar, must already be bound by findAllButton when
        // super.onCreate returns, because the code below uses them.
        isShowPathTv = getIntent().getBooleanExtra(SHOWPATH_PARAM, true);
        title = getIntent().getStringExtra(TITLE_PARAM);
        filePath = getIntent().getStringExtra(PATH);
        if (StringUtil.isNotEmpty(filePath)) {
            File file = new File(filePath);
            // If the source file is missing, the activity shows a toast and finishes before any
            // list is loaded.
            if (!file.exists()) {
                showToast(R.string.file_save_as_not_exist);
                finish();
                return;
            }
            isSaveFile = true;
            // Save-as browsing starts at the SD card path and ignores the "root" extra.
            root = Utils.getSdCardPath(FolderExplorerActivity.this);
            currentPath = root;
            fileName = file.getName();
            btnOK.setText(R.string.alert_ok);
        } else {
            // In pick mode currentPath starts equal to root, so pressing back right away closes
            // the screen.
            root = this.getIntent().getStringExtra(PATH_PARAM);
            currentPath = root;
        }
        showPathView(isShowPathTv);
        refreshView();
        refreshTitleView();
    }

    private void showPathView(boolean isShowPathTv) {
        if (!isShowPathTv) {
            mobark_file_folder_path.setVisibility(View.GONE);
        }
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.mobark_activity_mcm_folderexplorer);
    }

    @Override
    public void initHandler(Message msg) {

    }

    @Override
    public void findAllButton() {
        super.findAllButton();
        showLeftBtnLayout();
        showRightTxt(Utils.getString(R.string.item_cancel));

        // The path bar container, which showPathView may hide.
        mobark_file_folder_path = findViewById(R.id.mobark_file_folder_path);
        tvPath = (TextView) findViewById(R.id.tv_mobark_file_folder_path);
        tvTip = (TextView) findViewById(R.id.tv_mobark_file_folder_tip);
        lvContent = (ListView) findViewById(R.id.lv_mobark_file_folder_content);
        tvTotal = (TextView) findViewById(R.id.tv_mobark_file_folder_total);

        btnOK = (Button) findViewById(R.id.btn_mobark_file_folder_ok);

        adapter = new FileListExAdapter(FolderExplorerActivity.this);
        lvContent.setAdapter(adapter);
    }

    @Override
    public void initButtonCallBack() {
        super.initButtonCallBack();
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // A folder becomes the new currentPath and is reloaded. In pick mode a plain file
                // toggles its row's ToggleButton through performClick, so tapping the row acts
                // like tapping the box. In save-as mode files do nothing, since only a folder is
                // being chosen.
                File file = (File) parent.getItemAtPosition(position);
                if (file.isDirectory()) {
                    // 如果是文件夹，加载当前目录
                    currentPath = file.getAbsolutePath();
                    refreshView();
                    refreshTitleView();
                } else {
                    if (!isSaveFile) {
                        // 触发对Item中的ToggleButton的点击事件
                        ToggleButton ivFileChecked = (ToggleButton) view
                                .findViewById(R.id.iv_mobark_file_folder_list_item_checked);
                        if (ivFileChecked != null) {
                            ivFileChecked.performClick();
                        }
                    }
                }
            }
        });

        // The cancel text closes the screen without setting any result.
        mobark_righttitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The title and the back arrow both go through onBackPressed, so each one climbs one
        // folder, or closes the screen at root.
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSaveFile) {
                    // The target is the current folder plus the source's name. For example,
                    // currentPath "/sdcard/Docs" and fileName "a.txt" give "/sdcard/Docs/a.txt".
                    File file = new File(currentPath + "/" + fileName);
                    if (file.exists()) {
                        // If the target already exists, a dialog asks first. Its OK overwrites by
                        // copying and closes the screen. Its cancel only shows a toast and leaves
                        // the user in this folder to pick another.
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                FolderExplorerActivity.this);
                        builder.setTitle(Utils.getString(R.string.file_save_as_exist));
                        builder.setPositiveButton(R.string.alert_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        FileUtil.copyFile(filePath,
                                                currentPath + "/" + fileName);
                                        showToast(R.string.file_save_as_finish);
                                        FolderExplorerActivity.this.finish();
                                    }
                                });
                        builder.setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        showToast(R.string.file_save_as_cancel);
                                    }
                                });
                        builder.show();
                    } else {
                        FileUtil.copyFile(filePath, currentPath + "/" + fileName);
                        showToast(R.string.file_save_as_finish);
                        FolderExplorerActivity.this.finish();
                    }
                } else {
                    // 获取选择的数据
                    ArrayList<File> selectDatas = adapter.getSelectData();
                    // A null or empty selection shows a hint toast and sets no result.
                    if (selectDatas == null || selectDatas.size() == 0) {
                        showToast(Utils.getString(R.string.doc_enterprise_select_doconly));
                        return;
                    }
                    // Files are turned into absolute path strings, so the result carries a plain
                    // ArrayList<String> under "data_callback".
                    ArrayList<String> datas = new ArrayList<String>();
                    for (File file : selectDatas) {
                        datas.add(file.getAbsolutePath());
                    }
                    Intent intent = new Intent();
                    intent.putExtra("data_callback", datas);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * 刷新界面
     */
    private void refreshView() {
        // Reads currentPath from disk again on every call before giving the rows to the adapter.
        // In save-as mode the adapter is marked save-as before each load.
        refreshData();
        if (isSaveFile) {
            adapter.isSaveAs();
        }
        adapter.addData(data);
        // adapter中数据发生改变
        adapter.notifyDataSetChanged();
        // Shows the tip when the folder is empty or could not be listed. INVISIBLE, not GONE,
        // keeps the tip's space in the layout.
        if (adapter.getCount() == 0) {
            tvTip.setVisibility(View.VISIBLE);
        } else {
            tvTip.setVisibility(View.INVISIBLE);
        }
        // 设置展示的路径
        if (isSaveFile) {
            // Names longer than 12 characters are shortened to the first four characters, an
            // ellipsis and the last four. For example, "holiday_photos.jpg" (18 characters) shows
            // as "holi….jpg".
            String fileShowName = fileName;
            if (fileName.length() > 12) {
                fileShowName = fileName.substring(0, 4) + "…"
                        + fileName.substring(fileName.length() - 4);
            }
            // The root prefix is removed so the label is relative. Root "/sdcard" with currentPath
            // "/sdcard/Docs" gives "/Docs/holi….jpg", and at root itself the label is just
            // "/holi….jpg".
            String pathTv = currentPath.replace(root, "") + "/"
                    + fileShowName;
            tvPath.setText(pathTv);
        } else {
            tvPath.setText(currentPath);
        }
    }

    /**
     * 更新TitleView
     */
    private void refreshTitleView() {
        // At the start folder the launch title is shown; deeper down, a back label replaces it.
        // tvTotal is cleared in both cases.
        if (currentPath.equals(root)) {
            setTitle(title);
            tvTotal.setText("");
        } else {
            setTitle(Utils.getString(R.string.doc_folder_back));
            tvTotal.setText("");
        }
    }

    /**
     * 刷新Data
     */
    private void refreshData() {
        // Clearing data first means a folder that cannot be listed shows no rows, not the rows of
        // the previous folder.
        data.clear();
        List<File> fileList = getFileList(currentPath);
        if (fileList != null) {
            data.addAll(fileList);
        }
    }

    /**
     * 获取当前目录下所有的文件列表
     * 
     * @param path
     * @return
     */
    private List<File> getFileList(String path) {
        // Lists only the entries that pass NoHiddenFileFilter and sorts them with FileComparator.
        // It returns null when the path is missing, cannot be listed or has no entries, and
        // refreshData treats null as no rows.
        File file = new File(path);
        if (file.exists()) {
            File[] listFile = file.listFiles(new NoHiddenFileFilter());
            if (listFile != null && listFile.length != 0) {
                List<File> list = Arrays.asList(listFile);
                Collections.sort(list, new FileComparator());
                return list;
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // Below root, back climbs one level through getParentFile and reloads. Only at root does
        // the normal back close the screen. The title is refreshed in both cases.
        if (!currentPath.equals(root)) {
            File file = new File(currentPath);
            // 返回上级目录
            currentPath = file.getParentFile().getAbsolutePath();
            refreshView();
        } else {
            super.onBackPressed();
        }
        refreshTitleView();
    }
}
