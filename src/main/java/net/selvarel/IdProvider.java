/*
 * Lazily creates one shared instance whose requestId makes a new UUID on each call, stores it as
 * the latest and returns it.
 */
package net.selvarel;

public class IdProvider {
	
	private static IdProvider sInstance = null;
	private String mUuid = null;
	private String mRequestId = null;
	
	public static IdProvider getInstance() {
		if (sInstance == null) {
			sInstance = new IdProvider();
		}
		return sInstance;
	}

	private IdProvider() {
	}
	
	public String requestId() {
		mRequestId = AndroidUtils.generateUuid();
		return mRequestId;
	}
}
