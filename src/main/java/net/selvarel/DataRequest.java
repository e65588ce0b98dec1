/*
 * Request body carrying a device id, a date and a country; the empty constructor leaves all three
 * null, and the other sets them as given.
 */
package net.selvarel;

/** Asks for the news items of one day. */
public class DataRequest extends StructBase {
    String deviceId;
    String date;
    String country;

    public DataRequest() {
    }

    public DataRequest(String deviceId, String date, String country) {
        this.deviceId = deviceId;
        this.date = date;
        this.country = country;
    }
}
