/*
 * Checks that PropertiesHandler overlays a user properties file, looked up in the folder named by
 * the system property torravio.properties.path, on class-path defaults of the same base name. It
 * also checks that the Configuration is cached per name and that save writes each key only once.
 * The second test checks that the subclasses FitBpmServerParam and PathParameter give the same
 * value through their static configuration and through their instance getters.
 */
package com.torravio.common.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torravio.bpmserver.FitBpmServerParam;
import com.torravio.common.exception.PathParameter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.NoSuchElementException;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertiesHandlerTest {

    private static final String NAME = "propertieshandlertest";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    @SuppressWarnings("deprecation")
    public void userFileOverlaysClassPathDefaults() throws Exception {
        File userFile = new File(folder.getRoot(), NAME + ".properties");
        // The user layer sets servidor, puerto and a list separated by '|'. servicios is not in
        // this file, so it can only come from the class-path defaults.
        FileUtils.writeStringToFile(userFile, "servidor=127.0.0.1\npuerto=7079\nlista=a|b\n", StandardCharsets.UTF_8);
        // setProperty returns the previous value, which finally restores, so other tests keep the
        // old search path.
        String old = System.setProperty("torravio.properties.path", folder.getRoot().getPath());
        try {
            Configuration config = PropertiesHandler.getConfig(NAME);
            // Asking again for the same name returns the very same cached object.
            assertSame(config, PropertiesHandler.getConfig(NAME));
            assertEquals("127.0.0.1", config.getString("servidor"));
            // getString returns the whole default value a,b,c rather than splitting it.
            assertEquals("a,b,c", config.getString("servicios"));
            try {
                // A key that is in neither layer throws NoSuchElementException instead of giving
                // null.
                config.getString("falta");
                fail("a missing key must throw");
            } catch (NoSuchElementException expected) {
            }

            PropertiesHandler handler = new PropertiesHandler(NAME);
            // Without a separator getList splits at commas: a,b,c gives three items.
            assertEquals(Arrays.asList("a", "b", "c"), handler.getList("servicios"));
            // The separator is passed as a regular expression, so the pipe is escaped.
            assertEquals(Arrays.asList("a", "b"), handler.getList("lista", "\\|"));
            assertFalse(handler.isDefault("servidor"));
            assertTrue(handler.isDefault("puerto"));
            assertEquals(7079, handler.getIntValue("puerto"));
            assertTrue(handler.hasValue("lista"));
            assertFalse(handler.hasValue("falta"));

            // save writes the user layer back: each key once
            handler.save();
            String saved = FileUtils.readFileToString(userFile, StandardCharsets.UTF_8);
            // indexOf equals lastIndexOf only when puerto is written exactly once, even though
            // both layers define it.
            assertEquals(saved, saved.indexOf("puerto"), saved.lastIndexOf("puerto"));
            assertTrue(saved, saved.contains("127.0.0.1"));
        } finally {
            if (old == null) {
                System.clearProperty("torravio.properties.path");
            } else {
                System.setProperty("torravio.properties.path", old);
            }
        }
    }

    @Test
    public void subclassesReadTheirOwnSettings() throws Exception {
        // The port must be a positive value, which proves the subclass read its own settings file.
        assertTrue(FitBpmServerParam.getConfig().getInt("fitbpmserver.port") > 0);
        assertEquals(FitBpmServerParam.getConfig().getInt("fitbpmserver.port"),
                FitBpmServerParam.getInstance().getIntValue("fitbpmserver.port"));
        assertEquals(PathParameter.getConfig().getString("path.userMessages"),
                PathParameter.getInstance().getValue("path.userMessages"));
    }
}
