/*
 * Database row for a custom emotion package. The package item is stored as Thrift bytes, and
 * deserialize turns them back into the item. The getters read image links and price from the
 * decoded spec and return null or 0.0 when nothing is decoded. The one extra stored column,
 * localNameId, switches getName to a string resource lookup.
 */
package net.selvarel;

@DbTable(name = "CustomEmotionPackageRecord")
public class CustomEmotionPackageRecord extends SkinPackageRecordBase<CustomPackageItem> {
    @DbColumn
    String localNameId;

    public String getDescImgUrl() {
        CustomEmotionPackageSpec spec = getDeserialized();
        return (spec == null || spec.getDescImgUrl() == null) ? null : spec.getDescImgUrl();
    }

    public String getDescImgUrl2() {
        CustomEmotionPackageSpec spec = getDeserialized();
        return (spec == null || spec.getDescImgUrl2() == null) ? null : spec.getDescImgUrl2();
    }

    public String getIconImgUrl() {
        CustomEmotionPackageSpec spec = getDeserialized();
        return (spec == null || spec.getIconImgUrl() == null) ? null : spec.getIconImgUrl();
    }

    public String getLocalNameId() {
        return this.localNameId;
    }

    @Override
    public String getName() {
        // A null or empty id falls back to the base name. Otherwise the id is used as a resource
        // name, so an id "x" returns the string resource named x.
        if (StringUtils2.isEmpty(this.localNameId)) {
            return super.getName();
        }
        return ResourceManager.getInstance().getStringByName(this.localNameId);
    }

    public double getPrice() {
        CustomEmotionPackageSpec spec = getDeserialized();
        return spec == null ? 0.0d : spec.getPrice();
    }

    @Override
    public CustomPackageItem deserialize(byte[] packed) {
        return ThriftUtil.fromBytes(packed, CustomPackageItem.class);
    }

    @Override
    public void initFromDeserialized(CustomPackageItem deserialized) {
        super.initFromDeserialized(deserialized);
    }

    public void setLocalNameId(String localNameId) {
        this.localNameId = localNameId;
    }
}
