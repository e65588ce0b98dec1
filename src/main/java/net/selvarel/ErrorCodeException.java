/*
 * Pairs an integer result code with the usual message and cause. Only the (message, code)
 * constructor takes a code; every other constructor stores ResultCode.GENERIC's code, so code is
 * set exactly once in each.
 */
package net.selvarel;

public class ErrorCodeException extends BaseException {

    private static final long serialVersionUID = 1L;

    public final int code;

    public ErrorCodeException() {
        this.code = ResultCode.GENERIC.getCode();
    }

    public ErrorCodeException(String detailMessage, int code) {
        super(detailMessage);
        this.code = code;
    }

    public ErrorCodeException(String detailMessage) {
        super(detailMessage);
        this.code = ResultCode.GENERIC.getCode();
    }

    public ErrorCodeException(Throwable throwable) {
        super(throwable);
        this.code = ResultCode.GENERIC.getCode();
    }

    public ErrorCodeException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.code = ResultCode.GENERIC.getCode();
    }

}
