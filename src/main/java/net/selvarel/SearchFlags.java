/*
 * Keeps an int array of flags: five boolean slots stored as 1 or 0 through the numbered setters,
 * optionally followed by extra integer values; getFlags hands back the array itself.
 */
package net.selvarel;

import java.util.Arrays;

public class SearchFlags {

    private  int[] flags = new int[5];

    private void setFlagValue(int i, int value) {
        flags[i] = value;
    }

    private void setFlagBool(int i, boolean value) {
        flags[i] = value ? 1 : 0;
    }

    public void setFlag0(boolean b) {
        setFlagBool(0, b);
    }

    public void setFlag1(boolean b) {
        setFlagBool(1, b);
    }

    public void setFlag2(boolean b) {
        setFlagBool(2, b);
    }

    public void setFlag3(boolean b) {
        setFlagBool(3, b);
    }

    public void setFlag4(boolean b) {
        setFlagBool(4, b);
    }



    public void setExtraFlags(int[] extraFlags) {
        if(extraFlags != null) {
            // Resizes to exactly five plus the new count, so extras from an earlier call are
            // replaced rather than kept; null input leaves the array untouched.
            flags = Arrays.copyOf(flags, 5 + extraFlags.length);
            for (int i = 0; i < extraFlags.length; i++) {
                setFlagValue(i + 5, extraFlags[i]);
            }
        }
    }

    public int[] getFlags(){
        return flags;
    }
}
