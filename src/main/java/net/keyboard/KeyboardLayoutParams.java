/*
 * Keyboard parameters plus the keyboard's rows in order; the list starts empty and is filled in
 * place, never replaced.
 */
package net.keyboard;

import net.selvarel.KeyboardModifierArgs;

import java.util.ArrayList;
import java.util.List;

/** The parameters of a keyboard loaded from a layout, with its rows. */
public class KeyboardLayoutParams extends KeyboardModifierArgs {
    public final List<RowParams> rows = new ArrayList<RowParams>();
}
