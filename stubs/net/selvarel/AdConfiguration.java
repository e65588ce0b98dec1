// Stand-in for Google Mobile Ads' VideoOptions (the code's AdConfiguration; not served here).
package net.selvarel;

public class AdConfiguration {
    final boolean startMuted;

    AdConfiguration(boolean startMuted) {
        this.startMuted = startMuted;
    }

    public static class AdConfigurationBuilder {
        private boolean startMuted = true;

        public AdConfigurationBuilder setStartMuted(boolean startMuted) {
            this.startMuted = startMuted;
            return this;
        }

        public AdConfiguration build() {
            return new AdConfiguration(startMuted);
        }
    }
}
