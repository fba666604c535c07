package net.quaritor.mobicontrol.account;

/**
 * The installer's account store; the installer controllers take it and call nothing on it.
 */
public class AccountStorage {
}
