package com.torravio.bpmserver;

import com.torravio.common.RequestData;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.processor.AbstractCommand;

import org.apache.log4j.Logger;

/**
 * Ejecuta cualquier proceso en modo transaccional
 */
public class BpmTransaction {

    private static final Logger LOGGER = TorravioLogger.getLogger();
    
    /**
     * Este método lanza cualquier proceso en forma TRANSACCIONAL
     * @param pDetail El detail recibido
     * @throws Exception Cuando ocurre algún error
     * @return El detail que se obtivo después de la ejecución
     */
    public Detail executeNormal(Detail pDetail) throws Exception {
        printMessage(pDetail, true);

        String instName=pDetail.findFieldByNameCreate("BPMInstanceName").getStringValue();
        String classNameBpm=pDetail.findFieldByNameCreate("_BPM_CLASSNAME").getStringValue();
        // With an instance name, a non-null _BPM_CLASSNAME wins; otherwise the flow is signalled
        // through BpmSendMessageSaveData. Without an instance name, BPMInitFlow starts a new flow
        // and _BPM_CLASSNAME is ignored.
        String className=(classNameBpm!=null && instName!=null)?classNameBpm:
        	             (instName!=null)?"com.torravio.bpm.maintenance.BpmSendMessageSaveData":"com.torravio.bpm.command.BPMInitFlow";
        try {
            // The class must extend AbstractCommand and have a public no-argument constructor. The
            // four reflection failures below are only logged, and the incoming detail is then
            // returned as it came.
            AbstractCommand proc = (AbstractCommand) Class.forName(className).newInstance();
            Detail detail=proc.executeCommand(pDetail);

            // The result is the request detail taken from RequestData, not the command's own
            // detail. The caller receives the original message with the BPM fields added.
            pDetail=manageDetailResponse(detail, className);
        } catch (InstantiationException ex) {
            LOGGER.error(ex);
        } catch (IllegalAccessException ex) {
            LOGGER.error(ex);
        } catch (ClassNotFoundException ex) {
            LOGGER.error(ex);
        } catch (ClassCastException ex) {
            LOGGER.error(ex);
        }
        

        printMessage(pDetail, false);
        return pDetail;
    }   

    /**
     * Construye el detalle para ser enviado
     * @param detail El detail obtenido del comando
     * @param className La clase del comando ejecutado
     * @return El detail de la solicitud con los datos del BPM
     */
    private Detail manageDetailResponse(Detail detail, String className) {
    	// The origin set by the socket thread takes precedence over the session detail. Null is
    	// returned when neither is set.
    	Detail rqdetail=(RequestData.getOrigin()!=null)?RequestData.getOrigin():RequestData.getDetail();
    	if (rqdetail != null) {
    		// Values from the command's detail are copied under reserved names. For example,
    		// USUARIO, SECUENCIA and RESPONSE become __BPM_USUARIO__, __BPM_SECUENCIA__ and
    		// __BPM_RESPONSE__.
    		rqdetail.findFieldByNameCreate("__BPM_PID__").setValue(detail.findFieldByNameCreate("__BPM_PID__").getStringValue());
    		rqdetail.findFieldByNameCreate("__BPM_MSGID__").setValue(detail.getMessageId());
    		rqdetail.findFieldByNameCreate("__BPM_USUARIO__").setValue(detail.findFieldByNameCreate("USUARIO").getValue());
    		rqdetail.findFieldByNameCreate("__BPM_SECUENCIA__").setValue(detail.findFieldByNameCreate("SECUENCIA").getValue());
    		rqdetail.findFieldByNameCreate("__BPM_RESPONSE__").setValue(detail.findFieldByNameCreate("RESPONSE").getValue());
    		rqdetail.findFieldByNameCreate("_BPMEND").setValue(detail.findFieldByNameCreate("_BPMEND").getValue());
    		rqdetail.findFieldByNameCreate("_BPM_OBS").setValue(detail.findFieldByNameCreate("_BPM_OBS").getValue());
    		// Recording the executed class means a later call with the same instance name runs
    		// this class again.
    		rqdetail.findFieldByNameCreate("_BPM_CLASSNAME").setValue(className);    		
    		
    	}
    	return rqdetail;
    }

    /**
     * Imprime el mensaje
     * @param pDetail El detail a imprimir
     * @param in El boolean si es o no
     * @throws Exception Cuando ocurre algún error
     */
    private void printMessage(Detail pDetail, boolean in) throws Exception {
        TorravioLogger.getLogger().debug((in ? "Mensaje recibido" : "Mensaje a entregar"));
        // The XML is built on every call, whatever the log level.
        TorravioLogger.getLogger().debug(pDetail.toXml());
    }
}
