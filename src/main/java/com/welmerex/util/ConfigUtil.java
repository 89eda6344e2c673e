/*
 * Exposes build-time switches, read from string resources, as final fields of a lazily created
 * singleton. Every field is evaluated once, when getInstance first builds the instance, through
 * the context held by Global. That context must therefore be set before the first call, and later
 * resource changes are never seen.
 */
package com.welmerex.util;

import com.welmerex.mobileark.model.Global;
import com.gzgas.mobileark.R;

public class ConfigUtil {
	private static ConfigUtil mInstance = null;

	private ConfigUtil() {
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance.
	 */
	public static synchronized ConfigUtil getInstance() {
		if (mInstance == null) {
			mInstance = new ConfigUtil();
		}
		return mInstance;
	}

    // Config start

    public final boolean VPN_HIDDEN = "true".equalsIgnoreCase(Global.getInstance().getContext().getResources().getString(R.string.vpn_ishidden));

    /**
     * VPN_HIDDEN, this flag and the next two compare ignoring case, so "TRUE" enables them. The
     * flags from DISABLE_IP_PORT on use equals and accept only lowercase "true".
     */
    public final boolean VPN_SMS_ENABLED = "true".equalsIgnoreCase(Global.getInstance().getContext().getResources().getString(R.string.vpnSMSIsEnabled));

    public final boolean ALLOW_MESSAGE_LOGIN = "true".equalsIgnoreCase(Global.getInstance().getContext().getResources().getString(R.string.message_login));

	public final boolean ALLOW_RETRIEVE_PASSWORD = "true".equalsIgnoreCase(Global.getInstance().getContext().getResources().getString(R.string.password_forget_show));
	
	public final boolean  DISABLE_IP_PORT= "true".equals(Global.getInstance().getContext().getResources().getString(R.string.disable_ip_port));

	public final boolean  ARK_VPN_SAME_ACCOUNT= "true".equals(Global.getInstance().getContext().getResources().getString(R.string.ark_vpn_same_account));
	
	/**
	 * Inverted: proxy use is allowed only when the resource reads exactly "false". Any other
	 * value, including "False", disallows it.
	 */
	public final boolean  ARK_ALLOW_WIFI_PROXY= "false".equals(Global.getInstance().getContext().getResources().getString(R.string.is_agent_forbidden));

    public final String PHONEHD_SCREEN_TYPE = Global.getInstance().getContext().getResources().getString(R.string.screen_orientation);

    public final boolean LOG_ENABLE_FILE = "true".equals(Global.getInstance().getContext().getResources().getString(R.string.is_log_file));

    public final boolean LOG_ENABLE_CONSOLE = "true".equals(Global.getInstance().getContext().getResources().getString(R.string.is_log_console));
    
    /**
     * The resource is parsed as a whole number and multiplied by 1000, so "30" gives 30000. A
     * non-numeric value makes Long.parseLong throw, and getInstance fails.
     */
    public final long RESPONSE_TOO_LONG_TIME = Long.parseLong(Global.getInstance().getContext().getResources().getString(R.string.response_wait_too_long_time))*1000;

    /**
     * Always false on a device that ActivityUtil.isPad reports as a pad, whatever the resource
     * says.
     */
    public final boolean SHOW_SPECIFICATION = !ActivityUtil.isPad(Global.getInstance().getContext()) && "true".equals(Global.getInstance().getContext().getResources().getString(R.string.is_show_specification));
    
	
    // Config end
}
