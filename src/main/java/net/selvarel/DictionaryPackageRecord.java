/*
 * Database row for a dictionary package whose Thrift bytes decode into the package info; each
 * getter reads the decoded spec and has a fallback for when none exists.
 */
package net.selvarel;

import java.util.Vector;

@DbTable(name = "DictionaryPackageRecord")
public class DictionaryPackageRecord extends SkinPackageRecordBase<DictionaryPackageInfo> {
    public int getCategoryId() {
        DictionaryPackageSpec spec = getDeserialized();
        // -1 means no category is known because nothing is decoded.
        return spec == null ? -1 : spec.getCategoryId();
    }

    public String getDescription() {
        DictionaryPackageSpec spec = getDeserialized();
        // The spec holds a key, not text, and LanguageUtil turns it into a display name; a missing
        // spec or key gives "".
        return (spec == null || spec.getDescriptionKey() == null) ? "" : LanguageUtil.getDisplayName(spec.getDescriptionKey());
    }

    public Vector<String> getLangs() {
        DictionaryPackageSpec spec = getDeserialized();
        // With no spec this is a new empty Vector on each call, so adding to it stores nothing.
        return spec == null ? new Vector<>() : spec.getLangs();
    }

    public int getWordCount() {
        DictionaryPackageSpec spec = getDeserialized();
        return spec == null ? 0 : spec.getWordCount();
    }

    @Override
    public DictionaryPackageInfo deserialize(byte[] packed) {
        return ThriftUtil.fromBytes(packed, DictionaryPackageInfo.class);
    }

    @Override
    public void initFromDeserialized(DictionaryPackageInfo deserialized) {
        super.initFromDeserialized(deserialized);
    }
}
