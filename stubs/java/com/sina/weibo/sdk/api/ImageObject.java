// Stand-in for the Weibo 3.x SDK's image part of a message (com.sina.weibo.sdk.api.ImageObject).
package com.sina.weibo.sdk.api;

public class ImageObject {
    public String imagePath;
}
