/*
 * Holds an enabled flag and a URL; parse hands the JSON object to the inherited fromJson and lets
 * its BaseException through.
 */
package net.selvarel;

import org.json.JSONObject;

/** The Facebook page/share config (asset cfg/facebook_config.json). */
public class FacebookConfig extends StructBase {
    boolean enabled;
    String url;

    public void parse(JSONObject json) throws BaseException {
        fromJson(json);
    }
}
