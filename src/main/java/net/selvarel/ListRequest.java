/*
 * index has no setter here and stays 0 until it is filled.
 */
package net.selvarel;

/** A catalogue request with a page index (num). */
public class ListRequest extends PackageInfoRequest {
    int index;

    public int getIndex() {
        return index;
    }
}
