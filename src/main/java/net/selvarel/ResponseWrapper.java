/*
 * Holds a backend error's code, message and time; only code and message have getters.
 */
package net.selvarel;

import org.json.JSONObject;

/** The error a backend call answers with, under the key "res": {code, msg, time}. */
public class ResponseWrapper extends StructBase {
    int code;
    String msg;
    long time;

    public ResponseWrapper() {
    }

    public ResponseWrapper(int code, String msg, long time) {
        this.code = code;
        this.msg = msg;
        this.time = time;
    }

    /**
     * Passes json to toJson and returns this, so it can chain after construction.
     */
    public ResponseWrapper fill(JSONObject json) throws BaseException {
        toJson(json);
        return this;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return msg;
    }
}
