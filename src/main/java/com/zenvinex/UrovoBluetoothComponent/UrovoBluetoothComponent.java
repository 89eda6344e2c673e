/*
 * Bridges a JavaScript host to a Bluetooth printer: `call` dispatches named commands, and
 * connection results return to JavaScript callbacks whose names the host supplies. Connecting is
 * two-step: a worker thread rebuilds the bonded-device list and map, then posts a message code to
 * `mHandler`, which asks `blueCon` to connect. `blueCon` reports back through the listener methods
 * at the end, which set `isConnecting` and post further codes. `mHandler` turns these into JSON
 * for the callbacks. `init` must run before any command, because it sets `mContext` and `blueCon`;
 * `release` undoes it.
 */
package com.zenvinex.UrovoBluetoothComponent;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zenvinex.UrovoBluetoothComponent.stub.Component;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The component is also the listener passed to `BluetoothControler.getInstance`, so the
 * controller's connection events arrive in the overridden `on...` methods below.
 */
public class UrovoBluetoothComponent extends Component implements BluetoothControler.BluetoothPrintListener {

    
    private Context mContext;
    private BluetoothControler blueCon;
	  private BluetoothAdapter blueAdapter;  //蓝牙适配器
    private BluetoothBrocast bluetoothBrocast;
    /**
     * Keys are "name:address". This list keeps the order bonded devices were read in, and the map
     * finds a device by the same key; both are rebuilt together on each refresh.
     */
    private List<String> deviceList;
    private HashMap<String, BluetoothDevice> mapDevice;
    /**
     * A "name:address" key from the host, used to find a device in `mapDevice` under message code
     * 4.
     */
    private String chooseDeviceName = null;
    /**
     * Names of JavaScript functions set by `connectService` or `choosePrinter`; they are inserted
     * as-is in front of the call parentheses.
     */
    public String UrovoBluetoothCallBack = "";
    public String allAssoPrintersCallBack = "";
    /**
     * Set by the listener callbacks and the broadcast receiver, and read by every command that
     * needs an open printer connection.
     */
    private boolean isConnecting = false;

    private String printText;
    private String address;
    private int fontSize;
    private int spaceNum;

    private int preIndex;

    /**
     * Created with no Looper argument, so messages run on the thread that built this component.
     * Worker-thread and controller results reach the UI and JavaScript through it. Codes: 0
     * connect first bonded device, 1 connected, 2 failed, 3 broken, 4 connect chosen device, 5 no
     * bonded devices.
     */
    private Handler mHandler  =  new  Handler()  {  
  		@Override
  		public  void  handleMessage(Message msg)  {  
  			  switch (msg.what) {
            case 0:
                // Code 0 is sent by `connectService`, and the first bonded device in the list is
                // tried.
                if(deviceList != null && deviceList.size() > 0) {
                    BluetoothDevice device = mapDevice.get(deviceList.get(0));
                    blueCon.connect(device);
                }
                else {
                    Toast.makeText(mContext,"没有打印机",Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                // The flag is checked again because a disconnect may have cleared it before this
                // message ran.
                if (isConnecting){//目前是否连接上
                    JSONObject jsonData = new JSONObject();
                    try{
                      jsonData.put("code", 0);
                    }catch(JSONException e){
                      e.printStackTrace();
                    }
                    try{
                      jsonData.put("Mess", "已连接上： " + msg.obj);
                    }catch(JSONException e){
                      e.printStackTrace();
                    }
                    // Reports code 0 with "name:address" from `onConnected`, then sends the whole
                    // bonded list to the second callback.
                    urovoBluetoothCallBack(jsonData);
                    //返回所有已绑定的设备
                    allAssoPrintersCallBack(deviceList);
                }else {
                    Toast.makeText(mContext, "没有连接打印机", Toast.LENGTH_SHORT).show();
                }
                break;
  			    case 2:
                JSONObject onnectFailed = new JSONObject();
                try{
                  onnectFailed.put("code", 1);
                }catch(JSONException e){
                  e.printStackTrace();
                }
                try{
                  onnectFailed.put("Mess", "连接失败 11");
                }catch(JSONException e){
                  e.printStackTrace();
                }
                urovoBluetoothCallBack(onnectFailed);

                break;
            case 3:
                JSONObject jsonDataConnectedBroken = new JSONObject();
                try{
                  jsonDataConnectedBroken.put("code", 1);
                }catch(JSONException e){
                  e.printStackTrace();
                }
                try{
                  jsonDataConnectedBroken.put("Mess", "连接断开 ");
                }catch(JSONException e){
                  e.printStackTrace();
                }

                urovoBluetoothCallBack(jsonDataConnectedBroken);
                break;
            case 4:
                // If `chooseDeviceName` is not an exact key in the map, the lookup gives null and
                // only a toast is shown.
                BluetoothDevice device = mapDevice.get(chooseDeviceName);
                if(device != null) {
                    blueCon.connect(device);
                }
                else {
                    Toast.makeText(mContext,"没有这个打印机",Toast.LENGTH_SHORT).show();
                }
                break;
            // Code 5 comes from `initDeviceListInThread` when there are no bonded devices, so the
            // host learns it must pair a printer first.
            case 5:
                JSONObject jsonData = new JSONObject();
                try{
                  jsonData.put("code", 1);
                }catch(JSONException e){
                  e.printStackTrace();
                }
                try{
                  jsonData.put("Mess", "请先绑定设备");
                }catch(JSONException e){
                  e.printStackTrace();
                }

                urovoBluetoothCallBack(jsonData);
                break;
            }         
  		}  
  	};  

	@Override
	public void init() {
        super.init();
        mContext = helper_getAndroidContext();

        blueCon = BluetoothControler.getInstance(mContext, this);
        bluetoothBrocast = new BluetoothBrocast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        // This receiver stays registered until `release` unregisters it, so each `init` needs one
        // matching `release`.
        mContext.registerReceiver(bluetoothBrocast, filter);
	}

 /*
 * 动态判断当前活动中是否支持蓝牙，及是否开启
 */
    public boolean checkBlueAvailable(){
        // True only when an adapter exists and is neither off nor turning off. In those two states
        // the Bluetooth settings screen is opened instead, which needs the host context to be an
        // Activity or the cast fails.
        boolean retValue = false;
      blueAdapter=BluetoothAdapter.getDefaultAdapter();
      //是否支持蓝牙
      if(blueAdapter==null){ 
         Toast.makeText(mContext,"设备不支持蓝牙",Toast.LENGTH_SHORT).show();
     }else{
         //支持蓝牙，判断蓝牙是否打开，去打开设备的蓝牙
        if(blueAdapter.getState()==BluetoothAdapter.STATE_OFF||blueAdapter.getState()==BluetoothAdapter.STATE_TURNING_OFF){ 
             Toast.makeText(mContext,"请打开蓝牙设备",Toast.LENGTH_SHORT).show();
            Activity activity = (Activity)this.helper_getAndroidContext(); 
            Intent serverIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS); 
            activity.startActivity(serverIntent);
        }
        else{
            retValue = true;
        }
     }
        return retValue;
    }
    
    /**
     * 在新线程中初始化设备列表
     * @param what Handler MSG
     */
    private void initDeviceListInThread(final int what) {
        // This runs off the calling thread, but `deviceList` and `mapDevice` are also read by
        // `mHandler` and `call`. It relies on `blueAdapter` having been set by
        // `checkBlueAvailable` before it is called.
        new Thread() {
            public void run() {
                //先停止搜索
                blueAdapter.cancelDiscovery();
                // Any current connection is dropped before reconnecting, so a refresh always ends
                // with at most the newly requested connection.
                if(blueCon != null) {
                    blueCon.disConnect();
                }
                Set<BluetoothDevice> deviceSet = blueAdapter.getBondedDevices();
                if(deviceSet != null && deviceSet.size() > 0){
                    Log.i("print", "sendEmptyMessage");
                    if(deviceList == null) {
                        deviceList = new ArrayList<String>();
                    }
                    if(mapDevice == null) {
                        mapDevice = new HashMap<String, BluetoothDevice>();
                    }
                    if(deviceList != null && deviceList.size() > 0) {
                        deviceList.clear();
                    }
                    if(mapDevice != null && mapDevice.size() > 0) {
                        mapDevice.clear();
                    }
                    int count = 0;
                    for (BluetoothDevice device:deviceSet) {
                        String key=device.getName()+":"+device.getAddress();
                        deviceList.add(key);
                        mapDevice.put(key,device);
                        count++;
                    }
                    // The caller's code is posted only after both collections are filled, so the
                    // handler sees a complete list.
                    mHandler.sendEmptyMessage(what);
                }
                else{
                  mHandler.sendEmptyMessage(5);
                }
            }
        }.start();//启动线程
    }


	@Override
	public void release() {
        // 解除注册的广播
        if (blueAdapter != null) {
            blueAdapter.cancelDiscovery();
        }
        if (blueCon != null) {
            blueCon.destroy();
        }
        isConnecting = false;
        // Throws if the receiver is not registered, so this must follow a successful `init`.
        mContext.unregisterReceiver(bluetoothBrocast);
	}

	@Override
	public View getView() {
		return null;
	}
	@Override
	public void set(String name, String value) {
	}

	@Override
	public String get(String name) {
		return null;
	}

	@Override
	public String call(String functionName, String param1,String param2, String param3, String param4, String param5, String param6, String param7) {
    if (functionName == null) {
        return null;
    }
    switch(functionName){
      case "openBluetooth"://打开蓝牙
        String str = null;
        blueAdapter=BluetoothAdapter.getDefaultAdapter();
        //是否支持蓝牙
        if(blueAdapter==null){ 
           Toast.makeText(mContext,"设备不支持蓝牙",Toast.LENGTH_SHORT).show();
       }else{
           //支持蓝牙，打开蓝牙设置界面
          Activity activity = (Activity)this.helper_getAndroidContext(); 
          Intent serverIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS); 
          activity.startActivity(serverIntent);
       }
       return str;
      case "connectService"://连接服务
        Log.i("print", "connectService");
        // Callback names are saved before the availability check, so later connection events use
        // them even if Bluetooth is off now.
        UrovoBluetoothCallBack = param1;//连接的回掉
        allAssoPrintersCallBack = param2;//已绑定打印机列表的回调
        if(this.checkBlueAvailable()) {
            //发现绑定的设备，并连接第一个
            if(!isConnecting) {
                initDeviceListInThread(0);
            }
            else {
                Toast.makeText(mContext, "已连接上： " + deviceList.get(0), Toast.LENGTH_LONG).show();
            }
        }
        break;
      case "isConnect"://是否连接成功
        String str1 = null;
        if(this.checkBlueAvailable()) {
            if (isConnecting){
              // The reply names `deviceList.get(0)`, the first bonded entry, as the connected
              // printer.
              str1 = "已连接上"+ deviceList.get(0);
            }else{
              str1 = "没有打印机连接";
            }
        }
        return  str1;
      case "choosePrinter"://选择打印机，连接
        chooseDeviceName = param1;
        UrovoBluetoothCallBack = param2;//连接的回掉
        allAssoPrintersCallBack = param3;//已绑定打印机列表的回调
        if(this.checkBlueAvailable()) {
            //发现绑定的设备，并连接
            initDeviceListInThread(4);
        }
        break;
		case "setStyle"://设置打印格式
        String str3 = null;
        if(this.checkBlueAvailable()) {
            if (isConnecting){
                printText = param1;//打印文字
                // `Integer.parseInt` throws `NumberFormatException` on text such as "" or "12px",
                // and this leaves `call`.
                fontSize = Integer.parseInt(param2);
                spaceNum = Integer.parseInt(param3);
                // The left margin is clamped to 0..31 spaces: 40 becomes 31, and -3 becomes 0.
                if(spaceNum > 31) {
                    spaceNum = 31;
                }
                if(spaceNum < 0) {
                    spaceNum = 0;
                }
                str3 = "当前要打印的文字为:\n" + printText + "\n当前字体大小为为：" + fontSize + "\n当前首行左边距离为" + spaceNum;
            }else{
              str3 = "没有打印机连接";
            }
        }
        return str3;  
      case "print"://开始打印
          String str4 = null;
          if(this.checkBlueAvailable()) { 
            if (isConnecting){
            String content = printText;
            // Each pass prepends one space; with spaceNum 3 and text "AB" the content becomes "
            // AB".
            for(int i = 0; i < spaceNum; i++) {
                content = " " + content;
            }
            if(!isConnecting) {
                Toast.makeText(mContext, "请连接打印机", Toast.LENGTH_SHORT).show();
            }else if(content != null&&content.length() > 0){
              if(blueCon != null){
                try{
                    // The text is encoded as GB2312 bytes, so characters outside that charset do
                    // not print as typed. A successful print returns null, not a message.
                    blueCon.write(content.getBytes("GB2312"), fontSize);
                }catch(Exception e){
                   e.printStackTrace();
                }
              }           
            }
            else{
                str4 = "请先设置字体风格";
            }}else{
              str4 = "没有打印机连接";
            }
        }
        return str4;

    }
		// Reached after `connectService`, `choosePrinter` or an unknown name, so those commands
		// always return null.
		return null;
	}

  // 返回的JS回调的方法(Java 调用 JS)
  public void urovoBluetoothCallBack(JSONObject jsonData) {
    // Builds a call such as `onConn('{"code":0,"Mess":"..."}');`. The JSON is escaped because it
    // sits inside single quotes.
    String formScript = String.format("%s('%s');", UrovoBluetoothCallBack, escapeJs(String.valueOf(jsonData)));
    helper_callJsScript(formScript);
  }
  //返回所有已绑定的设备
  public void allAssoPrintersCallBack(List<String> deviceList) {
    // The list is written in the form `List.toString` gives, such as `[a:1, b:2]`, not as a JSON
    // array.
    String formScript = String.format("%s('%s');",allAssoPrintersCallBack, escapeJs(String.valueOf(deviceList)));
    helper_callJsScript(formScript);
  }

  // 转义后放入JS单引号字符串
  private static String escapeJs(String text) {
    // Backslashes are doubled first, so the backslashes added for quotes and line breaks are not
    // doubled again; "it's" becomes "it\'s".
    return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
  }
	
    /*
     * 监听蓝牙连接过程回调
     */
    @Override
    public boolean onStateChange(int state) {
        // Only states 2 and 3 change the flag; other values leave it as it is. Every callback here
        // returns true.
        boolean retValue = true;
        switch(state) {
        case 2://连接成功
            isConnecting = true;
            break;
        case 3://连接关闭
            isConnecting = false;
            break;
        default:
            break;
        }
        return retValue;
    }
    
    @Override
    public boolean onConnected(String devicesName, String address) {
        boolean retValue = true;
        isConnecting = true;
        // Posts code 1 with "name:address" as the message object, so the handler's JSON carries
        // that text.
        mHandler.sendMessage(mHandler.obtainMessage(1, devicesName + ":" + address));
        return retValue;
    }
    @Override
    public boolean onConnectFailed() {
        boolean retValue = true;
        isConnecting = false;
        System.out.println("sendMessage:连接失败");
        // Sends code 2 with a text object, but the handler's failure JSON uses a fixed message and
        // ignores it.
        mHandler.sendMessage(mHandler.obtainMessage(2, "连接失败"));
        return retValue;
    }
    
    @Override
    public boolean onConnectedBroken() {
        boolean retValue = true;
        isConnecting = false;
        // Code 3 tells JavaScript the link dropped; the flag is cleared first, so commands run
        // before the handler see no connection.
        mHandler.sendMessage(mHandler.obtainMessage(3, "连接断开"));
        return retValue;
    }
    

	
    private class BluetoothBrocast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			if(BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {  
			}else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
			    //搜索完毕
			}else if(BluetoothDevice.ACTION_FOUND.equals(action)) {
				//如果搜到就停止搜索
				blueAdapter.cancelDiscovery();
			}else if(BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)){
			}else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
			    // A link-level disconnect broadcast clears the flag but sends no JavaScript
			    // callback, unlike `onConnectedBroken`.
			    isConnecting = false;
			}
		}
	}
	
	


}
