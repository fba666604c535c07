package net.quaritor.mobicontrol.build;

/**
 * Build-time feature flag.
 */
public final class FeatureFlags {

    /**
     * Compile-time constant, so classes that read it inline the value and must be recompiled when
     * it changes.
     */
    public static final boolean ENABLED = true;
}
