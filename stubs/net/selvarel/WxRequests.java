// Stand-in for the WeChat SDK's SendMessageToWX (the code's WxRequests; not served here).
package net.selvarel;

public class WxRequests {
    /** SendMessageToWX.Req */
    public static class SendRequest {
        public String transaction;
        public WxMessage message;
        public int scene;
    }
}
