package net.selvarel;

/**
 * Base of the sticker-image and GIF panels: a keyboard panel (ImeFragmentBase) that follows the
 * current skin.
 */
public abstract class BaseSkinFragment extends ImeFragmentBase {
}
