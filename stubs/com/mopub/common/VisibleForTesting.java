// Stand-in for MoPub's com.mopub.common.VisibleForTesting (the MoPub SDK is not served here): a marker.
package com.mopub.common;

public @interface VisibleForTesting {
}
