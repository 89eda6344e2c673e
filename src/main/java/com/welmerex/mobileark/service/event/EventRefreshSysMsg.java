package com.welmerex.mobileark.service.event;

/**
 * EventBus event: the locally stored system messages changed; screens showing them reload.
 */
public class EventRefreshSysMsg {
}
