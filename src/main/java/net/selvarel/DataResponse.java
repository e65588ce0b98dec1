/*
 * Holds a result code and a nested Data whose items vector lists the entries; data or items may be
 * null when unset, so check both before iterating.
 */
package net.selvarel;

import java.util.Vector;

/** The news items of one day, with a ResultCode value. */
public class DataResponse extends StructBase {
    int code;
    Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data extends StructBase {
        Vector<DataItem> items;

        public Vector<DataItem> getItems() {
            return items;
        }
    }
}
