package com.welmerex.mobileark.service.event;

/**
 * EventBus event: the locally stored to-dos changed; screens showing them reload.
 */
public class EventRefreshRemind {
}
