/*
 * Periodic job that closes out jBPM process instances and records their outcome in the
 * Tflowinstance tables. execute checks the fit.bpm.process switch, opens one Hibernate session for
 * the whole pass and calls manageFlows. manageFlows walks the process instances, filters out those
 * not ready, and wraps each remaining one in its own transaction around manageFlow. manageFlow
 * locks the matching unfinished row and updates its finished flag and current activity. When the
 * flow is marked ended, it also copies the flow variables, and it ends the jBPM instance on every
 * path.
 */
package com.torravio.bpmserver;

import com.torravio.bpm.client.BPMProcessor;
import com.torravio.bpm.client.BPMProperties;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.gene.Tflowinstance;
import com.torravio.hb.persistence.gene.Tflowinstancevariable;
import com.torravio.hb.persistence.gene.TflowinstancevariableKey;

import java.sql.Clob;
import java.sql.Date;
import java.util.List;
import java.util.Set;

import org.hibernate.LockMode;
import org.hibernate.SQLQuery;
import org.jbpm.api.ProcessInstance;
import org.jbpm.api.ProcessInstanceQuery;

/**
 * Hilo encargado de dar de baja a los flujos
 */
public class EndFlows extends ServiceBpm {


    public EndFlows() {
        setName("EndFlows");
    }

    @Override
    public Integer getPeriod() {
        // Overrides the generic per-class period key. ServiceBpm sleeps this many minutes between
        // passes, but only when executeByPeriods is set for this class.
        return BPMProperties.getConfig().getInt("fit.bpm.endflows.period");
    }

    /**
     * Si una instancia de flujo del BPM esta FINALIZADA, se encarga de actualizar la base de conocimiento del fitserver
     */
    private void manageFlows() {
        BPMProcessor cli = new BPMProcessor();
        ProcessInstanceQuery qry = cli.getExecutionService().createProcessInstanceQuery();
        
        // Every instance the query returns is reloaded through findProcessInstanceById, and one
        // that no longer resolves is logged and skipped.
        List<ProcessInstance> lpi = qry.list();
        for (ProcessInstance pi : lpi) {
        	LOGGER.debug("Revisando flujo " + pi.getId() + "...");
            BPMProcessor flow = BPMProcessor.findProcessInstanceById(pi.getId());
            if (flow == null) {
            	LOGGER.warn("Flujo " + pi.getId() + " ya no existe en la base de conocimientos");
                continue;
            }
            Set<String> varNames = flow.getVariableNames();
            Detail detail = (Detail) flow.getVariable("detail");
            // A flow goes on only if it has a detail variable and its id does not start with
            // comAutorization. It must also either be ended in jBPM or have _BPMEND unset or equal
            // to 1. For example, a running flow whose _BPMEND is 0 is skipped and checked again on
            // the next pass.
            if (detail == null ||
            		(!pi.isEnded()
            				&& detail.findFieldByNameCreate("_BPMEND")!=null && detail.findFieldByNameCreate("_BPMEND").getValue() != null
            				&& detail.findFieldByNameCreate("_BPMEND").getStringValue().compareTo("1") != 0
            		) || pi.getId().indexOf("comAutorization.") == 0 || !varNames.contains("detail")) {
                // No lo tocamos
                continue;
            }
            // Each flow gets its own transaction, so a failure such as a row lock that cannot be
            // taken rolls back only that flow, and the loop continues.
            Helper.beginTransaction();
            try {
            	manageFlow(flow);
                Thread.sleep(100);
                Helper.commitTransaction();
            } catch (Exception e) {
                // No podra terminarlo
                LOGGER.error("Excepcion al procesar el flujo, haciendo rollback", e);
                try {
                    Helper.rollbackTransaction();
                } catch (Exception e1) {
                    LOGGER.error("No se pudo hacer rollback", e1);
                }
            }
        }
    }

    /**
     * Busca una instancia no finalizada
     * @param pid El id del proceso
     * @return La instancia encontrada o null
     */
    private Tflowinstance findInstance(String pid) {
        // Only rows whose finalizado is 0 match. UPGRADE_NOWAIT asks for a pessimistic lock
        // without waiting on a row another transaction already holds.
        UtilHB util = new UtilHB("from com.torravio.hb.persistence.gene.Tflowinstance o where o.nombreinstancia=:pid and o.finalizado=:ended", LockMode.UPGRADE_NOWAIT, "o");
        util.setString("pid", pid);
        util.setString("ended", "0");
        return (Tflowinstance) util.getObject();
    }
    
   /**
     * Se encarga de terminar el flujo
     * @param flow El cliente BPM del flujo
     * @throws Exception Cuando ocurre algún error
     */
    private void manageFlow(BPMProcessor flow) throws Exception {
        boolean subflujo = false;
        Thread.sleep(100);
        String pid = flow.getPid();
        Detail detail = (Detail) flow.getVariable("detail");
        
        // With no unfinished row for this pid, the flow is treated as a subflow: no table is
        // updated and it is only ended in jBPM.
        Tflowinstance ins = findInstance(pid);
        if (ins == null) {
            subflujo = true;
        }
        
        boolean ended=false;
        // Only the exact string 1 counts as ended; null, 0 or any other value leaves ended false.
        if (detail.findFieldByNameCreate("_BPMEND").getValue() != null &&detail.findFieldByNameCreate("_BPMEND").getStringValue().compareTo("1")==0){
        	ended=true;
        }
        
        //Verifica si un flujo se puede cerrar o no
        if (!subflujo) {
        	    if(ended){
          			ins.setFinalizado("1");
          			
          			// Coloca los flujos que requieren autorizaciones como inactivos una vez que el flujo es finalizado
          			SQLQuery util = Helper.createSQLQuery(SQL_FLUJOAUTORIZACION);
          			// Authorization rows for this instance with a null estatus are set to I; rows
          			// that already carry a status are kept.
          			util.setString("instancia",ins.getNombreinstancia());
          			util.executeUpdate();
          		}
          		else{
          			ins.setFinalizado("0");
          		}
          		
          		List<String> states = flow.findActualStates();
          		boolean first = true;
          		String stateData = "";
          		// States are joined with one leading bar and no separator between them. States A
          		// and B give |AB, and an empty list gives an empty string.
          		for (String state : states) {
          			if (first) {
          				first = false;
          				state = "|" + state;
          			}
          			stateData += state;
          		}            
          		ins.setActividadactual(stateData);

          		Helper.saveOrUpdate(ins);
        }
        
        // Variables are copied only when a finished row exists, keyed by that row's primary key. A
        // subflow or an unfinished flow is ended without saving them.
        if (ended && ins!=null) {
            saveVariables(pid, ins.getPk(), flow);
            flow.end();
        } else {        	
            flow.end();
        }

    }

    /**
     * Guarda las variables del flujo
     * @param pPid El id del proceso
     * @param pMessageId El id del mensaje
     * @param pClient El cliente BPM
     * @throws Exception Cuando ocurre algún error
     */
    private void saveVariables(String pPid, String pMessageId, BPMProcessor pClient) throws Exception {
        Set<String> varNames = pClient.getVariableNames();
        Date date = ApplicationDates.getDBDate();
        for (String varName : varNames) {
            LOGGER.debug("Flujo: " + pPid + "; Variable: " + varName);
            Object val = pClient.getVariable(varName);
            String sVal;
            if (val instanceof Detail) {
                sVal = ((Detail) val).toErrorXml();
            } else {
                sVal = BeanManager.convertObject(val, String.class);
            }
            if (sVal == null) {
                continue;
            }            
            // The key pairs the row's primary key with the variable name, and every variable gets
            // the same end date, read once before the loop.
            TflowinstancevariableKey varK = new TflowinstancevariableKey(pMessageId, varName);
            Clob cValue= BeanManager.convertObject(sVal, Clob.class);
            Tflowinstancevariable var = new Tflowinstancevariable(varK, cValue ,pPid);
            var.setFfinalizado(date);
            Helper.saveOrUpdate(var);
        }
    }

    @Override
    public void execute() {
    	// With fit.bpm.process false, the pass does nothing, not even open a session.
    	if (!BPMProperties.getConfig().getBoolean("fit.bpm.process"))
    		return;
    	
    	LOGGER.debug("Ejecutando Dada de Baja de Flujos en BPM cada " + getPeriod() + " minutos");
    	
        Helper.setSession(HbSession.getInstance().openSession());
        manageFlows();
        Helper.closeSession();
        
        LOGGER.debug("Finalizado el proceso de Dado de Baja de Flujos en BPM");
    }

    @Override
    public void shutdown() {
    }
    
    private static final String SQL_FLUJOAUTORIZACION="update tautorizacionflujo set estatus='I' where nombreinstancia=:instancia and estatus is null";
}
