package net.selvarel;

/** The update info as the remote config holds it. */
public class ConfigInfo extends UpdateInfo {
}
