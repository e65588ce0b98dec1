/*
 * Database row for an external emoji package. Its Thrift bytes decode into the package info, and
 * the getters read image links, description and price from it. When nothing is decoded they fall
 * back to null, "" or 0.0.
 */
package net.selvarel;

@DbTable(name = "EmotionEmojiPackageExternalRecord")
public class EmotionEmojiPackageExternalRecord extends SkinPackageRecordBase<EmojiPackageInfo> {
    public String getDescImgUrl() {
        EmotionEmojiPackageSpec spec = getDeserialized();
        return (spec == null || spec.getDescImgUrl() == null) ? null : spec.getDescImgUrl();
    }

    public String getDescImgUrlLarge() {
        EmotionEmojiPackageSpec spec = getDeserialized();
        return (spec == null || spec.getDescImgUrlLarge() == null) ? null : spec.getDescImgUrlLarge();
    }

    public String getDescription() {
        EmotionEmojiPackageSpec spec = getDeserialized();
        // The description is localized from the spec's locale entry; with no spec or no entry it
        // is the empty string.
        LocaleEntry entry = spec != null ? spec.getLocaleEntry() : null;
        return entry == null ? "" : LanguageUtil.getLocalizedName(entry);
    }

    public double getPrice() {
        EmotionEmojiPackageSpec spec = getDeserialized();
        return spec == null ? 0.0d : spec.getPrice();
    }

    @Override
    public EmojiPackageInfo deserialize(byte[] packed) {
        return ThriftUtil.fromBytes(packed, EmojiPackageInfo.class);
    }

    @Override
    public void initFromDeserialized(EmojiPackageInfo deserialized) {
        super.initFromDeserialized(deserialized);
    }
}
