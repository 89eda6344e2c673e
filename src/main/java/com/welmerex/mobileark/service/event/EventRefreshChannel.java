package com.welmerex.mobileark.service.event;

/**
 * EventBus event: the locally stored channels changed; screens showing them reload.
 */
public class EventRefreshChannel {
}
