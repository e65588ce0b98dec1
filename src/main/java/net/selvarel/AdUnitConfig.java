/*
 * Holds one ad unit's name, url, size, count and enabled flag, filled by readFromJson from
 * whichever of the five resolved keys the JSON object contains.
 */
package net.selvarel;

import android.content.Context;

import com.google.gson.JsonObject;

public class AdUnitConfig {
    private AdPlacement urlKey = new AdPlacement("WotbzttiQrk=", "csoisiwx");
    private AdPlacement nameKey = new AdPlacement("PCMNyHJhAHc=", "soxpsoew");
    private AdPlacement enabledKey = new AdPlacement("mUhKFwAlzVbYmJ8/n9pdKA==", "xppaosde");
    private AdPlacement sizeKey = new AdPlacement("/pPLi2RI2Bg=", "xasoiewq");
    private AdPlacement countKey = new AdPlacement("InMzFKQNt8/X6PKgXMxYNQ==", "gdisowws");

    private String name;
    private String url;
    private int count;
    private int size;
    /**
     * Defaults to true, unlike the AdSlotConfig flag, so a unit without the enabled key counts as
     * enabled.
     */
    private boolean enabled = true;

    public int getCount() {
        return count;
    }

    public String getUrl() {
        return url;
    }

    public int getSize() {
        return size;
    }

    public String getName() {
        return name;
    }

    public AdUnitConfig() {

    }

    /**
     * Each field changes only when its key is present, so on a fresh instance absent keys leave
     * name and url null and size and count 0; a present value that Gson cannot convert makes the
     * matching getAs call throw.
     */
    public void readFromJson(final Context context, final JsonObject elem) {
        if(elem == null) return;

        if(elem.keySet().contains(urlKey.resolve(context))) {
            this.url = elem.get(urlKey.resolve(context)).getAsString();

        }

        if(elem.keySet().contains(nameKey.resolve(context))) {
            this.name = elem.get(nameKey.resolve(context)).getAsString();
        }

        if(elem.keySet().contains(enabledKey.resolve(context))) {
            this.enabled = elem.get(enabledKey.resolve(context)).getAsBoolean();
        }

        if(elem.keySet().contains(sizeKey.resolve(context))) {
            this.size = elem.get(sizeKey.resolve(context)).getAsInt();
        }

        if(elem.keySet().contains(countKey.resolve(context))) {
            this.count = elem.get(countKey.resolve(context)).getAsInt();
        }
    }


    public boolean isEnabled() {
        return enabled;
    }
}
