/*
 * Starts a BPM process instance for the incoming detail and records it as a Tflowinstance row
 * keyed by the message id. The row holds the instance id, finalizado "0" and the activities that
 * are active right after the start. The instance id is also returned in the __BPM_PID__ field.
 */
package com.torravio.bpm.command;

import com.torravio.bpm.client.BPMProcessor;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.gene.Tflowinstance;
import com.torravio.processor.AbstractCommand;

import java.util.HashMap;
import java.util.Map;

/**
 * Inicia un flujo en el BPM con el detail recibido y lo registra en TINSTANCIAFLUJO
 */
public class BPMInitFlow extends AbstractCommand {

    @Override
    public Detail executeCommand(Detail pDetail) throws Exception {
        if (pDetail.findFieldByNameCreate("_BPMEND").getValue() == null) {
            pDetail.findFieldByNameCreate("_BPMEND").setValue("0");
        }
        Map<String, Object> variables = new HashMap<String, Object>();
        variables.put("detail", pDetail);
        // The process key is the subsystem followed by the transaction, so "01" and "0002" give
        // "010002".
        BPMProcessor processor = BPMProcessor.startProcessInstance(pDetail.getSubsystem() + pDetail.getTransaction(),
                variables);

        StringBuilder states = new StringBuilder();
        // Each active activity is prefixed with '|', so activities A and B give "|A|B".
        for (String state : processor.findActualStates()) {
            states.append('|').append(state);
        }
        Tflowinstance ins = new Tflowinstance();
        ins.setPk(pDetail.getMessageId());
        ins.setNombreinstancia(processor.getPid());
        ins.setFinalizado("0");
        ins.setActividadactual(states.toString());
        Helper.save(ins);

        pDetail.findFieldByNameCreate("__BPM_PID__").setValue(processor.getPid());
        return pDetail;
    }
}
