/*
 * Database row for a dictionary category whose stored Thrift bytes decode into the category info;
 * it adds no columns or getters of its own.
 */
package net.selvarel;

@DbTable(name = "DictionaryCategoryRecord")
public class DictionaryCategoryRecord extends SkinPackageRecordBase<DictionaryCategoryInfo> {
    @Override
    public DictionaryCategoryInfo deserialize(byte[] packed) {
        return ThriftUtil.fromBytes(packed, DictionaryCategoryInfo.class);
    }

    @Override
    public void initFromDeserialized(DictionaryCategoryInfo deserialized) {
        super.initFromDeserialized(deserialized);
    }
}
