// Stand-in for the WeChat SDK's WXImageObject (the code's WxImageObject; not served here).
package net.selvarel;

public class WxImageObject implements WxMessage.MediaObject {
    public String imagePath;

    public void setImagePath(String path) {
        this.imagePath = path;
    }
}
