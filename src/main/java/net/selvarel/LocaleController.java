/*
 * Allows an action when the locale string, taken from AndroidUtils.getLocaleString and passed
 * through StringUtils2.normalize, satisfies any of the StringController conditions.
 */
package net.selvarel;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocaleController extends StringController {

    static final Logger LOGGER3 = LoggerFactory.getLogger("LocaleController");

    public LocaleController(Context context, String conditions) {
        super(context, conditions);
    }

    @Override
    public String currentValue() {
        return StringUtils2.normalize(AndroidUtils.getLocaleString(context));
    }

}
