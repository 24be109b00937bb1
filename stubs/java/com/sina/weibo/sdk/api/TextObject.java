// Stand-in for the Weibo 3.x SDK's text part of a message (com.sina.weibo.sdk.api.TextObject).
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
