/*
 * Plain holder for one rule, read through getters; what value and countLimit mean depends on type.
 */
package net.selvarel;

/** One limit rule: its RuleType, a text argument and a number (count, interval or delay). */
public class RuleConfig extends StructBase {
    int type;
    String argument;
    long value;
    long countLimit;

    public int getType() {
        return type;
    }

    public String getArgument() {
        return argument;
    }

    public long getValue() {
        return value;
    }

    public long getCountLimit() {
        return countLimit;
    }
}
