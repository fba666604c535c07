/*
 * Holds an application's display name, package info and running flag, built through a builder that
 * subclasses can extend.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.pm.PackageInfo;

/**
 * An installed application as the agent reports it: its display name, its package and whether it
 * is running.
 */
public class ApplicationInfo {
    private final String displayName;
    private final PackageInfo packageInfo;
    private final boolean running;

    protected ApplicationInfo(Builder<?> builder) {
        displayName = builder.displayName;
        packageInfo = builder.packageInfo;
        running = builder.running;
    }

    /**
     * Self-typed so that running() on a subclass's builder returns that subclass's type, which
     * keeps chained calls on it.
     */
    public static class Builder<T extends Builder<T>> {
        private final String displayName;
        private final PackageInfo packageInfo;
        /**
         * Stays false unless running() is called.
         */
        private boolean running;

        public Builder(String displayName, PackageInfo packageInfo) {
            this.displayName = displayName;
            this.packageInfo = packageInfo;
        }

        @SuppressWarnings("unchecked")
        public T running(boolean running) {
            this.running = running;
            // The unchecked cast holds only when T is the concrete class of this builder.
            return (T) this;
        }

        public ApplicationInfo build() {
            return new ApplicationInfo(this);
        }
    }
}
