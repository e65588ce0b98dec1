// Stand-in for the WeChat SDK's WXMediaMessage (the code's WxMessage; the WeChat SDK is not served here).
package net.selvarel;

public class WxMessage {
    /** WXMediaMessage.IMediaObject: what a message carries. */
    public interface MediaObject {
    }

    public MediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WxMessage() {
    }

    public WxMessage(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
