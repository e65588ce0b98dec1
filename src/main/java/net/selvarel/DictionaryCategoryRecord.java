package net.selvarel;

@DbTable(name = "DictionaryCategoryRecord")
public class DictionaryCategoryRecord extends SkinPackageRecordBase<DictionaryCategorySpec> {
    @Override
    public DictionaryCategorySpec deserialize(byte[] packed) {
        return ThriftUtil.fromBytes(packed, DictionaryCategorySpec.class);
    }

    @Override
    public void initFromDeserialized(DictionaryCategorySpec deserialized) {
        super.initFromDeserialized(deserialized);
    }
}
