package com.dalvivo.GOOSEE.bean;

/**
 * Posted on the EventBus when the unread push count may have changed.
 */
public class PushNumEvent {
}
