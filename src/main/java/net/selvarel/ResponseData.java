/*
 * The results list of a search answer; it has no setter and is read only through getData.
 */
package net.selvarel;

import java.util.List;

/**
 * Body of a GIF search answer: {"data": [GifSearchItem, ...]}.
 */
public class ResponseData {
    private List<GifSearchItem> data;

    public List<GifSearchItem> getData() {
        return data;
    }
}
