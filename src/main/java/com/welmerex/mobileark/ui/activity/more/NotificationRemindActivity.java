/*
 * Shows and edits this user's notification settings: a master flag, a quiet-hours window stored as
 * whole hours, seven per-category push flags and a list of specially followed users. onCreate asks
 * the server for the current settings, and initHandler copies that answer into the fields and
 * draws the screen. A switch tap first flips its local flag and records its key in changeStatus,
 * then sends the whole settings set. If that save fails, setStatusBack flips the flag back; if it
 * succeeds, initToggleBtn redraws every switch. The hour picker and the special-attention screen
 * also finish by resaving everything through setDisturbReq.
 */
package com.welmerex.mobileark.ui.activity.more;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.mobileark.net.event.more.GetDisturbDetailsReq;
import com.welmerex.mobileark.net.event.more.SetDisturbDetailsReq;
import com.welmerex.mobileark.net.obj.ConcermedInfo;
import com.welmerex.mobileark.net.obj.ConcermedUser;
import com.welmerex.mobileark.net.rsp.more.GetDisturbDetailsResp;
import com.welmerex.mobileark.net.rsp.more.SetDisturbDetailsResp;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.widget.DoublePicker;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.Utils;
import com.gzgas.mobileark.R;

import java.util.ArrayList;

/**
 * 消息通知设置
 */
public class NotificationRemindActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for SpecialAttentionActivity; onActivityResult only acts on results carrying
     * this code.
     */
    public static final int SPECAIL = 0x1;
    /**
     * Intent extra keys shared with SpecialAttentionActivity; CONCERMEDUSERS is also the key read
     * back from its result.
     */
    public static final String STARTTIME = "startTime";
    public static final String ENDTIME = "endTime";
    public static final String CONCERMEDLISTS = "concermedLists";
    public static final String CONCERMEDUSERS = "concermedUsers";
    public static final String DISTURBFLAG = "disturbFlag";
    private RelativeLayout time_rl;
    private RelativeLayout person_rl;
    private Button open_bt;
    private Button im_bt;
    private Button circle_bt;
    private Button to_do_bt;
    private Button app_bt;
    private Button system_bt;
    private Button anno_bt;
    private Button feedback_bt;
    private TextView time_tv;
    private TextView startTime_tv;
    private TextView endTime_tv;
    private TextView person_num;
    private LinearLayout receive_msg_lay;
    private LinearLayout receive_setting;
    /**
     * Empty until the load answer arrives; the two times then hold an hour string such as "7",
     * "07" or "23", never the four-digit server form.
     */
    private String disturbFlag = "";
    private String startTime = "";
    private String endTime = "";
    /**
     * Replaced wholesale by the server lists on load; concermedLists is sent back in full with
     * every save, so its flags must stay in step with the status fields below.
     */
    private ArrayList<ConcermedInfo> concermedLists = new ArrayList<ConcermedInfo>();
    private ArrayList<ConcermedUser> concermedUsers = new ArrayList<ConcermedUser>();
    /**
     * Per-category switch values mirrored from concermedLists by getStatus; "0" draws the switch
     * off and any other value draws it on, and a category missing from the list keeps "0".
     */
    private String imStatus = "0";
    private String circleStatus = "0";
    private String toDoStatus = "0";
    private String appStatus = "0";
    private String systemStatus = "0";
    private String annoStatus = "0";
    private String feedbackStatus = "0";
    /**
     * Push-type key ("im", "quanzi", ...) or "open" for the switch whose save is pending, so a
     * failed save knows what to flip back; reset to empty after each save answer.
     */
    private String changeStatus = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeader();

        // The answer is delivered to initHandler, which fills every field; until then the fields
        // keep their empty or "0" defaults.
        GetDisturbDetailsReq gRequest = new GetDisturbDetailsReq();
        GetDisturbDetailsResp gResponse = new GetDisturbDetailsResp();
        sendHttpMsg(gRequest, gResponse);
    }

    private void setHeader() {
        backImage.setVisibility(View.VISIBLE);
        titleText.setText(Utils.getString(R.string.more_msg_notification_setting));
    }

    @Override
    public void findAllButton() {
        super.findAllButton();
        open_bt = (Button) this.findViewById(R.id.open_bt);
        im_bt = (Button) this.findViewById(R.id.im_bt);
        circle_bt = (Button) this.findViewById(R.id.circle_bt);
        to_do_bt = (Button) this.findViewById(R.id.to_do_bt);
        app_bt = (Button) this.findViewById(R.id.app_bt);
        system_bt = (Button) this.findViewById(R.id.system_bt);
        anno_bt = (Button) this.findViewById(R.id.anno_bt);
        feedback_bt = (Button) this.findViewById(R.id.feedback_bt);
        time_tv = (TextView) findViewById(R.id.time_tv);
        startTime_tv = (TextView) findViewById(R.id.startTime);
        endTime_tv = (TextView) findViewById(R.id.endTime);
        person_num = (TextView) findViewById(R.id.person_num);
        time_rl = (RelativeLayout) this.findViewById(R.id.time_rl);
        person_rl = (RelativeLayout) findViewById(R.id.person_rl);
        receive_msg_lay = (LinearLayout) findViewById(R.id.receive_msg_lay);
        receive_setting = (LinearLayout) findViewById(R.id.receive_setting);
        open_bt.setOnClickListener(this);
        im_bt.setOnClickListener(this);
        circle_bt.setOnClickListener(this);
        to_do_bt.setOnClickListener(this);
        app_bt.setOnClickListener(this);
        system_bt.setOnClickListener(this);
        anno_bt.setOnClickListener(this);
        feedback_bt.setOnClickListener(this);
        time_rl.setOnClickListener(this);
        person_rl.setOnClickListener(this);
    }

    @Override
    public void initHandler(Message msg) {
        // Message 1076 carrying a GetDisturbDetailsResp is the load answer; 1077 carrying a
        // SetDisturbDetailsResp is the answer to a save.
        if (msg.what == 1076) {
            if (msg.obj instanceof GetDisturbDetailsResp) {
                GetDisturbDetailsResp resp = (GetDisturbDetailsResp) msg.obj;
                if (resp.isOK()) {
                    disturbFlag = resp.getDisturbFlage();
                    startTime = resp.getStartTime();
                    endTime = resp.getEndTime();
                    concermedLists = resp.getConcermedInfo();
                    concermedUsers = resp.getConcermedUser();
                    // The followed-user count is shown with a "人" suffix, e.g. three users give
                    // "3人".
                    person_num.setText(concermedUsers.size() + "人");
                    setStartTimeAndEndTime(startTime, endTime);
                    getStatus(concermedLists);
                    // With the master flag at "0" only the time label is greyed; initToggleBtn is
                    // not called, so the switch images are not redrawn by this answer.
                    if ("0".equals(disturbFlag)) {
                        time_tv.setTextColor(Color.parseColor(Utils
                                .getString(R.color.m_grey_bgcolor_light)));
                    } else {
                        setBottomVisibility(true);
                        initToggleBtn();
                    }
                } else {
                    // Duration 0 is Toast.LENGTH_SHORT; the fields keep their defaults when the
                    // load fails.
                    Toast.makeText(
                            NotificationRemindActivity.this,
                            resp.getResultmessage(),
                            0).show();
                }
            }
        } else if (msg.what == 1077) {
            if (msg.obj instanceof SetDisturbDetailsResp) {
                SetDisturbDetailsResp resp = (SetDisturbDetailsResp) msg.obj;
                if (resp.isOK()) {
                    // onClick already flipped the field before sending, so redrawing from the
                    // fields shows the saved state.
                    initToggleBtn();
                    changeStatus  = "";
                } else {
                    Toast.makeText(
                            NotificationRemindActivity.this,
                            resp.getResultmessage(),
                            0).show();
                    // Undo the flip named by changeStatus. Saves started by the hour picker or the
                    // user screen leave changeStatus empty, so nothing is reverted unless a list
                    // entry has an empty push type.
                    setStatusBack(changeStatus);
                    changeStatus = "";
                }
            }
        }
    }
    /**
     * Shows or hides the receive-message and receive-setting sections together; if both are
     * already visible nothing is touched.
     */
    private void setBottomVisibility(boolean visibility) {
        if(visibility){
            if(receive_msg_lay.getVisibility() == View.VISIBLE &&
                    receive_setting.getVisibility() == View.VISIBLE){
                return;
            }else{
                receive_msg_lay.setVisibility(View.VISIBLE);
                receive_setting.setVisibility(View.VISIBLE);
            }
        }else{
            receive_msg_lay.setVisibility(View.GONE);
            receive_setting.setVisibility(View.GONE);
        }
    }
    /**
     * Turns two hour strings into the two time labels and may rewrite the startTime/endTime
     * fields. An empty start replaces both ends with 23 and 7. One-digit hours are padded only for
     * display, and four-digit values keep their first two digits, which are also stored. Only an
     * empty start triggers the defaults; a non-empty start expects a numeric end.
     */
    private void setStartTimeAndEndTime(String time1, String time2) {
        if (time1.equals("")) {
            time1 = "23";
            startTime = "23";
            time2 = "7";
            endTime = "7";
        }

        if (time1.length() == 1) {
            time1 = "0" + time1;
        }

        if (time2.length() == 1) {
            time2 = "0" + time2;
        }
        
        // Four-digit server form: "2300" becomes "23" and is kept in startTime, so later saves can
        // append "00" again.
        if (time1.length() == 4) {
            time1 = time1.substring(0, 2);
            startTime = time1;
        }
        
        if (time2.length() == 4) {
            time2 = time2.substring(0, 2);
            endTime = time2;
        }
        String before = "";

        // A window that wraps past midnight marks its end as next day: 23 and 7 show "23:00" and
        // "次日 07:00", while 9 and 18 show "09:00" and "18:00". Equal hours also get the prefix.
        if (Integer.parseInt(time1) >= Integer.parseInt(time2)) {
            before = "次日 ";
        }
        startTime_tv.setText(time1 + ":00");
        endTime_tv.setText(before + time2 + ":00");
    }

    /**
     * Copies each entry's flag into the status field for its push type, matching
     * case-insensitively; unknown types are ignored, and if two entries share a type the later one
     * wins.
     */
    private void getStatus(ArrayList<ConcermedInfo> concermedLists) {
        if (concermedLists.size() > 0) {
            for (int i = 0; i < concermedLists.size();i++) {
                if ("im".equalsIgnoreCase(concermedLists.get(i).getPushtype())) {
                    imStatus = concermedLists.get(i).getFlag();
                } else if ("quanzi".equalsIgnoreCase(concermedLists.get(i)
                        .getPushtype())) {
                    circleStatus = concermedLists.get(i).getFlag();
                } else if ("event".equalsIgnoreCase(concermedLists.get(i)
                        .getPushtype())) {
                    toDoStatus = concermedLists.get(i).getFlag();
                } else if ("application"
                        .equalsIgnoreCase(concermedLists.get(i).getPushtype())) {
                    appStatus = concermedLists.get(i).getFlag();
                } else if ("sysmessage".equalsIgnoreCase(concermedLists.get(i)
                        .getPushtype())) {
                    systemStatus = concermedLists.get(i).getFlag();
                } else if ("affiche".equalsIgnoreCase(concermedLists.get(i)
                        .getPushtype())) {
                    annoStatus = concermedLists.get(i).getFlag();
                } else if ("suggestions".equalsIgnoreCase(concermedLists.get(i)
                        .getPushtype())) {
                    feedbackStatus = concermedLists.get(i).getFlag();
                }
            }
        }
    }

    /**
     * Writes flag into every entry whose push type matches; a key with no entry leaves the list
     * unchanged.
     */
    private void setStatus(String pushtype, String flag) {
        for (int i = 0; i < concermedLists.size();i++) {
            if (pushtype.equalsIgnoreCase(concermedLists.get(i).getPushtype())) {
                concermedLists.get(i).setFlag(flag);
            }
        }
    }
    /**
     * Reverses the flip made in onClick for the given key. For a category, the field is flipped
     * once per matching entry and written back to that entry, so with exactly one entry it returns
     * to its pre-click value; a category with no entry in the list is not flipped back.
     */
    private void setStatusBack(String pushtype) {
        if (pushtype.equalsIgnoreCase("open")){
            disturbFlag = setZeroOrOne(disturbFlag);
        }else {
            for (int i = 0; i < concermedLists.size();i++) {
                if (!pushtype.equalsIgnoreCase(concermedLists.get(i).getPushtype())) {
                    continue;
                }
                if ("im".equalsIgnoreCase(pushtype)) {
                    imStatus = setZeroOrOne(imStatus);
                    concermedLists.get(i).setFlag(imStatus);
                } else if ("quanzi".equalsIgnoreCase(pushtype)) {
                    circleStatus = setZeroOrOne(circleStatus);
                    concermedLists.get(i).setFlag(circleStatus);
                } else if ("event".equalsIgnoreCase(pushtype)) {
                    toDoStatus = setZeroOrOne(toDoStatus);
                    concermedLists.get(i).setFlag(toDoStatus);
                } else if ("application".equalsIgnoreCase(pushtype)) {
                    appStatus = setZeroOrOne(appStatus);
                    concermedLists.get(i).setFlag(appStatus);
                } else if ("sysmessage".equalsIgnoreCase(pushtype)) {
                    systemStatus = setZeroOrOne(systemStatus);
                    concermedLists.get(i).setFlag(systemStatus);
                } else if ("affiche".equalsIgnoreCase(pushtype)) {
                    annoStatus = setZeroOrOne(annoStatus);
                    concermedLists.get(i).setFlag(annoStatus);
                } else if ("suggestions".equalsIgnoreCase(pushtype)) {
                    feedbackStatus = setZeroOrOne(feedbackStatus);
                    concermedLists.get(i).setFlag(feedbackStatus);
                }
            }
        }
    }
    
    /**
     * Toggle helper: "0" gives "1", and anything else, including an empty string, gives "0". A tap
     * before the load answer therefore turns an empty master flag into "1".
     */
    private String setZeroOrOne(String type){
        if("0".equals(type))
            return "1";
        else
            return "0";
    }
    /**
     * Redraws all eight switches from the fields. The master value also sets the time label colour
     * and whether the category sections are shown, so turning it off hides the per-category
     * switches.
     */
    private void initToggleBtn() {
        if ("0".equals(disturbFlag)) {
            open_bt.setBackgroundResource(R.drawable.mobark_off);
            time_tv.setTextColor(Color.parseColor(Utils
                    .getString(R.color.m_grey_bgcolor_light)));
            setBottomVisibility(false);
        } else {
            open_bt.setBackgroundResource(R.drawable.mobark_on);
            time_tv.setTextColor(Color.parseColor(Utils
                    .getString(R.color.m_font_color_normal)));
            setBottomVisibility(true);
        }
        if ("0".equals(imStatus)) {
            im_bt.setBackgroundResource(R.drawable.mobark_off);
        } else {
            im_bt.setBackgroundResource(R.drawable.mobark_on);
        }
        if ("0".equals(circleStatus)) {
            circle_bt.setBackgroundResource(R.drawable.mobark_off);
        } else {
            circle_bt.setBackgroundResource(R.drawable.mobark_on);
        }
        if ("0".equals(toDoStatus)) {
            to_do_bt.setBackgroundResource(R.drawable.mobark_off);
        } else {
            to_do_bt.setBackgroundResource(R.drawable.mobark_on);
        }
        if ("0".equals(appStatus)) {
            app_bt.setBackgroundResource(R.drawable.mobark_off);
        } else {
            app_bt.setBackgroundResource(R.drawable.mobark_on);
        }
        if ("0".equals(systemStatus)) {
            system_bt.setBackgroundResource(R.drawable.mobark_off);
        } else {
            system_bt.setBackgroundResource(R.drawable.mobark_on);
        }
        if ("0".equals(annoStatus)) {
            anno_bt.setBackgroundResource(R.drawable.mobark_off);
        } else {
            anno_bt.setBackgroundResource(R.drawable.mobark_on);
        }
        if ("0".equals(feedbackStatus)) {
            feedback_bt.setBackgroundResource(R.drawable.mobark_off);
        } else {
            feedback_bt.setBackgroundResource(R.drawable.mobark_on);
        }

    }

    @Override
    public void initLayout() {
        setContentView(R.layout.mobark_circle_notification_remind);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.open_bt: // 消息通知开关(总开关，控制其他一切开关)
            // The master flag is a field of its own, not a list entry, so the no-argument
            // setDisturbReq is used.
            disturbFlag = setZeroOrOne(disturbFlag);
            changeStatus = "open";
            setDisturbReq();
            break;
        case R.id.time_rl:
            // The picker needs integers; if nothing was loaded yet it opens on 23 to 7. Stored
            // values such as "07" parse to 7.
            if ("".equals(startTime) || "".equals(endTime)) {
                startTime = "23";
                endTime = "7";
            }
            onDoublePicker(Integer.parseInt(startTime),
                    Integer.parseInt(endTime));
            break;
        case R.id.person_rl:
            // The next screen receives four-digit HHMM strings: "7" becomes "0700" and "23"
            // becomes "2300".
            String startTimeStr = "";
            String endTimeStr = "";
            if (startTime.length() == 1) {
                startTimeStr = "0" + startTime + "00";
            } else {
                startTimeStr = startTime + "00";
            }
            if (endTime.length() == 1) {
                endTimeStr = "0" + endTime + "00";
            } else {
                endTimeStr = endTime + "00";
            }
            Intent intent = new Intent(this, SpecialAttentionActivity.class);
            intent.putExtra(STARTTIME, startTimeStr);
            intent.putExtra(ENDTIME, endTimeStr);
            intent.putExtra(CONCERMEDLISTS, concermedLists);
            intent.putExtra(CONCERMEDUSERS, concermedUsers);
            intent.putExtra(DISTURBFLAG, disturbFlag);
            startActivityForResult(intent, SPECAIL);
            break;
        case R.id.im_bt: // 消息通知开关(即时通讯类型)
            // Each category case follows the same order: flip the field, record its key, then
            // save. The key must equal the push type in concermedLists, or setStatus and
            // setStatusBack find no entry.
            imStatus = setZeroOrOne(imStatus);
            changeStatus = "im";
            setDisturbReq(imStatus);
            break;
        case R.id.circle_bt: // 消息通知开关(圈子类型)
            circleStatus = setZeroOrOne(circleStatus);
            changeStatus = "quanzi";
            setDisturbReq(circleStatus);
            break;
        case R.id.to_do_bt: // 消息通知开关(待办流程类型)
            toDoStatus = setZeroOrOne(toDoStatus);
            changeStatus = "event";
            setDisturbReq(toDoStatus);
            break;
        case R.id.app_bt: // 消息通知开关(应用入口通告)
            appStatus = setZeroOrOne(appStatus);
            changeStatus = "application";
            setDisturbReq(appStatus);
            break;
        case R.id.system_bt: // 消息通知开关(系统消息)
            systemStatus = setZeroOrOne(systemStatus);
            changeStatus = "sysmessage";
            setDisturbReq(systemStatus);
            break;
        case R.id.anno_bt: // 消息通知开关(公告公示类型)
            annoStatus = setZeroOrOne(annoStatus);
            changeStatus = "affiche";
            setDisturbReq(annoStatus);
            break;
        case R.id.feedback_bt: // 消息通知开关(意见反馈消息)
            feedbackStatus = setZeroOrOne(feedbackStatus);
            changeStatus = "suggestions";
            setDisturbReq(feedbackStatus);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SPECAIL && resultCode == RESULT_OK) {
            // Only the user list comes back from the special-attention screen. The count label is
            // refreshed and the settings are saved with it.
            concermedUsers = (ArrayList<ConcermedUser>) data
                    .getSerializableExtra(CONCERMEDUSERS);
            person_num.setText(concermedUsers.size() + "人");
            setDisturbReq();
        }
    }

    /**
     * Builds and sends a full save after writing flag into the concermedLists entry named by
     * changeStatus. Times are padded to HHMM as for the special-attention screen, e.g. start "7"
     * and end "23" are sent as "0700" and "2300".
     */
    private void setDisturbReq(String flag) {
        String startTimeStr = "";
        String endTimeStr = "";
        if (startTime.length() == 1) {
            startTimeStr = "0" + startTime + "00";
        } else {
            startTimeStr = startTime + "00";
        }
        if (endTime.length() == 1) {
            endTimeStr = "0" + endTime + "00";
        } else {
            endTimeStr = endTime + "00";
        }
        setStatus(changeStatus, flag);
        // The request gets fresh ConcermedUser objects carrying only the login id, so
        // concermedUsers itself is not changed by building it.
        ArrayList<ConcermedUser> Users = new ArrayList<ConcermedUser>();
        for (int i = 0; i < concermedUsers.size(); i++) {
            ConcermedUser concermedUser = new ConcermedUser();
            concermedUser.setLoginid(concermedUsers.get(i).getLoginid());
            Users.add(concermedUser);
        }
        SetDisturbDetailsReq req = new SetDisturbDetailsReq(disturbFlag,
                startTimeStr, endTimeStr, concermedLists, Users);
        SetDisturbDetailsResp resp = new SetDisturbDetailsResp();
        sendHttpMsg(req, resp);
    }

    /**
     * Sends the current fields unchanged. It is used when the master flag, the hours or the user
     * list changed, none of which needs a concermedLists entry updated.
     */
    private void setDisturbReq() {
        String startTimeStr = "";
        String endTimeStr = "";
        if (startTime.length() == 1) {
            startTimeStr = "0" + startTime + "00";
        } else {
            startTimeStr = startTime + "00";
        }
        if (endTime.length() == 1) {
            endTimeStr = "0" + endTime + "00";
        } else {
            endTimeStr = endTime + "00";
        }

        ArrayList<ConcermedUser> Users = new ArrayList<ConcermedUser>();
        for (int i = 0; i < concermedUsers.size(); i++) {
            ConcermedUser concermedUser = new ConcermedUser();
            concermedUser.setLoginid(concermedUsers.get(i).getLoginid());
            Users.add(concermedUser);
        }
        SetDisturbDetailsReq req = new SetDisturbDetailsReq(disturbFlag,
                startTimeStr, endTimeStr, concermedLists, Users);
        SetDisturbDetailsResp resp = new SetDisturbDetailsResp();
        sendHttpMsg(req, resp);
    }

    /**
     * Opens a two-column hour picker and saves the chosen window as soon as it is picked; start
     * and end serve directly as indexes.
     */
    public void onDoublePicker(int start, int end) {
        final ArrayList<String> data = new ArrayList<String>();
        // Index i holds the string of i, so each index equals its hour from 0 to 23, matching the
        // start and end passed to setSelectedIndex.
        for (int i = 0; i < 24; i++) {
            data.add("" + i);
        }
        DoublePicker picker = new DoublePicker(this, data, data);
        picker.setDividerVisible(true);
        picker.setCycleDisable(false);
        picker.setSelectedIndex(start, end);
        picker.setFirstLabel("", null);
        picker.setSecondLabel("", "");
        picker.setTextSize(ActivityUtil.dip2px(this, 6.0F));
        picker.setContentPadding(10, 10);
        picker.setDividerColor(Color.parseColor(Utils
                .getString(R.color.m_divider_line_color)));
        picker.setOnPickListener(new DoublePicker.OnPickListener() {
            @Override
            public void onPicked(int selectedFirstIndex, int selectedSecondIndex) {
                // Labels are drawn first, then the raw picked strings overwrite the fields. A pick
                // of 7 is stored as "7", and setDisturbReq pads it to "0700". Picked strings are
                // never empty, so the 23-to-7 defaults do not apply here.
                setStartTimeAndEndTime(data.get(selectedFirstIndex),
                        data.get(selectedSecondIndex));
                startTime = data.get(selectedFirstIndex);
                endTime = data.get(selectedSecondIndex);
                setDisturbReq();
            }
        });
        picker.show();
    }
}
