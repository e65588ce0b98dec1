/*
 * Holds the remote config as a plain data object: a few scalar settings and one reference per
 * sub-config. Each is exposed only through a getter, and there are no setters. Unset fields keep
 * Java's defaults, so a getter can return 0, false or null, and callers must check a sub-config
 * for null before reading it.
 */
package net.selvarel;

/** The remote config: feature switches and the sub-configs ConfigUtil and UpdateMgr read. */
public class Config extends StructBase {
    int count;
    int value;
    long timeout;
    boolean enabledFlag;
    boolean visible;
    boolean configEnabled;
    /**
     * Read through getRules, not through a getter named after its type.
     */
    AdOccurrenceInfo rules;
    ContentConfig contentConfig;
    VibrateConfig vibrateConfig;
    ExpressionConfig expressionConfig;
    TipConfig tipConfig;
    ThemeConfig themeConfig;
    SetupConfig setupConfig;
    /**
     * Stored as a GrayConfig but exposed as getUpdateConfig.
     */
    GrayConfig updateConfig;
    /**
     * A ConfigInfo, the UpdateInfo subtype, read through getInfo.
     */
    ConfigInfo info;
    DownloadConfig downloadConfig;
    DialogConfig dialogConfig;
    PopupConfig popupConfig;

    public int getCount() {
        return count;
    }

    public int getValue() {
        return value;
    }

    public long getTimeout() {
        return timeout;
    }

    public boolean isEnabledFlag() {
        return enabledFlag;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isConfigEnabled() {
        return configEnabled;
    }

    public AdOccurrenceInfo getRules() {
        return rules;
    }

    public ContentConfig getContentConfig() {
        return contentConfig;
    }

    public VibrateConfig getVibrateConfig() {
        return vibrateConfig;
    }

    public ExpressionConfig getExpressionConfig() {
        return expressionConfig;
    }

    public TipConfig getTipConfig() {
        return tipConfig;
    }

    public ThemeConfig getThemeConfig() {
        return themeConfig;
    }

    public SetupConfig getSetupConfig() {
        return setupConfig;
    }

    public GrayConfig getUpdateConfig() {
        return updateConfig;
    }

    public ConfigInfo getInfo() {
        return info;
    }

    public DownloadConfig getDownloadConfig() {
        return downloadConfig;
    }

    public DialogConfig getDialogConfig() {
        return dialogConfig;
    }

    public PopupConfig getPopupConfig() {
        return popupConfig;
    }
}
