/*
 * Builds a map from each member name of one nested JSON object to an AdSlotConfig parsed from that
 * member's value, and looks entries up by that name. The nested object sits under the key that
 * configsKey.resolve(context) returns, and readFromJson must find that key before getConfig or
 * getConfigs return anything but null.
 */
package net.selvarel;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class AdConfigMap {

    private AdPlacement configsKey = new AdPlacement("2py5VCiQSw/dnR2Rc8Vvuw==", "pcosdmos");

    private Map<String, AdSlotConfig> configs;

    public Map<String, AdSlotConfig> getConfigs() {
        return configs;
    }

    public AdConfigMap() {
    }

    public AdSlotConfig getConfig(final String ctx) {
        return this.configs == null ? null : this.configs.get(ctx);
    }

    /**
     * When the resolved key is missing, configs keeps whatever an earlier call stored; when it is
     * present, the map is rebuilt from scratch, so names absent from the new JSON disappear.
     */
    public void readFromJson(final Context context, final JsonObject elem) {
        if(elem == null) return;

        if(elem.keySet().contains(configsKey.resolve(context))) {
            final JsonObject jsonObject = elem.get(configsKey.resolve(context)).getAsJsonObject();
            if(jsonObject != null) {

                this.configs = new HashMap<>(jsonObject.keySet().size());

                for(String key : jsonObject.keySet()) {
                    AdSlotConfig adSlotConfig = new AdSlotConfig();

                    adSlotConfig.readFromJson(context, jsonObject.get(key).getAsJsonObject());

                    this.configs.put(key, adSlotConfig);
                }

            }
        }
    }
}
