// Stand-in for Google Mobile Ads' formats.NativeAdOptions (the code's names for it; not served here).
package net.selvarel;

public class NativeAdOptions {
    public static class NativeAdOptionsBuilder {
        public NativeAdOptionsBuilder setAdConfiguration(AdConfiguration configuration) {
            return this;
        }

        public NativeAdOptionsBuilder setReturnImageUrls(boolean returnUrls) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
