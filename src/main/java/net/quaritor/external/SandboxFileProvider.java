/*
 * Lets other apps open files from the SDK folder read-only through content URIs, and answers every
 * other content operation with nothing: query, insert and getType return null, and update and
 * delete report zero rows. Dependencies are injected lazily on the first openFile call, not in
 * onCreate. Each open resolves the calling package from the Binder caller's pid and asks
 * AccessChecker about the caller's uid and package. A denied check or a SecurityException returns
 * null. Only URIs of the form authority/read_file/name are served, and the name must resolve
 * inside the SDK folder.
 */
package net.quaritor.external;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.ParcelFileDescriptor;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.apiservice.CallerVerifier;
import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.access.AccessChecker;
import net.quaritor.mobicontrol.access.AccessException;
import net.quaritor.mobicontrol.storage.StoragePaths;

import org.jetbrains.annotations.Nullable;

/**
 * This class is to provide access for requested data file from Mobicontrol to
 * shareable foreign apps. When any of the apps tries to open the data file,
 * this class opens it in binary read only mode.
 * 
 */
public class SandboxFileProvider extends ContentProvider {

	private final static int MATCH_READ_FILE = 1;

	public static final String READ_FILE = "read_file";

	static final String GET_DATA_AUTHORITY = "net.quaritor.mobicontrol.getData";

	/**
	 * The flag is read and set inside the synchronized injectOnce, and once it is true, later
	 * calls skip injection.
	 */
	private volatile boolean injected;

	@Inject
	private StoragePaths storage;

	@Inject
	private AccessChecker accessChecker;

	@Inject
	private Logger logger;

	@Inject
	private CallerVerifier callerVerifier;

	@Inject
	private ApplicationManager applicationManager;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	@Nullable
	public String getType(final Uri uri) {
		return null;
	}

	@Override
	@Nullable
	public Uri insert(final Uri uri, final ContentValues values) {
		return null;
	}

	@Override
	public int delete(final Uri uri, final String selection,
			final String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(final Uri uri, final ContentValues values,
			final String selection, final String[] selectionArgs) {
		return 0;
	}

	/**
	 * Opens the data file. This will open the file in read only mode.
	 */
	@Nullable
	@Override
	public ParcelFileDescriptor openFile(final Uri uri, final String mode)
			throws FileNotFoundException {
		// Must run first, because every field used below is null until the injector fills it.
		injectOnce();
		ParcelFileDescriptor openFile = null;
		logger.debug("[SandboxFileProvider][openFile] data: "
				+ uri.getPath() + " mode: " + mode);
		try {
			// The pid and uid come from the Binder call currently being handled, so the requestor
			// is the app that issued this openFile.
			final String[] packagesForPid = applicationManager
					.getPackagesForPid(Binder.getCallingPid());
			final String requestorPackageName = callerVerifier
					.resolvePackageName(packagesForPid);
			accessChecker.checkAccess(Binder.getCallingUid(), requestorPackageName);
			logger.debug("[SandboxFileProvider][openFile] Executing open File: ");
		} catch (final AccessException e) {
			logger.error(
					"[SandboxFileProvider][openFile] Error opening file", e);
			return openFile;
		} catch (SecurityException e) {
			logger.error(
					"[SandboxFileProvider][openFile] Error checking Security:",
					e);
			return openFile;
		}

		// A new matcher is built on each call from getAuthority, so a subclass such as
		// ElmFileProvider matches its own authority. A URI that does not match returns null.
		if (createUriMatcher().match(uri) == MATCH_READ_FILE) {
			logger.debug("[SandboxFileProvider][openFile] Matching URI found");
			final File file = resolveFile(uri);
			// The file is opened MODE_READ_ONLY whatever mode the caller requested, and a file
			// that cannot be opened throws FileNotFoundException.
			openFile = ParcelFileDescriptor.open(file,
					ParcelFileDescriptor.MODE_READ_ONLY);
		}
		return openFile;
	}

	/**
	 * Package-private hook that subclasses override to serve a different authority.
	 */
	String getAuthority() {
		return GET_DATA_AUTHORITY;
	}

	private File resolveFile(final Uri uri) throws FileNotFoundException {
		final String lastPathSegment = extractFileName(uri);
		final String sdkFolderPath = storage.getSdkFolderPath();
		final File file = new File(sdkFolderPath, lastPathSegment);
		// The canonical containment check rejects names that resolve outside the folder: "../x"
		// would resolve outside it and throws FileNotFoundException.
		if (!isInsideFolder(sdkFolderPath, file)) {
			throw new FileNotFoundException("File is outside of the data folder: " + lastPathSegment);
		}
		return file;
	}

	private static boolean isInsideFolder(final String folderPath, final File file) {
		try {
			// Appending "." and then canonicalizing normalizes the folder. The trailing separator
			// stops a sibling such as /data/sdk2 from matching the prefix /data/sdk.
			String folder = new File(folderPath, ".").getCanonicalPath();
			if (!folder.endsWith(File.separator)) {
				folder += File.separator;
			}
			return file.getCanonicalPath().startsWith(folder);
		} catch (IOException e) {
			// If either path cannot be canonicalized, the file is treated as outside the folder.
			return false;
		}
	}

	private String extractFileName(final Uri uri) {
		final String lastPathSegment = uri.getLastPathSegment();
		// Keeps the text before the first "read_file" in the last segment. With no occurrence the
		// whole segment is kept: "log.txt" stays "log.txt", and "logread_file" becomes "log".
		final String[] split = lastPathSegment.split(READ_FILE);
		return split[0];
	}

	private UriMatcher createUriMatcher() {
		final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// The * matches exactly one segment, so authority/read_file/report.xml matches and a
		// nested path such as read_file/a/b does not.
		uriMatcher.addURI(getAuthority(), READ_FILE + "/*",
				MATCH_READ_FILE);
		return uriMatcher;
	}

	@Override
	@Nullable
	public Cursor query(final Uri uri, final String[] projection,
			final String selection, final String[] selectionArgs,
			final String sortOrder) {
		return null;
	}

	private synchronized void injectOnce() {
		if (!injected) {
			BaseApplication.getInjector().injectMembers(this);
			injected = true;
		}
	}

}
