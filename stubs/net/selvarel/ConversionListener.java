// Stand-in for the attribution SDK's conversion listener (AppsFlyerConversionListener-like; not served here).
package net.selvarel;

import java.util.Map;

public interface ConversionListener {
    void onConversionDataLoaded(Map<String, String> data);

    void onConversionDataFailed(String error);

    void onAttributionLoaded(Map<String, String> data);

    void onAttributionFailed(String error);
}
