/*
 * Receives callbacks from the scanning engine during a malware scan. Progress events are only
 * logged. On completion, every app and file in the engine's found-malware lists is passed to the
 * matching handler's neutralize method. Then the completion time is stored in ScanStorage and a
 * summary message is sent through messageBus, built from a localized format string with the file
 * and app counts. Per-item callbacks are ignored, and a failed definition update is logged and
 * answered with true.
 */
package net.quaritor.mobicontrol.shield.scan;

import android.content.Context;

import com.google.inject.Inject;
import com.obdator.engine.MalwareFoundAppList;
import com.obdator.engine.MalwareFoundFileList;
import com.obdator.engine.ScannerListener;
import com.obdator.engine.ScannerListener.ScanProgressEventType;

import java.util.Date;

import net.quaritor.common.MessageType;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.ds.message.MessageLevel;
import net.quaritor.mobicontrol.shield.antivirus.ApplicationHandler;
import net.quaritor.mobicontrol.shield.antivirus.FileHandler;

public class ScanManagerListener implements ScannerListener {

    private final ScanStorage scanStorage;
    private final ApplicationHandler malwareApplicationHandler;
    private final FileHandler malwareFileHandler;
    private final MessageBus messageBus;
    private final Context context;
    private final Logger logger;

    @Inject
    public ScanManagerListener(ScanStorage scanStorage,
                               ApplicationHandler malwareApplicationHandler,
                               FileHandler malwareFileHandler,
                               MessageBus messageBus, Context context, Logger logger) {
        this.scanStorage = scanStorage;
        this.malwareApplicationHandler = malwareApplicationHandler;
        this.malwareFileHandler = malwareFileHandler;
        this.messageBus = messageBus;
        this.context = context;
        this.logger = logger;

    }

    @Override
    public void scanStarting() {
        logger.debug("[ScanManagerListener][scanStarting] - Scan Starting");
    }

    @Override
    public void scanProgressUpdate(ScanProgressEventType scanEvent, int i, String fileOrAppName) {
        // For ScanningFiles a null name gives the generic SD card line, and otherwise the name is
        // appended. Any event not listed falls to the default branch and is reported through
        // logger.info.
        switch (scanEvent) {
            case UpdatingDefs:
                logger.debug("[ScanManagerListener][scanProgressUpdate] - Updating definitions");
                break;
            case ScanningInstalledApps:
                logger.debug("[ScanManagerListener][scanProgressUpdate] - Scanning %s", fileOrAppName);
                break;
            case ScanningFiles:
                if (fileOrAppName == null) {
                    logger.debug("[ScanManagerListener][scanProgressUpdate] - Scanning SD card");
                } else {
                    logger.debug("[ScanManagerListener][scanProgressUpdate] - Scanning SD card %s", fileOrAppName);
                }
                break;
            case ScanCanceled:
                logger.debug("[ScanManagerListener][scanProgressUpdate] - Scan canceled");
                break;
            default:
                logger.info("[ScanManagerListener][scanProgressUpdate] unknown progress event: %s", scanEvent);
                break;
        }
    }

    @Override
    public void scanComplete(int oneSeveritity, int twoSeveritity, int threeSeveritity) {
        logger.debug("[ScanManagerListener][scanComplete] - begin");
        // This count is taken before any app is neutralized, and it is the figure later reported
        // in the summary. The loop itself re-reads the size on every pass.
        int appCount = MalwareFoundAppList.size(context);
        logger.debug("[ScanManagerListener][scanComplete] - processing malware applications %s", appCount);
        for (int i = 0; i < MalwareFoundAppList.size(context); i++) {
            malwareApplicationHandler.neutralize(MalwareFoundAppList.get(context, i));
        }
        // The file count is likewise taken before neutralizing. Apps are always handled before
        // files, and both lists are handled before the date is stored and the summary is sent.
        int fileCount = MalwareFoundFileList.size(context);
        logger.debug("[ScanManagerListener][scanComplete] - processing malware files %s", fileCount);
        for (int i = 0; i < MalwareFoundFileList.size(context); i++) {
            malwareFileHandler.neutralize(MalwareFoundFileList.get(context, i));
        }
        // The format string receives the file count first and the app count second, so 2 files and
        // 3 apps give String.format(resString, 2, 3).
        String resString = context.getString(R.string.antivirus_scan_completed_Found_malware);
        // The last-scan date is stored only when scanComplete runs, not when a scan starts or is
        // canceled.
        scanStorage.updateLastScanDate(new Date());
        messageBus.send(DsMessage.create(
                String.format(resString, fileCount, appCount)
                , MessageType.CUSTOM_MESSAGE, MessageLevel.INFO));
        logger.debug("[ScanManagerListener][scanComplete] - end");
    }

    @Override
    public void packageScanned(String packageName, boolean malwareDetected, String malwareName) {
        // do not need implement this method
    }

    @Override
    public void fileScanned(String filePath, boolean malwareDetected, String malwareName) {
        //do not need implement me
    }

    @Override
    public boolean defUpdateFailed(Exception exception) {
        // Returns true after logging, and the logged text states that the scan goes on with old
        // definitions.
        logger.warn("[ScanManagerListener][defUpdateFailed] - definition updates failed. Will continue scan with old definitions.");
        return true;
    }
}
