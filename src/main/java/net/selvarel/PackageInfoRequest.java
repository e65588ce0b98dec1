package net.selvarel;

/** A catalogue request: who asks, and the name (language) the catalogue is for. */
public class PackageInfoRequest extends StructBase {
    ClientInfo clientInfo;
    String name;

    public String getName() {
        return name;
    }
}
