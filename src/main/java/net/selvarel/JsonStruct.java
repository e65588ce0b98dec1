/*
 * Implementations must handle both forms; reading and JSON conversion may fail with BaseException,
 * while writing to a StructProtocol declares no checked failure.
 */
package net.selvarel;

import org.json.JSONObject;

/** A record that is read and written field by field through a StructProtocol, and to and from JSON. */
public interface JsonStruct {
    void read(StructProtocol in) throws BaseException;

    void write(StructProtocol out);

    void toJson(JSONObject json) throws BaseException;

    void fromJson(JSONObject json) throws BaseException;
}
