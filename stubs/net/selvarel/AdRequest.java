// Stand-in for Google Mobile Ads' AdRequest (the code's name for it; not served here): an empty request.
package net.selvarel;

public class AdRequest {
    /** What the stand-in loaders answer every request with. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class AdRequestBuilder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
