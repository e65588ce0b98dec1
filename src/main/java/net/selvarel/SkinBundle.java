/*
 * First value wins: addSkin and addImagePath set the spec and base name only while they are null,
 * and later calls are ignored.
 */
package net.selvarel;

/**
 * A skin package folder shipped in the assets, as a skin list item: its first skin file is the
 * spec and its first image the preview (base name).
 */
public class SkinBundle extends SkinEntry {
    public void addSkin(SkinPackage skin) {
        if (getSpec() == null) {
            setSpec(skin);
        }
    }

    public SkinPackage getSkin() {
        return getSpec();
    }

    public void addImagePath(String path) {
        if (getBaseName() == null) {
            setBaseName(path);
        }
    }

    public void setName(String name) {
        setFallbackName(name);
    }

    /**
     * The spec skin's id, or null until addSkin has been called.
     */
    public String getId() {
        return getSpec() == null ? null : getSpec().id;
    }
}
