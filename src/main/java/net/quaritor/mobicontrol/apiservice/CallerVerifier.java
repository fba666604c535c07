package net.quaritor.mobicontrol.apiservice;

/**
 * Names the package of an outside caller from the packages of its process.
 */
public class CallerVerifier {
    /**
     * @return the caller's package: the first of its process's packages (several share a user id).
     * @throws SecurityException when the process has no package, so that the caller is unknown.
     */
    public String resolvePackageName(String[] packagesForPid) {
        if (packagesForPid == null || packagesForPid.length == 0) {
            throw new SecurityException("The calling process has no package");
        }
        return packagesForPid[0];
    }
}
