/*
 * Moves the agent's databases folder and app folders into a persistent folder (storagePath) and
 * leaves symbolic links at their sandbox locations. The constructor runs ls -l on the parent of
 * the database folder and folds each output line into a PersistenceStatus. It also records whether
 * storagePath lies under /enterprise; both results are fixed for the object's life. Callers check
 * needsRelocation and then call relocateStorage, which takes one of three paths: it moves excluded
 * folders back, or it copies and links existing data, or it wipes the target and builds an empty
 * linked layout. Shell work goes through CommandRunner or Runtime.exec.
 */
package net.quaritor.mobicontrol.storage;

import android.content.Context;
import android.text.TextUtils;

import com.google.inject.Inject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.filesystem.FileOperations;
import net.quaritor.mobicontrol.filesystem.StoragePaths;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.packager.PackageFolders;
import net.quaritor.mobicontrol.shell.CommandRunner;
import net.quaritor.mobicontrol.util.FilePermissions;
import net.quaritor.mobicontrol.util.StreamUtils;
import net.quaritor.mobicontrol.util.functional.collection.FunctionalCollection;
import net.quaritor.mobicontrol.util.functional.function.Function;

import org.jetbrains.annotations.NotNull;

import static net.quaritor.mobicontrol.storage.PersistenceStatus.DATA_MAINTENANCE_REQUIRED;
import static net.quaritor.mobicontrol.storage.PersistenceStatus.DATA_PERSISTENCE_DONE;
import static net.quaritor.mobicontrol.storage.PersistenceStatus.DATA_PERSISTENCE_REQUIRED;
import static net.quaritor.mobicontrol.storage.PersistenceStatus.NEW_AGENT_INSTANCE;

public class StorageRelocator {

    /**
     * Relocation is only considered when storagePath starts with this prefix.
     */
    private static final String ENTERPRISE_DIR = "/enterprise";
    private static final String DATABASES_DIR = "databases";
    private static final String PREFS_DIR = "shared_prefs";

    /**
     * Name of a bundled asset that is extracted to a temp file and run with sh when the direct
     * ownership change of the databases folder does not succeed.
     */
    private static final String OWNER_SCRIPT = "moto_change_owner.sh";

    private static final String RM_RECURSIVE_FORMAT = "rm -r %s";
    /**
     * Mode 771 gives owner and group full access and others only search access, applied to the
     * whole persistent tree.
     */
    private static final String CHMOD_FORMAT = "chmod -R 771 %s";

    /**
     * Probe file created and deleted inside the target databases folder to test whether it can be
     * written.
     */
    private static final String CHECK_FILE = "check";

    private static final String SPACE = " ";
    private static final String DOT = ".";

    private static final String LIST_LONG_COMMAND = "ls -l ";
    private static final String LINK_COMMAND = "ln -s ";
    private static final String SHELL_COMMAND = "sh ";
    /**
     * ls -l prints the file type as the first character of each line, and an 'l' there marks a
     * symbolic link.
     */
    private static final String LINK_PREFIX = "l";

    /**
     * Sandbox folders that are copied into storagePath and replaced by links; filled once in the
     * constructor and never changed afterwards.
     */
    private final Collection<String> storagePaths = new ArrayList<>();

    /**
     * Sandbox folders (downloads, logs, temp) that must stay outside the persistent storage. A
     * link to any of them found in the listing triggers DATA_MAINTENANCE_REQUIRED.
     */
    private final List<String> excludedFolders = new ArrayList<>();

    private final Context context;
    private final StoragePaths pathProvider;
    private final String databaseName;
    private final CommandRunner commandRunner;
    private final FileOperations fileOps;
    private final String storagePath;
    private final Logger logger;

    private final PersistenceStatus persistenceStatus;
    private final boolean onEnterpriseStorage;

    /**
     * Initializes a new instance of the {@link StorageRelocator}.
     *
     * @param context      the context.
     * @param databaseName the database name.
     * @param storagePath  the storage base folder.
     * @param commandRunner the shell command runner
     * @param pathProvider the storage paths provider
     */
    @Inject
    public StorageRelocator(Context context, @DatabaseName String databaseName, @StoragePath String storagePath,
                            CommandRunner commandRunner, StoragePaths pathProvider,
                            FileOperations fileOps, Logger logger) {

        this.context = context;
        this.databaseName = databaseName;
        this.commandRunner = commandRunner;
        this.fileOps = fileOps;
        this.storagePath = storagePath;
        this.logger = logger;
        this.pathProvider = pathProvider;
        // The folder lists must be filled before the status check, because updatePersistenceStatus
        // matches listing lines against excludedFolders.
        collectAppFolders(pathProvider);
        persistenceStatus = checkAgentPersistentStatus();
        onEnterpriseStorage = getStoragePath().startsWith(ENTERPRISE_DIR);
    }

    private static boolean isLinkPath(String path) {
        return path.startsWith(LINK_PREFIX);
    }

    public boolean isFreshAgentInstall() {
        // True only when no databases entry was seen in the listing and the target folder exists
        // and is writable, or is made writable by chmod. The database file itself is not required
        // here.
        return NEW_AGENT_INSTANCE == persistenceStatus && isPersistentInstanceUsable(false);
    }

    public boolean needsRelocation() {
        // DATA_PERSISTENCE_DONE means the databases entry is already a link. Off /enterprise, the
        // result is false whatever the status is.
        return onEnterpriseStorage && DATA_PERSISTENCE_DONE != persistenceStatus;
    }

    public void relocateStorage() {

        // In the maintenance case, only the excluded folders are moved back and storagePath is
        // pruned. The permission reset at the end of the other branch is skipped.
        if (isMaintenanceRequired()) {
            finishRelocation();
        } else {
            if (isUpgradeFromNonPersistent()) {
                logger.debug("[ZebraStorageRelocation][relocateStorage] upgrade from non persistent version, creating persistent instance ...");
                // Copies the sandbox app folders and databases into storagePath before the
                // usability check below. If a copy fails, nothing is linked, so no sandbox original
                // is deleted.
                if (!copyDefaultToPersistentLocation()) {
                    return;
                }
            }

            // With integrity checking on, the target must also contain the database file named
            // databaseName. Otherwise the else branch wipes storagePath and builds a fresh, empty
            // layout.
            if (isPersistentInstanceUsable(true)) {
                logger.debug("[ZebraStorageRelocation][relocateStorage] found accessible persistent instance ... ");

                // chownDatabaseDir is true when fileOps.changeOwner returned false; only then is
                // the bundled ownership script run.
                if (chownDatabaseDir()) {
                    takePersistentDataOwnership();
                }

                logger.debug("[ZebraStorageRelocation][relocateStorage] persistent instance - restore links  ... ");
                // Both link steps delete the sandbox originals before linking, which is why the
                // copy in the upgrade branch must have succeeded first.
                linkDatabaseStorage();
                createAndLinkAppFolders();

                finishRelocation();
                logger.debug("[ZebraStorageRelocation][relocateStorage] persistent instance - restore success  ... ");
            } else {
                doCleanStorageRelocation();
            }
            // Resets modes across the whole persistent tree, including folders just created or
            // copied, so owner and group can read and write them.
            setPermissionsRecursively(new File(getStoragePath()));
        }
    }

    private void finishRelocation() {
        excludeMassFoldersFromPersistent();
        cleanUpPersistentStorage();
    }

    /**
     * storagePath plus "/databases"; for example, "/enterprise/usr/mobicontrol" gives
     * "/enterprise/usr/mobicontrol/databases".
     */
    private String getTargetDatabaseLocation() {
        final String database = storagePath + File.separatorChar + DATABASES_DIR;
        logger.debug("[ZebraStorageRelocation][getTargetDatabaseLocation] database:%s", database);
        return database;
    }

    /**
     * Lists the app data folder (the parent of the database folder) and folds each ls -l line into
     * a status. The loop stops early once DATA_MAINTENANCE_REQUIRED is reached, because that
     * outranks the others. On IOException the status reached so far is kept. With no output, the
     * result stays NEW_AGENT_INSTANCE.
     */
    private PersistenceStatus checkAgentPersistentStatus() {
        PersistenceStatus status = NEW_AGENT_INSTANCE;
        BufferedReader reader = null;
        try {
            final Process exec = Runtime.getRuntime().exec(LIST_LONG_COMMAND + new File(getDefaultDatabaseDir()).getParent());
            reader = new BufferedReader(new InputStreamReader(exec.getInputStream()));

            String path = reader.readLine();
            // Only lines naming databases change the status between DONE and REQUIRED, so the last
            // such line read decides between them.
            while (null != path && DATA_MAINTENANCE_REQUIRED != status) {
                status = updatePersistenceStatus(status, path);
                path = reader.readLine();
            }
        } catch (final IOException e) {
            logger.info("[ZebraStorageRelocation][checkAgentPersistentStatus] - failed with err = %s", e);
        }

        if (null != reader) {
            try {
                reader.close();
            } catch (final IOException e) {
                logger.info("[ZebraStorageRelocation][checkAgentPersistentStatus] - err = %s", e);
            }
        }
        logger.debug("[ZebraStorageRelocation][checkAgentPersistentStatus] agent data persistent status [%s]  ", status.name());
        return status;
    }

    /**
     * A line containing "databases" sets DONE if it is a link, and REQUIRED otherwise; other lines
     * keep the incoming status. Separately, a link line containing the last path segment of any
     * excluded folder sets DATA_MAINTENANCE_REQUIRED. The test is a substring match. For example,
     * a line starting "lrwx" that names databases gives DATA_PERSISTENCE_DONE, while one starting
     * "drwx" gives DATA_PERSISTENCE_REQUIRED.
     */
    private PersistenceStatus updatePersistenceStatus(@NotNull PersistenceStatus status, @NotNull final String path) {
        if (path.contains(DATABASES_DIR) && isLinkPath(path)) {
            status = DATA_PERSISTENCE_DONE;
        } else if (path.contains(DATABASES_DIR)) {
            status = DATA_PERSISTENCE_REQUIRED;
        }

        final boolean maintenance = FunctionalCollection.from(excludedFolders).any(new Function() {
            @Override
            public Object apply(Object o) {
                return path.contains(new File((String) o).getName());
            }
        });

        if (maintenance && isLinkPath(path)) {
            status = DATA_MAINTENANCE_REQUIRED;
        }
        return status;
    }

    /**
     * storagePaths receives six entries: the files folder, shared_prefs as its sibling, and four
     * provider folders. excludedFolders receives three entries: the downloads, logs and temp
     * folders.
     */
    private void collectAppFolders(StoragePaths pathProvider) {
        final String files = context.getFilesDir().getPath();
        String prefs = context.getFilesDir().getParent() + File.separatorChar + PREFS_DIR;
        storagePaths.add(files);
        storagePaths.add(prefs);
        storagePaths.add(pathProvider.getDataFolder());
        storagePaths.add(pathProvider.getInstallFolder());
        storagePaths.add(pathProvider.getSettingsFolder());
        storagePaths.add(pathProvider.getScriptsFolder());
        excludedFolders.add(pathProvider.getDownloadsFolder());
        excludedFolders.add(pathProvider.getLogsFolder());
        excludedFolders.add(pathProvider.getTempFolder());
    }

    /**
     * Deletes every entry directly inside storagePath except the kept ones. The kept ones are each
     * app folder's name under storagePath, the databases folder and the packages folder. Matching
     * uses exact path strings built through File, so kept entries must resolve to the same
     * normalized form as listFiles returns.
     */
    private void cleanUpPersistentStorage() {
        final Collection<String> keptPaths = new ArrayList<>();
        for (final String path : storagePaths) {
            keptPaths.add(new File(getStoragePath(), new File(path).getName()).getPath());
        }
        // add database itself
        keptPaths.add(new File(storagePath, DATABASES_DIR).getPath());
        keptPaths.add(PackageFolders.getPackagesFolder(storagePath));

        final Collection<File> existingFiles = new ArrayList<>();
        Collections.addAll(existingFiles, new File(getStoragePath()).listFiles());

        // remove untracked items
        for (final File file : existingFiles) {
            if (!keptPaths.contains(file.getPath())) {
                if (file.isDirectory()) {
                    fileOps.deleteRecursively(file);
                } else if (!file.delete()) {
                    logger.debug("[ZebraStorageRelocation][cleanUpPersistentStorage]: file deletion failure");
                }
            }
        }
    }

    private boolean isUpgradeFromNonPersistent() {
        return DATA_PERSISTENCE_REQUIRED == persistenceStatus;
    }

    private boolean isMaintenanceRequired() {
        return DATA_MAINTENANCE_REQUIRED == persistenceStatus;
    }

    /**
     * For each excluded folder, first deletes the sandbox entry; File.delete removes a link or an
     * empty directory but fails on a non-empty one. Then, if a same-named folder exists in
     * storagePath, it is copied into the sandbox, the persistent copy is deleted, and permissions
     * are reset. On a copy IOException the persistent folder is kept and only the error is logged.
     */
    private void excludeMassFoldersFromPersistent() {
        for (final String path : excludedFolders) {
            final File folderSandboxed = new File(path);
            if (!folderSandboxed.delete()) {
                logger.debug("[ZebraStorageRelocation][excludeMassFoldersFromPersistent]: file deletion failure");
            }
            final File exclude = new File(getStoragePath() + File.separator + folderSandboxed.getName());

            if (exclude.exists()) {

                logger.debug("[ZebraStorageRelocation][excludeMassFoldersFromPersistent] moving folders [%s]  ... ", exclude.getName());
                try {
                    //move the folder back into the sandbox
                    fileOps.copyDirectory(exclude, folderSandboxed);
                    //clean up persistent data
                    fileOps.deleteRecursively(exclude);

                    // restore permissions on the moved folder
                    setPermissionsRecursively(folderSandboxed);
                } catch (final IOException e) {
                    logger.error("[ZebraStorageRelocation][excludeMassFoldersFromPersistent]: failed to move folder [%s] into sandbox, err=[%s] ", exclude.getName(), e);
                }
            }
        }
    }

    /**
     * Uses the app uid as both owner and group on the target databases folder. Returns true when
     * fileOps.changeOwner returns false.
     */
    private boolean chownDatabaseDir() {
        final int uid = context.getApplicationInfo().uid;
        return !fileOps.changeOwner(getTargetDatabaseLocation(), uid, uid);
    }

    /**
     * Depth-first: each file gets RWU_RWG, and each directory gets RWXU_RWXG_XO after its children
     * are done. A plain file passed in has no children (listFiles gives null) and so receives the
     * directory mode.
     */
    private void setPermissionsRecursively(final File file) {

        final File[] children = file.listFiles();
        if (null != children) {
            for (final File entry : children) {
                if (entry.isDirectory()) {
                    setPermissionsRecursively(entry);
                } else {
                    fileOps.setPermissions(entry, FilePermissions.RWU_RWG);
                }
            }
        }

        fileOps.setPermissions(file, FilePermissions.RWXU_RWXG_XO);
    }

    private String getStoragePath() {
        return storagePath;
    }

    /**
     * Runs when no usable persistent copy exists. Removes storagePath entirely with rm -r, then
     * recreates an empty databases folder. Only if mkdirs reports success are the sandbox folders
     * deleted and linked, so a failed mkdirs leaves the sandbox data in place.
     */
    private void doCleanStorageRelocation() {
        logger.debug("[ZebraStorageRelocation][doCleanStorageRelocation] start  ");
        removePersistentInstance();
        if (createTargetDatabaseStorage()) {
            linkDatabaseStorage();
            createAndLinkAppFolders();
            logger.debug("[ZebraStorageRelocation][doCleanStorageRelocation] finished ... success ");
        }
    }

    private boolean createTargetDatabaseStorage() {
        // mkdirs returns false when the folder already exists as well as on failure, so a leftover
        // folder also skips linking.
        final boolean created = new File(getTargetDatabaseLocation()).mkdirs();
        logger.debug("[ZebraStorageRelocation][createTargetDatabaseStorage] Target database:%s ,is created:%s", getDefaultDatabaseDir(),
                created);
        return created;
    }

    private void removePersistentInstance() {
        logger.debug("[ZebraStorageRelocation][removePersistentInstance] force remove legacy persistence instance ");
        boolean result = commandRunner.execute(String.format(RM_RECURSIVE_FORMAT, storagePath));
        logger.debug("[ZebraStorageRelocation][removePersistentInstance] result:%s ", result);
    }

    /**
     * Deletes the sandbox databases folder, then runs "ln -s target linkPath" so the app's
     * database path resolves into storagePath. waitFor makes sure the link exists before the
     * caller continues.
     */
    private void linkDatabaseStorage() {
        try {
            final String defaultDir = getDefaultDatabaseDir();
            fileOps.deleteRecursively(new File(defaultDir));
            // Symbolic Link
            Runtime.getRuntime().exec(LINK_COMMAND + getTargetDatabaseLocation() + SPACE + defaultDir).waitFor();
        } catch (final InterruptedException e) {
            logger.info("[ZebraStorageRelocation][linkDatabaseStorage] - failed with err = %s", e);
        } catch (final IOException e) {
            logger.info("[ZebraStorageRelocation][linkDatabaseStorage] - failed with err = %s", e);
        }
    }

    /**
     * For each app folder, makes sure a same-named folder exists in storagePath, then deletes the
     * sandbox folder and links it to the persistent one. Any exception ends the whole loop, so
     * folders after the failing one keep their sandbox form.
     */
    private void createAndLinkAppFolders() {
        try {

            for (final String path : storagePaths) {
                final File target = new File(path);
                final File link = new File(getStoragePath(), target.getName());
                final boolean done = link.exists() || link.mkdirs();
                if (done) {
                    fileOps.deleteRecursively(target);
                    // Symbolic Link
                    Runtime.getRuntime().exec(LINK_COMMAND + link.getPath() + SPACE + target.getPath()).waitFor();
                }
            }
        } catch (final InterruptedException e) {
            logger.info("[ZebraStorageRelocation][createAndLinkAppFolders] - failed with err = %s", e);
        } catch (final IOException e) {
            logger.info("[ZebraStorageRelocation][createAndLinkAppFolders] - failed with err = %s", e);
        }
    }

    private String getDefaultDatabaseDir() {
        return context.getDatabasePath(databaseName).getParent();
    }

    /**
     * With false, only existence and write access are tested; with true, the database file must
     * also be present.
     */
    private boolean isPersistentInstanceUsable(boolean checkIntegrity) {
        return isTargetReady() && (!checkIntegrity || checkPersistentDataIntegrity());
    }

    private boolean isTargetReady() {
        return isTargetExist() && hasDataAccess();
    }

    /**
     * If the probe write fails, a recursive chmod 771 is tried, and its success counts as access.
     */
    private boolean hasDataAccess() {
        return isTargetAccessible() || takeDataAccessRight();
    }

    private boolean takeDataAccessRight() {
        logger.debug("[ZebraStorageRelocation][takeDataAccessRight] get persistent data access right ... ");

        // Gives owner and group full access to the persistent tree when the probe file cannot be
        // written; others keep only search access, as setPermissionsRecursively gives folders.
        final boolean result = commandRunner.execute(String.format(CHMOD_FORMAT, storagePath));
        logger.debug("[ZebraStorageRelocation][takeDataAccessRight] get persistent data access right ... ", result);
        return result;
    }

    /**
     * Only the database file decides the result. Missing app folders are just logged, because
     * createAndLinkAppFolders creates them when absent.
     */
    private boolean checkPersistentDataIntegrity() {
        logger.debug("[ZebraStorageRelocation][checkPersistentDataIntegrity] start checking ... ");
        final boolean exists = new File(getTargetDatabaseLocation(), databaseName).exists();

        for (final String path : storagePaths) {
            final boolean folderExists = new File(getStoragePath(), new File(path).getName()).exists();
            if (!folderExists) {
                logger.warn("[ZebraStorageRelocation][checkPersistentDataIntegrity] folder [%s] missing, ignore ", path);
            }
        }
        if (!exists) {
            logger.error("[ZebraStorageRelocation][checkPersistentDataIntegrity] database missing ... persistent data is INVALID");
        }
        logger.debug("[ZebraStorageRelocation][checkPersistentDataIntegrity]  ... done ");
        return exists;
    }

    private boolean isTargetExist() {
        final boolean exists = new File(getStoragePath()).exists();
        logger.debug("[ZebraStorageRelocation][isTargetExist] data persistent found = [%s]", exists);
        return exists;
    }

    private boolean isTargetAccessible() {
        boolean isTargetAccessible = true;
        try {
            File check = new File(getTargetDatabaseLocation(), CHECK_FILE);
            // createNewFile returns false if the probe already exists, so a leftover "check" file
            // also counts as inaccessible.
            if (!check.createNewFile() || !check.delete()) {
                isTargetAccessible = false;
            }
            logger.debug("[ZebraStorageRelocation][isTargetAccessible] persistent data accessible  = [%s]", isTargetAccessible);
        } catch (final IOException e) {
            logger.info("[ZebraStorageRelocation][hasValidPersistentInstance] - failed to access persistent instance with err [%s]", e);
            isTargetAccessible = false;
        }

        return isTargetAccessible;
    }

    /**
     * Extracts the script asset to a temp file and runs "sh script uid.uid storagePath". The
     * finally block deletes the temp file whether the run succeeded or threw. If extraction failed
     * before a path was returned, script stays empty and nothing is deleted.
     */
    private void takePersistentDataOwnership() {
        logger.debug("[ZebraStorageRelocation][takePersistentDataOwnership]  taking ownership ... start ");
        String script = "";
        try {
            script = extractAsset(OWNER_SCRIPT);
            boolean result = commandRunner.execute(String.format(SHELL_COMMAND + "%s" + SPACE + "%s" + SPACE + "%s", script,
                    getOwnerString(), storagePath));
            logger.debug("[ZebraStorageRelocation][takePersistentDataOwnership] result :%s", result);
        } catch (final IOException e) {
            logger.debug("[ZebraStorageRelocation][takePersistentDataOwnership] error: %s", e);
        } finally {
            if (!TextUtils.isEmpty(script)) {
                boolean deleted = new File(script).delete();
                logger.debug("[ZebraStorageRelocation][takePersistentDataOwnership]  file deleted:%s ", deleted);
            }
        }
        logger.debug("[ZebraStorageRelocation][takePersistentDataOwnership]  taking ownership ... done ");
    }

    private String getOwnerString() {
        final String uid = String.valueOf(context.getApplicationInfo().uid);
        // For example, uid 10123 gives "10123.10123", with owner and group both set to the app
        // uid.
        return uid + DOT + uid;
    }

    private String extractAsset(String assetName) throws IOException {
        // The temp file is created before the asset is opened, so it lives in the temp folder
        // named by the path provider and is returned by path for the caller to delete.
        final File outputFile = fileOps.createTempFile(pathProvider.getTempFolder());

        final InputStream its = context.getResources().getAssets().open(assetName);
        if (null != its) {
            final FileOutputStream fs = new FileOutputStream(outputFile);
            StreamUtils.copy(its, fs);
            StreamUtils.close(its);
            StreamUtils.close(fs);
        }
        return outputFile.getPath();
    }

    /**
     * For upgrade case.
     */
    private boolean copyDefaultToPersistentLocation() {
        // Copies the sandbox databases folder to storagePath/databases, then each app folder to a
        // same-named folder under storagePath. The first IOException stops the remaining copies
        // and returns false, so relocateStorage returns before any sandbox original is deleted.
        try {
            fileOps.copyDirectory(new File(getDefaultDatabaseDir()), new File(getTargetDatabaseLocation()));
            for (String path : storagePaths) {
                File src = new File(path);
                fileOps.copyDirectory(src, new File(getStoragePath(), src.getName()));
            }
            return true;
        } catch (IOException e) {
            logger.error("[ZebraStorageRelocation][copyDefaultToPersistentLocation] - copy folder: %s --> %s, err =[%s]", getDefaultDatabaseDir(),
                    getStoragePath(), e);
            return false;
        }

    }
}
