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

import net.quaritor.a.ap;
import net.quaritor.mobicontrol.ag.k;
import net.quaritor.mobicontrol.ai.d;
import net.quaritor.mobicontrol.common.p;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.ds.message.c;
import net.quaritor.mobicontrol.shield.antivirus.ApplicationHandler;
import net.quaritor.mobicontrol.shield.antivirus.FileHandler;

public class ScanManagerListener implements ScannerListener {

    private final ScanStorage scanStorage;
    private final ApplicationHandler malwareApplicationHandler;
    private final FileHandler malwareFileHandler;
    private final d messageBus;
    private final Context context;
    private final k logger;

    @Inject
    public ScanManagerListener(ScanStorage scanStorage,
                               ApplicationHandler malwareApplicationHandler,
                               FileHandler malwareFileHandler,
                               d messageBus, Context context, k logger) {
        this.scanStorage = scanStorage;
        this.malwareApplicationHandler = malwareApplicationHandler;
        this.malwareFileHandler = malwareFileHandler;
        this.messageBus = messageBus;
        this.context = context;
        this.logger = logger;

    }

    @Override
    public void scanStarting() {
        logger.a("[ScanManagerListener][scanStarting] - Scan Starting");
    }

    @Override
    public void scanProgressUpdate(ScanProgressEventType scanEvent, int i, String fileOrAppName) {
        // For ScanningFiles a null name gives the generic SD card line, and otherwise the name is
        // appended. Any event not listed falls to the default branch and is reported through
        // logger.b.
        switch (scanEvent) {
            case UpdatingDefs:
                logger.a("[ScanManagerListener][scanProgressUpdate] - Updating definitions");
                break;
            case ScanningInstalledApps:
                logger.a("[ScanManagerListener][scanProgressUpdate] - Scanning %s", fileOrAppName);
                break;
            case ScanningFiles:
                if (fileOrAppName == null) {
                    logger.a("[ScanManagerListener][scanProgressUpdate] - Scanning SD card");
                } else {
                    logger.a("[ScanManagerListener][scanProgressUpdate] - Scanning SD card %s", fileOrAppName);
                }
                break;
            case ScanCanceled:
                logger.a("[ScanManagerListener][scanProgressUpdate] - Scan canceled");
                break;
            default:
                logger.b("[ScanManagerListener][scanProgressUpdate] unknown progress event: %s", scanEvent);
                break;
        }
    }

    @Override
    public void scanComplete(int oneSeveritity, int twoSeveritity, int threeSeveritity) {
        logger.a("[ScanManagerListener][scanComplete] - begin");
        // This count is taken before any app is neutralized, and it is the figure later reported
        // in the summary. The loop itself re-reads the size on every pass.
        int size = MalwareFoundAppList.size(context);
        logger.a("[ScanManagerListener][scanComplete] - processing malware applications %s", size);
        for (int i = 0; i < MalwareFoundAppList.size(context); i++) {
            malwareApplicationHandler.neutralize(MalwareFoundAppList.get(context, i));
        }
        // The file count is likewise taken before neutralizing. Apps are always handled before
        // files, and both lists are handled before the date is stored and the summary is sent.
        int filesize = MalwareFoundFileList.size(context);
        logger.a("[ScanManagerListener][scanComplete] - processing malware files %s", filesize);
        for (int i = 0; i < MalwareFoundFileList.size(context); i++) {
            malwareFileHandler.neutralize(MalwareFoundFileList.get(context, i));
        }
        // The format string receives the file count first and the app count second, so 2 files and
        // 3 apps give String.format(resString, 2, 3).
        String resString = context.getString(p.antivirus_scan_completed_Found_malware);
        // The last-scan date is stored only when scanComplete runs, not when a scan starts or is
        // canceled.
        scanStorage.updateLastScanDate(new Date());
        messageBus.b(DsMessage.a(
                String.format(resString, filesize, size)
                , ap.CUSTOM_MESSAGE, c.INFO));
        logger.a("[ScanManagerListener][scanComplete] - end");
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
        logger.c("[ScanManagerListener][defUpdateFailed] - definition updates failed. Will continue scan with old definitions.");
        return true;
    }
}
