package com.welmerex.mos.contact.model;

/**
 * Event: the user's frequent contacts changed; screens showing them reload.
 */
public class RefreshCommonContact {
}
