/*
 * Allows an action when the app language, taken from AndroidUtils.getLanguage and passed through
 * StringUtils2.normalize, satisfies any of the StringController conditions.
 */
package net.selvarel;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LanguageController extends StringController {

    static final Logger LOGGER2 = LoggerFactory.getLogger("LanguageController");

    public LanguageController(Context context, String conditions) {
        super(context, conditions);
    }

    @Override
    public String currentValue() {
        return StringUtils2.normalize(AndroidUtils.getLanguage(context));
    }

}
