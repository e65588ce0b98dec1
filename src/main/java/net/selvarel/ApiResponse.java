/*
 * Response to a feedback request. Its only field is the error part.
 */
package net.selvarel;

/** Answer to a feedback submission. */
public class ApiResponse extends TypedResponse {
    ResponseWrapper error;

    public ResponseWrapper getError() {
        return error;
    }
}
