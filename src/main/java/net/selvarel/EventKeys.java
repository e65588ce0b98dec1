/*
 * Each constant carries the lower-case string sent to the server, read through getKey, so renaming
 * a constant does not change what is sent.
 */
package net.selvarel;

/** Server events reported through ImeServiceApi.reportEvent. */
public enum EventKeys {
    SKIN_DOWNLOAD("skin_download"),
    EMOTION_DOWNLOAD("emotion_download"),
    CUSTOM_EMOTION_DOWNLOAD("custom_emotion_download"),
    LANGUAGE_DOWNLOAD_SUCCESS("language_download_success"),
    DICTIONARY_DOWNLOAD_SUCCESS("dictionary_download_success");

    final String key;

    EventKeys(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
