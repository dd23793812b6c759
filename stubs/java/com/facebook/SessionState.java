/*
 * Stand-in for the Facebook SDK 3.x (com.facebook.SessionState): the states a stand-in Session goes through.
 */
package com.facebook;

/**
 * Life cycle of a {@link Session}: CREATED, or CREATED_TOKEN_LOADED when a saved token was restored, then OPENING,
 * OPENED, and CLOSED after logout.
 */
public enum SessionState {
    CREATED,
    CREATED_TOKEN_LOADED,
    OPENING,
    OPENED,
    CLOSED
}
