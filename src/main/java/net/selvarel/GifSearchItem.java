/*
 * Gson target for one search result. Gson fills the private fields by reflection and maps the JSON
 * key fixed_width to gifImage. Any missing level leaves its getter returning null.
 */
package net.selvarel;

import com.google.gson.annotations.SerializedName;

/**
 * One GIF of a search answer: {"images": {"fixed_width": {"url": "..."}}}.
 */
public class GifSearchItem {
    private Images images;

    public Images getImages() {
        return images;
    }

    public static class Images {
        @SerializedName("fixed_width")
        private Image gifImage;

        public Image getGifImage() {
            return gifImage;
        }
    }

    public static class Image {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
