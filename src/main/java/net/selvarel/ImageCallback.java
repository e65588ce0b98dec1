/*
 * Single-method callback that receives a value of type T.
 */
package net.selvarel;

public interface ImageCallback<T> {
    void onResult(T img);
}
