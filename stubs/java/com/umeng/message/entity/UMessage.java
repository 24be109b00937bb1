// Stand-in for the Umeng push message (com.umeng.message.entity.UMessage): the fields the app reads.
package com.umeng.message.entity;

public class UMessage {
    /** "go_custom" for a message whose payload the app handles itself. */
    public String after_open;
    public String custom;
}
