// Stand-in for Play services' OnSuccessListener (the code's SuccessListener; not served here).
package net.selvarel;

public interface SuccessListener<T> {
    void onSuccess(T result);
}
