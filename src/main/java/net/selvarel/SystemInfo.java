/*
 * A record of device facts that is filled one field at a time through setters. It offers no
 * getters, so its values leave the object only through code outside this class. The numeric facts
 * are plain ints and the textual ones plain strings.
 */
package net.selvarel;

/** The device part of ClientInfo. */
public class SystemInfo extends StructBase {
    private int osType;
    private String osVersion;
    private int sdkVersion;
    private String model;
    private String brand;
    private String manufacturer;
    private String device;
    /**
     * The density and SDK version are ints and the resolution is a string; nothing here checks
     * their format or range.
     */
    private int screenDensity;
    private String resolution;
    /**
     * Stored as given; this class does not check or transform the value.
     */
    private String deviceId;

    public void setOsType(int osType) {
        this.osType = osType;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setSdkVersion(int sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setScreenDensity(int screenDensity) {
        this.screenDensity = screenDensity;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
