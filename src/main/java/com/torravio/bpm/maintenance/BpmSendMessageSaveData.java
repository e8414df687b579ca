/*
 * Delivers a message to a running flow. The instance named by BPMInstanceName gets the detail as
 * its "detail" variable and then a signal on its default transition, and its id is echoed back in
 * __BPM_PID__.
 */
package com.torravio.bpm.maintenance;

import com.torravio.bpm.client.BPMProcessor;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.processor.AbstractCommand;

/**
 * Guarda el detail recibido como variable "detail" del flujo indicado en BPMInstanceName y le envía la señal
 */
public class BpmSendMessageSaveData extends AbstractCommand {

    @Override
    public Detail executeCommand(Detail pDetail) throws Exception {
        String pid = pDetail.findFieldByNameCreate("BPMInstanceName").getStringValue();
        BPMProcessor processor = BPMProcessor.findProcessInstanceById(pid);
        if (processor == null) {
            throw new TorravioException("BPM001", "FLUJO {0} NO EXISTE", new Object[] {pid});
        }
        // The variable is set before the signal so that whatever the signal triggers already reads
        // the new detail.
        processor.setVariable("detail", pDetail);
        processor.sendSign(null);
        pDetail.findFieldByNameCreate("__BPM_PID__").setValue(pid);
        return pDetail;
    }
}
