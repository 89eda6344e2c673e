package com.tencent.tauth;

/**
 * Stand-in for the QQ share SDK's result listener type (the SDK is not available here). The
 * stand-in Tencent never shares, so nothing is ever reported to it.
 */
public interface IUiListener {
}
