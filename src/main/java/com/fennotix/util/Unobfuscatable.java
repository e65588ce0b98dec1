package com.fennotix.util;

/** Marker: the class name must survive shrinking (it is looked up by name). */
public interface Unobfuscatable {
}
