package net.quaritor.mobicontrol.appcontrol;

import android.content.pm.PackageInfo;

/**
 * What the agent knows of an installed application: its name, package, and whether it runs and is managed.
 */
public class ApplicationInfo {
    private final String displayName;
    private final PackageInfo packageInfo;
    private final boolean running;
    private final boolean managed;

    protected ApplicationInfo(Builder<?> builder) {
        displayName = builder.displayName;
        packageInfo = builder.packageInfo;
        running = builder.running;
        managed = builder.managed;
    }

    /**
     * @param <T> the builder's own type, so that a vendor's builder keeps its type through the chain.
     */
    public static class Builder<T extends Builder<T>> {
        private final String displayName;
        private final PackageInfo packageInfo;
        private boolean running;
        private boolean managed;

        public Builder(String displayName, PackageInfo packageInfo) {
            this.displayName = displayName;
            this.packageInfo = packageInfo;
        }

        @SuppressWarnings("unchecked")
        public T running(boolean running) {
            this.running = running;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T managed(boolean managed) {
            this.managed = managed;
            return (T) this;
        }

        public ApplicationInfo build() {
            return new ApplicationInfo(this);
        }
    }
}
