/*
 * Seeds three Tresult rows and checks that generateProperties writes one properties file per
 * language and code prefix under target/, its name made of the lower-case language, the default
 * country and the prefix, with one "code=text" line per row, sorted by code.
 */
package com.torravio.common.exception;

import static org.junit.Assert.assertEquals;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.hb.persistence.gene.Tresult;
import com.torravio.hb.persistence.gene.TresultKey;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class UserMessagesGeneratorTest {

    @Test
    public void writesOneFilePerLanguageAndCodePrefix() throws Exception {
        // TSTUM002 is inserted before TSTUM001, so the file order shows the sorting; ES and EN
        // give two files.
        String[][] rows = { { "ES", "TSTUM002", "Dos {0}" }, { "ES", "TSTUM001", "Uno" }, { "EN", "TSTUM001", "One" } };
        Helper.setSession(HbSession.getInstance().openSession());
        try {
            Helper.beginTransaction();
            for (String[] row : rows) {
                Tresult result = new Tresult();
                result.setPk(new TresultKey(row[0], row[1], ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP));
                result.setDescripcion(row[2]);
                Helper.saveOrUpdate(result);
            }
            Helper.commitTransaction();
            // Run while the session is still open, as it reads the Tresult rows through it.
            new UserMessagesGenerator().generateProperties();
        } finally {
            Helper.closeSession();
        }
        // paths.properties: path.userMessages=target/
        String country = Locale.getDefault().getCountry();
        File es = new File("target", "usermessages_es_" + country + "_TSTUM.properties");
        File en = new File("target", "usermessages_en_" + country + "_TSTUM.properties");
        // The placeholder {0} is written as stored.
        assertEquals(Arrays.asList("TSTUM001=Uno", "TSTUM002=Dos {0}"), FileUtils.readLines(es, StandardCharsets.UTF_8));
        assertEquals(Arrays.asList("TSTUM001=One"), FileUtils.readLines(en, StandardCharsets.UTF_8));
    }
}
