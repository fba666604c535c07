package net.quaritor.mobicontrol.agent;

import android.os.Environment;

import java.io.File;

/**
 * Knows the agent's setup: a setup file (mcsetup.ini at the root of the external storage) that
 * names the deployment servers.
 */
public class AgentManager {
    private static final String SETUP_FILE = "mcsetup.ini";

    public boolean isMcSetupFile() {
        return new File(Environment.getExternalStorageDirectory(), SETUP_FILE).isFile();
    }
}
