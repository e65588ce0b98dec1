package net.selvarel;

/**
 * 接口类
 * 控制动画的实现
 */

public interface Shimmerable {
    public void setShimmering(boolean isShimmering);
    public boolean isReady();
    public void setAnimationSetupCallback(ShimmerDrawer.SetupCallback callback);
}
