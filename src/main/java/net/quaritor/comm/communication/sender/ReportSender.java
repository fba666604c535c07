package net.quaritor.comm.communication.sender;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.mobicontrol.transfer.TransferController;
import net.quaritor.request.Request;

/**
 * Sends reports and the device's other messages to the server through the transfer.
 */
public class ReportSender {
    private final TransferController transferController;

    @Inject
    public ReportSender(TransferController transferController) {
        this.transferController = transferController;
    }

    public void send(Request request) throws IOException {
        transferController.send(request.toLine());
    }
}
