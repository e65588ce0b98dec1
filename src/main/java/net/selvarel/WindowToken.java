package net.selvarel;

/** Identifies the window a view belongs to; equal tokens mean the same window. */
interface WindowToken {
}
