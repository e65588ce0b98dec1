/*
 * Plain holder of a ListConfig and a Hashtable of ConfigItems keyed by string; a Hashtable admits
 * no null keys or values.
 */
package net.selvarel;

import java.util.Hashtable;

/** Config of keyboard content: the list settings and the per-notification items. */
public class ContentConfig extends StructBase {
    ListConfig listConfig;
    Hashtable<String, ConfigItem> items;

    public ListConfig getListConfig() {
        return listConfig;
    }

    public Hashtable<String, ConfigItem> getItems() {
        return items;
    }
}
