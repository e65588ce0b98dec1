// Stand-in for Google Mobile Ads' reward.RewardItem (not served here); the code only passes it on.
package net.selvarel;

public interface RewardItem {
}
