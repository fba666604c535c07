/*
 * Writes the ELM state to a snapshot under the key "ELM". The value is 1 when the signature
 * detector reports a valid application signature and 2 otherwise. The item reports itself as
 * needed for partial snapshots.
 */
package net.quaritor.mobicontrol.license;

import javax.inject.Inject;

import net.quaritor.mobicontrol.signature.ApplicationSignatureDetector;
import net.quaritor.mobicontrol.snapshot.SnapshotException;
import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.writer.SnapshotWriter;

/**
 * Provides ELM state.
 */
public class ElmSnapshotItem implements SnapshotItem {
    public static final String NAME = "ELM";
    
    private final ApplicationSignatureDetector applicationSignatureDetector;
    
    @Inject
    public ElmSnapshotItem(ApplicationSignatureDetector applicationSignatureDetector) {
        this.applicationSignatureDetector = applicationSignatureDetector;
    }
    
    @Override
    public void add(SnapshotWriter writer) throws SnapshotException {
        // Only two values are produced. A false from isValid always maps to 2.
        int elmState = (applicationSignatureDetector.isValid()) ? 1 : 2;
        writer.write(NAME, elmState);
    }
    
    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
