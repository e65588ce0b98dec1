// Stand-in for Play services' OnFailureListener (the code's FailureListener; not served here).
package net.selvarel;

public interface FailureListener {
    void onFailure(Exception e);
}
