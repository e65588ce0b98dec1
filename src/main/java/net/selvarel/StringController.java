/*
 * Base for limit controllers that allow an action when a string read by the subclass matches any
 * of a '|'-separated list of conditions. The constructor lower-cases the whole conditions string
 * and parses each part into a StringCondition. isAllowed reads currentValue once and returns true
 * on the first match. Only the eq and in operators exist, each can be negated with '!', and commit
 * keeps no state.
 */
package net.selvarel;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class StringController implements LimitController {

    static final Logger LOGGER = LoggerFactory.getLogger("StringController");

    static class StringCondition {

        final int type;
        final boolean negated;
        final List<String> values = new ArrayList<String>();

        /**
         * Parses "!in en fr" into negated=true, type 5 and values [en, fr]. Values are split on
         * single spaces, so doubled spaces add an empty entry. Any other operator throws
         * IllegalArgumentException.
         */
        public StringCondition(String text) {
            text = StringUtils2.toStringSafe((Object) text).toLowerCase(Locale.ENGLISH);
            if (text.startsWith("!")) {
                negated = true;
                text = text.substring("!".length(), text.length()).trim();
            } else {
                negated = false;
            }
            if (text.startsWith("eq")) {
                type = 1;
                text = text.substring("eq".length(), text.length()).trim();
            } else if (text.startsWith("in")) {
                type = 5;
                text = text.substring("in".length(), text.length()).trim();
            } else {
                throw new IllegalArgumentException("Invalid Type");
            }
            String[] sp = text.split(" ");
            for (String st : sp) {
                values.add(StringUtils2.nullToEmpty(st));
            }
        }

        /**
         * Values are lower-cased at parse time, but val is compared as given, so "EN" does not
         * match "eq en". A null val throws in eq and gives false even when negated, while in a
         * negated "in" it gives true.
         */
        public boolean matches(String val) {
            try {
                boolean result;
                switch (type) {
                    case 1: // eq
                        result = val.equals(values.get(0));
                        break;
                    case 5: // in
                        result = values.contains(val);
                        break;
                    default:
                        return false;
                }
                if (negated) {
                    result = !result;
                }
                return result;
            } catch (Exception e) {
                return false;
            }
        }

    }

    protected final Context context;
    protected final List<StringCondition> conditions = new ArrayList<StringCondition>();

    public abstract String currentValue();

    public StringController(Context context, String conditions) {
        if (context == null) {
            throw new NullPointerException();
        }
        this.context = context;
        String[] sp = conditions.toLowerCase(Locale.ENGLISH).split("\\|");
        for (int i = 0; i < sp.length; i++) {
            this.conditions.add(new StringCondition(sp[i]));
        }
    }

    @Override
    public void commit() {
        // NOT NEEDED
    }

    @Override
    public boolean isAllowed() {
        final String value = currentValue();
        for (StringCondition cond : conditions) {
            if (cond.matches(value)) {
                return true;
            }
        }
        return false;
    }

}
