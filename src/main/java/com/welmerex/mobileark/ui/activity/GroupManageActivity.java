/*
 * Lets the user manage friend groups in a draggable list: adding a group through a name dialog and
 * deleting one through an action sheet, both by calls to ImFriendsManger that carry the handler
 * from getmHandler(). initLayout wires the list, its DragListAdapter and the add button, and
 * initHandler refreshes the adapter or shows error toasts for the messages it receives. Touches on
 * the add area, on the header or outside any list row all go to the adapter's otherClick, and the
 * add button opens its dialog only when otherClick returns true.
 */
package com.welmerex.mobileark.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.welmerex.im.friends.ImFriendsManger;
import com.welmerex.mobileark.ui.adapter.DragListAdapter;
import com.welmerex.mobileark.ui.widget.ActionSheet;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mobileark.ui.widget.DragListView;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.mos.contact.response.FriendtypeHandleResponse;
import com.welmerex.mos.contact.utils.Util;
import com.welmerex.util.Utils;
import com.gzgas.mobileark.R;

public class GroupManageActivity extends BaseActivity {
    private ImageView iVAddGroup;
    private View viewAdd;
    private View viewHead;

    private DragListView dragListView;
    private DragListAdapter dragListAdapter;

    public static void startThis(Context c) {
        Intent i = new Intent(c, GroupManageActivity.class);
        c.startActivity(i);
    }

    /**
     * For what 1093 the adapter list is refreshed first and arg1 then picks a follow-up; for what
     * 1094 an error toast is shown. Any other what is ignored.
     */
    @Override
    public void initHandler(Message msg) {
        switch (msg.what) {
        case 1093:
            // dragListAdapter is only set in initLayout, so this skips the refresh if a message
            // arrives earlier.
            if(dragListAdapter!=null){
                dragListAdapter.refreshList();
            }
            // Values 1 and 2 make one Util call each, 3 runs two calls in the order shown, and any
            // other value does nothing more.
            switch (msg.arg1) {
            case 1:
                Util.refreshMyFriendGroup();
                break;
            case 2:
                Util.reNameRootFriend();
                break;
            case 3:
                Util.deleMyFriendGroup();
                Util.refreshMyFriendGroupChangePhone();
                break;
            default:
                break;
            }
            break;
        case 1094:
            if (msg.obj != null && ((String) msg.obj).trim().length() > 0) {
                String errorString = (String) msg.obj;
                errorString = ":" + errorString;
            }
            // Each arg1 from 1 to 3 shows the same long toast; other values show nothing.
            switch (msg.arg1) {
            case 1:
                Toast.makeText(this, Utils.getString(R.string.contact_common_add_error), Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(this, Utils.getString(R.string.contact_common_add_error), Toast.LENGTH_LONG).show();
                break;
            case 3:
                Toast.makeText(this, Utils.getString(R.string.contact_common_add_error), Toast.LENGTH_LONG).show();
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
    }

    public void hiddenSoftInput(){
        
    }

    /**
     * The findViewById results are cast without checks, so the layout must hold an ImageView and a
     * DragListView under these ids.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initLayout() {
        setContentView(R.layout.mobark_group_manage);

       
       
        iVAddGroup = (ImageView) findViewById(R.id.add_group_img);
        viewAdd = findViewById(R.id.mobark_group_manage_add);
        viewHead = findViewById(R.id.mobark_group_manage_header);

        dragListView = (DragListView) findViewById(R.id.mobark_group_manage_list);

        dragListAdapter = new DragListAdapter(this);
        dragListView.setAdapter(dragListAdapter);

        iVAddGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // otherClick's boolean decides whether the add dialog opens; on false the tap only
                // reaches the adapter.
                if (dragListAdapter.otherClick()) {
                    final CustomDialog.Builder customBuilder = new CustomDialog.Builder(GroupManageActivity.this);
                    customBuilder.setTitle(Utils.getString(R.string.mobark_group_manage_add_group));
                    customBuilder.usedByGroup(true,null);
                    customBuilder.setIconVisible(false);
                    customBuilder.setNegativeButton(Utils.getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    hiddenSoftInput();
                                }
                            });

                    customBuilder.setPositiveButton(Utils.getString(R.string.mobileark_ok_string), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Empty input keeps the dialog open and shows a toast; otherwise each
                            // character is looked up in specialCharacter, which holds ASCII and
                            // full-width punctuation.
                            if (!StringUtils.isEmpty(customBuilder.editText.getText().toString())) {
                                String specialCharacter = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
                                String ediText=customBuilder.editText.getText().toString();
                                // The loop stops at the first banned character: for "Team#1" it
                                // finds '#' at index 4, shows the message with "#" appended and
                                // returns before dismiss, so the dialog stays open for editing.
                                for(int i=0;i<ediText.length();i++){
                                    if(specialCharacter.indexOf(String.valueOf(ediText.charAt(i)))!=-1){
                                        showToast(Utils.getString(R.string.mobark_group_name_not_special_char)+String.valueOf(ediText.charAt(i)));
                                        return;
                                    }
                                }
                                dialog.dismiss();
                                // The raw, untrimmed text is read again and passed with the
                                // handler from getmHandler().
                                ImFriendsManger.getInstance(GroupManageActivity.this).addGroup(getmHandler(),customBuilder.editText.getText().toString());
                                hiddenSoftInput();
                            }else{
                                Toast.makeText(GroupManageActivity.this,Utils.getString(R.string.mobark_group_name_not_empty), Toast.LENGTH_LONG).show();
                            }
                        }
                    }).create().show();
                }
            }

        });

        dragListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row taps are handed to the adapter by position; what they do is decided there.
                dragListAdapter.centerClick(position);
            }
        });

        dragListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // pointToPosition gives INVALID_POSITION for touches outside any row, and
                // returning false lets the list go on handling the event, so scrolling, dragging
                // and item clicks still work.
                if (dragListView.pointToPosition((int) event.getX(), (int) event.getY()) == AdapterView.INVALID_POSITION) {
                    dragListAdapter.otherClick();
                }
                return false;
            }
        });
        viewAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dragListAdapter.otherClick();
            }
        });
        viewHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dragListAdapter.otherClick();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setHeader uses the inherited backImage and titleText, which must be set by this point;
        // its back button just finishes the activity.
        setHeader();
    }
    private void setHeader() {
        backImage.setVisibility(View.VISIBLE);
        titleText.setText(Utils.getString(R.string.friendgroupmanager_title));
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                GroupManageActivity.this.finish();
            }
        });

    }
    /**
     * Shows a one-item action sheet, so only item 0 triggers the delete. The row at the adapter's
     * getDelPosition must already be valid: its item is cast to FriendtypeHandleResponse.TypeInfo
     * and its typeid and typename go to delGroup. The sheet closes after the request is sent, and
     * a touch outside it also dismisses it.
     */
    public void showDeleteWindow(){
        final ActionSheet menuView=new ActionSheet(GroupManageActivity.this);
        menuView.setTitle(Utils.getString(R.string.mobark_dele_group_into_default));
        menuView.setCancelButtonTitle(Utils.getString(R.string.cancel));
        menuView.addItems(new String[]{Utils.getString(R.string.delete)});
        menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                if(itemPosition==0){
                    FriendtypeHandleResponse.TypeInfo i = (FriendtypeHandleResponse.TypeInfo) dragListAdapter.getItem(dragListAdapter.getDelPosition());
                    ImFriendsManger.getInstance(GroupManageActivity.this).delGroup(getmHandler(),i.typeid,i.typename);
                    menuView.dismissMenu();
                }
            }
        });
        menuView.setCancelableOnTouchMenuOutside(true);
        menuView.showMenu();
    }
}
