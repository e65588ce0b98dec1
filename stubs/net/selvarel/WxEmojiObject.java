// Stand-in for the WeChat SDK's WXEmojiObject (the code's WxEmojiObject; not served here).
package net.selvarel;

public class WxEmojiObject implements WxMessage.MediaObject {
    public String emojiPath;
}
