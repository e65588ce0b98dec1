package com.fennotix.util;

/** Marker: the field names must survive shrinking (database records map columns to them). */
public interface FieldUnobfuscatable extends Unobfuscatable {
}
