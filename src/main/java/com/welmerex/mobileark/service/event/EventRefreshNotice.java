package com.welmerex.mobileark.service.event;

/**
 * EventBus event: the locally stored notices changed; screens showing them reload.
 */
public class EventRefreshNotice {
}
