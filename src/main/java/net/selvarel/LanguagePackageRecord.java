/*
 * Database row for a language package. Its Thrift bytes decode into a language spec, and the
 * upper-cased language code serves as both row id and name source.
 */
package net.selvarel;

import java.util.Locale;

@DbTable(name = "LanguagePackageRecord")
public class LanguagePackageRecord extends SkinPackageRecordBase<LanguageSpec> {
    public String getLang() {
        LanguageSpec spec = getDeserialized();
        // Locale.US keeps the upper-casing independent of the device locale.
        return (spec == null || spec.getLangCode() == null) ? null : spec.getLangCode().toUpperCase(Locale.US);
    }

    @Override
    public String getName() {
        return LanguageUtil.getDisplayName(getLang());
    }

    @Override
    public String getNameWithDefault(String defaultName) {
        // The default is ignored; the name always comes from the language code.
        return LanguageUtil.getDisplayName(getLang());
    }

    @Override
    public LanguageSpec deserialize(byte[] packed) {
        return ThriftUtil.fromBytes(packed, LanguageSpec.class);
    }

    @Override
    public void initFromDeserialized(LanguageSpec deserialized) {
        super.initFromDeserialized(deserialized);
        // This runs after the base init, so the id becomes the upper-cased code, or null when
        // there is none.
        setId(getLang());
    }
}
