/*
 * Rule-set data holding time windows and limit rules. Equality is judged by the JSON form.
 */
package net.selvarel;

import java.util.List;

/** A rule set: the time windows and the limit rules ConfigFactory.buildRuleSet turns into one controller. */
public class AdOccurrenceInfo extends StructBase {
    List<WindowConfig> windows;
    List<RuleConfig> rules;

    public List<WindowConfig> getWindows() {
        return windows;
    }

    public List<RuleConfig> getRules() {
        return rules;
    }

    public boolean isEqualTo(AdOccurrenceInfo that) {
        // Equal only when both render to identical JSON text; null is never equal.
        return that != null && ThriftUtil.toJson(this).equals(ThriftUtil.toJson(that));
    }
}
