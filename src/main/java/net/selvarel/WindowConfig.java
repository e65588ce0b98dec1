package net.selvarel;

/** One time window of a rule set: its WindowType and start and end. */
public class WindowConfig extends StructBase {
    int type;
    String start;
    String end;

    public int getType() {
        return type;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }
}
