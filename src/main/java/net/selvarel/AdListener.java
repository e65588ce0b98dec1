package net.selvarel;

/**
 * Every callback is a no-op by default, so callers override only what they need. The controllers
 * call only one listener per event, never both.
 */
public abstract class AdListener {
    public <T> void onReady(T nativeExpressAd) {
        // 광고 준비 끝.
    }

    public <T> void onVideoCompleted(T ad) {
        // 동영상 광고 보기 끝.
    }

    public <T> void onClosed(T nativeExpressAd) {
        // 광고창 닫힘
    }

    public void onFailed(int code, String message){
        // 광고 오류
    }

    public <T> void onLoaded(T nativeExpressAd) {
        // 광고 로드 끝.
    }

    /**
     * Both types are generic so each ad network can pass its own ad and reward objects.
     */
    public <T, E> void onRewarded(T ad, E rewardItem) {
        // 리워드를 받음.
    }

    public void onMessage(String message) {
    }

    public <T> void onOpened(T nativeExpressAd) {
        // 광고를 엶.
    }

    public <T> void onClicked(T nativeExpressAd) {
        // 광고가 클릭됨.
    }

    public <T> void onLeftApp(T nativeExpressAd) { }


}
