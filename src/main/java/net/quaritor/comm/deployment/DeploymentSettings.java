package net.quaritor.comm.deployment;

/**
 * Handed to the enrollment controller; it calls none of its members yet.
 */
public class DeploymentSettings {
}
