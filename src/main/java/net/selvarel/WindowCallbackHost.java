package net.selvarel;

/** The activity or dialog that owns a window delegate (see ActivityDelegate.create). */
public interface WindowCallbackHost {
}
