package net.quaritor.core.kickoff;

/**
 * Maps the kickoff's agent configuration; the installer controllers take it and call nothing on it.
 */
public class AgentConfigurationMapper {
}
