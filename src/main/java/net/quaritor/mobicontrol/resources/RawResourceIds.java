/*
 * Holds three int constants naming raw resources, numbered consecutively from 2131099648 in
 * declaration order.
 */
package net.quaritor.mobicontrol.resources;

/**
 * Raw resource identifiers.
 */
public final class RawResourceIds {
    public static final int beep = 2131099648;
    public static final int buzz = 2131099649;
    public static final int soti_keystore = 2131099650;
}
