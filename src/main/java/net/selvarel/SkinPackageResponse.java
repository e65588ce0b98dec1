package net.selvarel;

/** The skin catalogue response. */
public class SkinPackageResponse extends SyncResponse {
}
