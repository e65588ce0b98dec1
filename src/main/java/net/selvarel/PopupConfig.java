package net.selvarel;

/** The push settings as the remote config holds them. */
public class PopupConfig extends PushConfig {
}
