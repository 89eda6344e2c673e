package com.sangfor.ssl;

/**
 * Stand-in for the Sangfor SSL VPN client library's callback interface (the library itself is not
 * available). The stand-in SangforAuth never connects, so only failures are ever reported here.
 */
public interface IVpnDelegate {

	void vpnCallback(int vpnResult, int authType);

	void reloginCallback(int vpnResult, int authType);

	void vpnRndCodeCallback(byte[] code);
}
