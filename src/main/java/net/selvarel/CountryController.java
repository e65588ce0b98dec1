/*
 * Supplies the device country, normalized by StringUtils2.normalize, as the current value for the
 * StringController base class.
 */
package net.selvarel;

import android.content.Context;

public class CountryController extends StringController {

    public CountryController(Context context, String conditions) {
        super(context, conditions);
    }

    @Override
    public String currentValue() {
        // Normalized like the lowercased conditions, e.g. "in us br".
        return StringUtils2.normalize(AndroidUtils.getCountry(context));
    }

}
