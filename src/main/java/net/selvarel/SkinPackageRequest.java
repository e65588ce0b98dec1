package net.selvarel;

/** The skin catalogue request. */
public class SkinPackageRequest extends PageRequest {
}
