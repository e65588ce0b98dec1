/*
 * Base for limit controllers that allow an action when an integer read by the subclass matches a
 * textual condition list. The constructor splits the conditions string on '|' and parses each part
 * into an IntCondition. isAllowed reads currentValue once and returns true on the first matching
 * condition, so the list acts as a logical OR. commit keeps no state.
 */
package net.selvarel;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class IntController implements LimitController {

    static final Logger LOGGER = LoggerFactory.getLogger("IntController");

    static class IntCondition {

        final int type;
        final boolean negated;
        final List<Integer> values = new ArrayList<Integer>();

        /**
         * Parses text like "!bt 10 20": an optional leading '!' negates, a two-letter operator
         * (eq, lt, gt, bt, in) sets type, and the rest is split on single spaces into integers. An
         * unknown operator throws IllegalArgumentException and a non-numeric or empty value throws
         * NumberFormatException, so a bad condition fails construction.
         */
        public IntCondition(String text) {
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
            } else if (text.startsWith("lt")) {
                type = 2;
                text = text.substring("lt".length(), text.length()).trim();
            } else if (text.startsWith("gt")) {
                type = 3;
                text = text.substring("gt".length(), text.length()).trim();
            } else if (text.startsWith("bt")) {
                type = 4;
                text = text.substring("bt".length(), text.length()).trim();
            } else if (text.startsWith("in")) {
                type = 5;
                text = text.substring("in".length(), text.length()).trim();
            } else {
                throw new IllegalArgumentException("Invalid Type");
            }
            String[] sp = text.split(" ");
            for (String st : sp) {
                values.add(Integer.parseInt(st));
            }
        }

        public boolean matches(int val) {
            // A missing value, for example "bt 10" reaching get(1), throws inside the try and
            // yields false even when the condition is negated.
            try {
                boolean result;
                switch (type) {
                    case 1: // eq
                        result = Integer.valueOf(val).equals(values.get(0));
                        break;
                    case 2: // lt
                        result = val < values.get(0);
                        break;
                    case 3: // gt
                        result = val > values.get(0);
                        break;
                    case 4: // bt
                        // Half-open range: "bt 10 20" matches 10 through 19 but not 20.
                        result = val >= values.get(0) && val < values.get(1);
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

    final Context context;
    final List<IntCondition> conditions = new ArrayList<IntCondition>();

    public abstract int currentValue();

    public IntController(Context context, String conditions) {
        if (context == null) {
            throw new NullPointerException();
        }
        this.context = context;
        // For example, "lt 5|gt 100" allows values below 5 or above 100. A null conditions string
        // throws NullPointerException here.
        String[] sp = conditions.split("\\|");
        for (int i = 0; i < sp.length; i++) {
            this.conditions.add(new IntCondition(sp[i]));
        }
    }

    @Override
    public void commit() {
        // EMPTY
    }

    @Override
    public boolean isAllowed() {
        final int value = currentValue();
        for (IntCondition cond : conditions) {
            if (cond.matches(value)) {
                return true;
            }
        }
        return false;
    }

}
