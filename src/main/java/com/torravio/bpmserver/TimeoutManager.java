/*
 * Periodically scans the BPM process instances and sends a TIMEOUT signal to those whose current
 * activity has waited longer than its allowed time. execute opens a Hibernate session held by
 * Helper, and manageFlows walks the instances that have not ended. manageTimeout handles each
 * instance in its own transaction. It matches the unfinished Tflowinstance row to a live state,
 * descends to the innermost execution, and compares timeAuth or _TIME_AUTH against _NOTIFY_TIME.
 * It then records a per-user notification count in _AUTH_HISTORY and signals. A failure in one
 * instance is logged and the scan continues with the next.
 */
package com.torravio.bpmserver;

import com.torravio.bpm.client.BPMProcessor;
import com.torravio.bpm.client.BPMProperties;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.gene.Tflowinstance;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.hibernate.SQLQuery;
import org.jbpm.api.ProcessInstance;
import org.jbpm.api.ProcessInstanceQuery;

public class TimeoutManager extends ServiceBpm
{

    public TimeoutManager()
    {
        setName("TimeoutManager");
    }

    /**
     * Devuelve en milisegundos el tiempo que se indica a partir de unos pocos
     * textos (minutes, minutos, hours, horas)
     * 
     * @param pVal
     *            texto con el tiempo
     * @return el tiempo en milisegundos
     */
    private long getTime(String pVal)
    {
        // Unit words become multiplier tokens, so the result is the product of all numeric tokens:
        // "5 minutes" becomes "5  60", giving 5*60 = 300 s and 300000 ms, and "2 horas" becomes "2
        // 3600", giving 7200000 ms.
        String time = pVal.replaceAll("minutes", " 60").replaceAll("minutos", " 60").replaceAll("hours", "3600")
        .replaceAll("horas", "3600");
        // Starts at 1, so text with no numeric token yields 1000 ms; the long product wraps
        // silently if it overflows.
        long ltime = 1;
        for (String val : time.split(" "))
        {
            val = val.trim();
            try
            {
                ltime *= Long.valueOf(val);
            }
            catch (NumberFormatException e)
            {
                // se ignoran las partes no numericas
            }
        }
        return ltime * 1000;
    }

    @Override
    public void execute()
    {
        // The whole run is skipped, without opening a session, unless the fit.bpm.process flag is
        // true.
        if (!BPMProperties.getConfig().getBoolean("fit.bpm.process"))
            return;
        LOGGER.debug("Ejecutando TimeoutManager para BPM cada " + this.getPeriod() +" minutos");
        // The session is kept in Helper so that Helper.getSession in obtainParameterNumber and the
        // Helper transaction calls in manageTimeout share it; it is closed only after the loop
        // finishes.
        Helper.setSession(HbSession.getInstance().openSession());
        this.manageFlows();
        Helper.closeSession();
        LOGGER.debug("Finalizado el timeout Manager para BPM");
    }

    @SuppressWarnings("unchecked")
    private void manageFlows()
    {
        ProcessInstance pi;
        BPMProcessor processor = new BPMProcessor();
        ProcessInstanceQuery qry = processor.getExecutionService().createProcessInstanceQuery();
        List<ProcessInstance> lpi = qry.list();
        for (Iterator<ProcessInstance> iterator = lpi.iterator(); iterator.hasNext();)
        {
            try
            {
                pi = iterator.next();
                if (pi.isEnded())
                    continue;
                LOGGER.debug("Manejando el Flujo " + pi.getId());
                // A null here means the listed instance can no longer be found by its id.
                BPMProcessor flow = BPMProcessor.findProcessInstanceById(pi.getId());
                if (flow == null)
                {

                    LOGGER.warn("Flujo " + pi.getId() + " ya no existe en la base de conocimientos");
                    continue;
                }
                // manageTimeout rolls back and rethrows on failure, so the catch below logs it and
                // the loop moves on to the next instance.
                this.manageTimeout(flow, pi.getId());
                Thread.sleep(100);
            }
            catch (Exception e)
            {
                LOGGER.error("Error desconocido", e);
            }
        }
    }

    /**
     * Descends from the main process through nested executions. At each level,
     * findExecutionId(act) gives the child execution for the activity, that child becomes current,
     * and its first actual state is the next activity looked up. The last id reached is returned;
     * if the starting instance is not found, its own pid is returned.
     */
    private String findRealId(BPMProcessor processor, String activity)
    {
        String executionId;
        String sub = processor.getPid();
        BPMProcessor current = BPMProcessor.findProcessInstanceById(sub);
        if (current == null)
        {
            LOGGER.warn("Flujo " + sub + " ya no existe en la base de conocimientos");
            return (sub);
        }
        String act = activity;
        do
        {
            executionId = current.findExecutionId(act);
            if (executionId != null)
            {
                sub = executionId;
                current = BPMProcessor.findProcessInstanceById(sub);
                if (current != null)
                    act = current.findActualStates().iterator().next();
            }
        }
        while (executionId != null);
        return (sub);
    }

    /**
     * Selects the row still marked finalizado "0" whose nombreinstancia equals the jBPM instance
     * id; manageTimeout treats a null result as nothing to do.
     */
    public Tflowinstance findInstance(String pID)
    {
        UtilHB util = new UtilHB(
                "from com.torravio.hb.persistence.gene.Tflowinstance o where o.nombreinstancia=:pid and o.finalizado=:ended");
        util.setString("pid", pID);
        util.setString("ended", "0");
        return (Tflowinstance) util.getObject();
    }

    // agrega control de que no se supera el nro de notificacion para que no se repita por cada actividad de los
    // subprocesos
    private void timeoutHistory(Detail detail, BPMProcessor processor)
    {
        // A missing MAX_NOTIFICACIONES parameter throws TorravioException, which makes
        // manageTimeout roll back.
        Integer max = this.obtainParameterNumber("MAX_NOTIFICACIONES", detail.getCompany());

        String userNotify = detail.findFieldByNameCreate("_USER_NOTIFY").getStringValue();

        String dataToJSON = detail.findFieldByNameCreate("_AUTH_HISTORY").getStringValue();

        // _AUTH_HISTORY holds a JSON object mapping each notified user to a count; when it is
        // absent, an empty object is used.
        JSONObject jsonHistoryTree = new JSONObject();
        int count = 0;
        if (dataToJSON != null)
            jsonHistoryTree = (JSONObject) JSONSerializer.toJSON(dataToJSON);

        // a la primera notificacion
        if (userNotify != null && jsonHistoryTree.get(userNotify) == null)
        {
            jsonHistoryTree.put(userNotify, count);
        }

        // With no _USER_NOTIFY value, nothing is counted or written back.
        if (userNotify != null)
        {
            count = jsonHistoryTree.getInt(userNotify);

            // The count rises to max+1 and then stays there: with max 3, successive calls store 1,
            // 2, 3, 4, then 4 again.
            if (count <= max)
                count++;

            jsonHistoryTree.put(userNotify, count);

            LOGGER.debug("History TimeoutManager " + jsonHistoryTree.toString() + " -pid-" + processor.getPid());
            processor.setVariable("detail", detail);
            // actualiza el detail a Bpm
            detail.findFieldByNameCreate("_AUTH_HISTORY").setValue(jsonHistoryTree.toString());
        }
    }

    /**
     * Compara lo deseado (time) contra lo que sucedio verdaderamente (detail)
     * 
     * @param detail
     *            el detalle
     * @param time
     *            el tiempo que se espero
     * @param pid
     *            id del proceso principal
     * @param sub
     *            id del subproceso en ejecucion
     * @return TRUE si debe saltar el timeout
     */
    private boolean validateTimeout(Detail detail, String time, String pid, String sub)
    {
        Field fTime = detail.findFieldByNameCreate("_TIME_AUTH");
        // A value in _TIME_AUTH on the detail overrides the timeAuth variable passed in.
        if (fTime.getValue() != null)
            time = fTime.getStringValue();
        Object val = detail.findFieldByNameCreate("_NOTIFY_TIME").getValue();
        LOGGER.debug("_TIME_AUTH: " + time + "; _NOTIFY_TIME: " + val);
        // Without a recorded _NOTIFY_TIME there is no starting point, so no timeout fires.
        if (val == null)
            return (false);
        long ltime = this.getTime(time);
        long last = BeanManager.convertObject(val, Timestamp.class).getTime();
        // Now comes from the database timestamp, not the JVM clock.
        long now = ApplicationDates.getDBTimestamp().getTime();
        LOGGER.debug("Timeout Flow: " + pid + " " + sub + " " + ltime + " " + last + " " + new Timestamp(last) + " "
                + (now - last));
        // Fires once the elapsed time reaches the allowed time. With "30 minutes" (1800000 ms) and
        // a notification 40 minutes ago (2400000 ms elapsed), 1800000 > 2400000 is false, so true
        // is returned; equal values also fire.
        if (ltime > now - last)
            return (false);
        return (true);
    }

    /**
     * Returns the first live jBPM state whose name appears as a substring of the row's
     * actividadactual, or null when none does, so the stored row and the engine must agree before
     * any timeout is checked.
     */
    private String findActivity(Tflowinstance ins, BPMProcessor processor, String pid)
    {
        String val;
        List<String> states = processor.findActualStates();
        LOGGER.debug("Actividad: TorraVio = " + ins.getActividadactual() + "; Bpm = " + states);
        boolean valid = false;
        String activity = new String();
        for (Iterator<String> iterator = states.iterator(); iterator.hasNext();)
        {
            val = iterator.next();
            if (ins.getActividadactual().indexOf(val) > -1)
            {
                valid = true;
                activity = val;
                break;
            }
        }
        LOGGER.debug("El flujo " + pid + " tiene un estado " + (!valid ? "in" : "") + "valido");
        if (!valid)
            return (null);
        return (activity);
    }

    @SuppressWarnings("unchecked")
    private void manageTimeout(BPMProcessor processor, String pid) throws Exception
    {
        // Each flow runs in its own transaction on the Helper session; the catch rolls it back and
        // rethrows.
        Helper.beginTransaction();
        try
        {
            Thread.sleep(100);
            Tflowinstance ins = this.findInstance(pid);
            if (ins == null)
                return;
            LOGGER.debug("Registro en TINSTANCIAFLUJO encontrado: " + ins);
            String activity = this.findActivity(ins, processor, pid);
            if (activity == null)
                return;
            // timeAuth and detail are read from the innermost execution running the activity, so
            // the lookup descends there first.
            String sub = this.findRealId(processor, activity);
            if (sub == null)
                return;
            LOGGER.debug("ProcessID #" + pid + " para la actividad " + activity + " encontrado: " + sub);
            processor = BPMProcessor.findProcessInstanceById(sub);
            if (processor != null)
            {
                Set<String> varNames = processor.getVariableNames();
                LOGGER.debug("Variables encontradas en PID#" + sub + ": " + varNames);
                // Executions without both timeAuth and detail have no timeout configured and are
                // skipped.
                if (!varNames.contains("timeAuth") || !varNames.contains("detail"))
                    return;
                String time = (String) processor.getVariable("timeAuth");
                Detail detail = (Detail) processor.getVariable("detail");
                if (detail == null || !this.validateTimeout(detail, time, pid, sub))
                    return;
                this.timeoutHistory(detail, processor);
                // The signal goes to a freshly fetched wrapper for the same execution id, after
                // the history count has been written into the detail.
                BPMProcessor.findProcessInstanceById(processor.getPid()).sendSign("TIMEOUT");
            }
            Helper.commitTransaction();
        }
        catch (Exception e)
        {
            LOGGER.error("Excepcion al procesar el flujo, haciendo rollback", e);
            try
            {
                Helper.rollbackTransaction();
            }
            catch (Exception e1)
            {
                LOGGER.error("No se pudo hacer rollback", e1);
            }
            throw e;
        }
    }

    /**
     * Reads a company's numeric system parameter from the row whose fhasta equals the default
     * expiry timestamp. It throws GEN666 when no row matches and converts the value to Integer;
     * Hibernate's uniqueResult fails if more than one row matches.
     */
    private Integer obtainParameterNumber(String name, Integer company)
    {
        SQLQuery sqlPNumero;
        String sqlNumero = "select tcps.VALORNUMERICO from tcompaniaparametrossistema tcps "
            + "where tcps.CPARAMETROSISTEMA=:name and tcps.CPERSONA_COMPANIA=:company "
            + "and tcps.fhasta=:fhasta";
        sqlPNumero = Helper.getSession().createSQLQuery(sqlNumero);
        sqlPNumero.setString("name", name);
        sqlPNumero.setInteger("company", company);
        sqlPNumero.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Object num = sqlPNumero.uniqueResult();
        if (null == num)
            throw new TorravioException("GEN666", "NO SE ENCUENTRA PARAMETRIZADO {0} EN LA BASE DE DATOS", new Object[]
                 {name});
        return BeanManager.convertObject(num, Integer.class);
    }

    @Override
    public void shutdown()
    {
    }

    @Override
    public Integer getPeriod()
    {
        // Read from fit.bpm.timeouts.period on every call; execute logs this value as minutes.
        return (BPMProperties.getConfig().getInt("fit.bpm.timeouts.period"));
    }

}
