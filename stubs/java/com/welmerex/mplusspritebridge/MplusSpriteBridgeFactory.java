package com.welmerex.mplusspritebridge;

/*
 * Stand-in for the M+ host SDK's sprite bridge (a host program's SDK, not available). There is
 * no M+ host here, so every request is answered as failed: {"code":-1,"message":"..."}.
 */
public class MplusSpriteBridgeFactory {
	private static final MplusSpriteBridgeFactory INSTANCE = new MplusSpriteBridgeFactory();

	public static MplusSpriteBridgeFactory getInstance() {
		return INSTANCE;
	}

	public void invoke(String json, MplusSpriteBridgeCallbackListener listener) {
		if (listener != null) {
			listener.callback("{\"code\":-1,\"message\":\"no M+ host\"}");
		}
	}
}
