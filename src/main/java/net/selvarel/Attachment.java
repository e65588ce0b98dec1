/*
 * Carries a file's name and raw bytes in package-private fields.
 */
package net.selvarel;

/** A file sent with a feedback submission. */
public class Attachment extends StructBase {
    String name;
    byte[] data;

}
