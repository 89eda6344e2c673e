package com.welmerex.mobileark.ui.activity.workcircle;

/**
 * EventBus event: the followed circles changed elsewhere (a circle was left or handed over); the
 * work-circle tabs are rebuilt.
 */
public class WorkCircleRefreshEvent {
}
