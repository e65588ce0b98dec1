/*
 * Each constant wraps one int; getCode and getValue return the same number.
 */
package net.selvarel;

/** Result codes of the backend (non-negative) and of the client side (negative). */
public enum ResultCode implements ResponseType {
    /**
     * Each code is distinct, so a code identifies one constant; 0 is success.
     */
    SUCCESS(0), GENERIC(1), SESSION_EXPIRED(102), NOT_MODIFIED(304),
    UNKNOWN_ERROR(-1), NETWORK_UNAVAILABLE(-2), OUT_OF_MEMORY(-3);

    final int code;

    ResultCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public int getValue() {
        return code;
    }
}
