/*
 * Carries two rule strings, one for stats and one for input, read through plain getters.
 */
package net.selvarel;

/** Gray (sampling) rules of the stat and input agents, as GrayController arguments. */
public class GrayConfig extends StructBase {
    String statGray;
    String inputGray;

    public String getStatGray() {
        return statGray;
    }

    public String getInputGray() {
        return inputGray;
    }
}
