package net.selvarel;

/**
 * Callback to receive suggestion results.
 */
public abstract interface SuggestionCallback {
	
	/**
	 * @param suggestions
	 */
	public abstract void onSuggestions(InputEvent suggestions);
	
	/**
	 * Takes no arguments, unlike onSuggestions.
	 */
	public abstract void onDismiss();
}
