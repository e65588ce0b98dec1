/*
 * Holds no state; each implementer decides what starting and stopping mean.
 */
package net.selvarel;

/** A keyboard view told by KeyboardSwitcher when it is shown (start) and hidden (stop). */
public interface LifecycleComponent {
    void onComponentStart();

    void onComponentStop();
}
