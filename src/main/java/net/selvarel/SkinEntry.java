/*
 * One entry in a skin list. When a SkinPackage is attached, its name and id are returned instead
 * of the fallback name and path; baseName is stored separately.
 */
package net.selvarel;

public class SkinEntry {
    private String baseName;
    private String fallbackName;
    private String fallbackPath;
    private SkinPackage spec;

    public String getName() {
        return this.spec != null ? this.spec.name : this.fallbackName;
    }

    public void setFallbackName(String name) {
        this.fallbackName = name;
    }

    public String getPath() {
        return this.spec != null ? this.spec.id : this.fallbackPath;
    }

    public SkinPackage getSpec() {
        return this.spec;
    }

    public void setBaseName(String base) {
        this.baseName = base;
    }

    public void setSpec(SkinPackage spec) {
        this.spec = spec;
    }

    public String getBaseName() {
        return this.baseName;
    }
}
