package net.quaritor.comm2;

/**
 * The Application and process manager commands.
 */
public enum AamCommand {

  /**
   * Reordering these constants changes each one's ordinal() value.
   */
  AAM_GET_APP_LIST,
  AAM_GET_APP_DETAILS,
  AAM_GET_PROCESSES_LIST,
  AAM_GET_PROCESS_DETAILS,
  AAM_KILL_APPLICATION,
  AAM_KILL_PROCESS

}
