package net.selvarel;

/** A paged catalogue request: category (type), page index (num) and count (exNum). */
public class PageRequest extends PackageInfoRequest {
    int category;
    int index;
    int count;

    public int getCategory() {
        return category;
    }

    public int getIndex() {
        return index;
    }

    public int getCount() {
        return count;
    }
}
