/*
 * Holds four int constants naming string resources, numbered consecutively from 2131492864 to
 * 2131492867 in declaration order.
 */
package net.quaritor.mobicontrol.resources;

/**
 * String resource identifiers.
 */
public final class ContentStringIds {
    public static final int cm_new_files_in_folder = 2131492864;
    public static final int cm_files_in_folder = 2131492865;
    public static final int cm_cleared_cache = 2131492866;
    public static final int actions_pending = 2131492867;
}
