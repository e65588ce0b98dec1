/*
 * Each kind has a fixed int from 1 to 17, returned by getValue and matching RuleConfig's type
 * number.
 */
package net.selvarel;

/** Kinds of limit rule (RuleConfig.type) that ConfigFactory builds controllers for. */
public enum RuleType implements ValueType {
    COUNT_LIMIT(1), MIN_INTERVAL(2), ALWAYS_ALLOW(3), APP_START_LIMIT(4), APP_INSTALL_LIMIT(5),
    PACKAGE_ABSENT(6), PACKAGE(7), TIME_LIMIT(8), GRAY(9), PACKAGE_VERSION(10), RANDOM(11), RANDOM_STATEFUL(12),
    COUNTRY(13), LANGUAGE(14), LOCALE(15), COUNT_INTERVAL(16), VARIANT_INTERVAL(17);

    final int value;

    RuleType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
