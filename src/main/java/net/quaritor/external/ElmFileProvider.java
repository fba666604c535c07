/*
 * Serves the same read-only files under its own content authority.
 */
package net.quaritor.external;

public class ElmFileProvider extends SandboxFileProvider {
    public static final String ELM_GET_DATA = "net.quaritor.mobicontrol.elm.getData";

	@Override
	String getAuthority() {
		return ELM_GET_DATA;
	}

}
