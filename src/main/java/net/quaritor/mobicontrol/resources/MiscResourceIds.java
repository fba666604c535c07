/*
 * Holds three int constants naming XML resources, numbered consecutively from 2131034112 to
 * 2131034114 in declaration order.
 */
package net.quaritor.mobicontrol.resources;

/**
 * XML resource identifiers.
 */
public final class MiscResourceIds {
    public static final int device_admin = 2131034112;
    public static final int list_menu = 2131034113;
    public static final int method = 2131034114;
}
