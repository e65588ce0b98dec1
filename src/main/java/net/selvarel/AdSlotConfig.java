/*
 * Reads one slot's enabled flag and its ordered list of AdUnitConfig entries from a JSON object,
 * each found under the key its AdPlacement resolves for the given Context.
 */
package net.selvarel;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class AdSlotConfig {

    private AdPlacement unitsKey = new AdPlacement("JTOo1Zbzum8=", "ppoisaww");
    private AdPlacement enabledKey = new AdPlacement("juC9SijFQjJbXT6JxjCHmA==", "sdfiifwc");

    /**
     * Stays false unless the JSON holds the enabled key.
     */
    private boolean enabled;
    private List<AdUnitConfig> units;

    public List<AdUnitConfig> getUnits() {
        return units;
    }


    public void readFromJson(final Context context, final JsonObject elem) {
        if(elem == null) return;

        if(elem.keySet().contains(enabledKey.resolve(context))) {
            this.enabled = elem.get(enabledKey.resolve(context)).getAsBoolean();
        }

        if(elem.keySet().contains(unitsKey.resolve(context))) {
            // A fresh list replaces any earlier one only when the units key is present; otherwise
            // units keeps its prior value, which is null before any read.
            this.units = new ArrayList<>();
            final JsonArray units = elem.get(unitsKey.resolve(context)).getAsJsonArray();
            for(JsonElement unitElem : units) {
                if(unitElem == null) continue;

                AdUnitConfig unitConfig = new AdUnitConfig();
                unitConfig.readFromJson(context, unitElem.getAsJsonObject());
                this.units.add(unitConfig);
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }
}
