/*
 * Compiles a small JPA entity while the test runs, packs it into a jar with a service file naming
 * it, and points torravio.persistence.path at that jar's folder. It then clears the HbSession
 * singleton by reflection so that getInstance builds a new one. The test checks that a bean of the
 * jar class can be merged and read back through sessions of that new HbSession. The finally block
 * clears the property and puts back the context class loader that was read before getInstance,
 * because jar.Tjar is loaded through the loader that is current after it.
 */
package com.torravio.common;

import static org.junit.Assert.*;

import com.torravio.common.conectivity.HbSession;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.hibernate.Session;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** J8: a jar of entities in torravio.persistence.path is mapped when HbSession is first built. */
public class HbSessionJarTest {

    /**
     * TemporaryFolder removes the source, class and jar files after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void jarEntityIsMapped() throws Exception {
        File src = tmp.newFolder("src");
        // The class has public fields and an implicit public no-arg constructor, which the
        // reflective calls further down rely on.
        Files.write(new File(src, "Tjar.java").toPath(), ("package jar; @javax.persistence.Entity"
                + " @javax.persistence.Table(name=\"TJAR\") public class Tjar implements java.io.Serializable {"
                + " @javax.persistence.Id public String pk; public String nombre; }").getBytes());
        // run returns 0 when compilation succeeds, and "-d" writes the class to
        // src/jar/Tjar.class, which is then copied into the jar; getSystemJavaCompiler needs a
        // JDK.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-d", src.getPath(), new File(src, "Tjar.java").getPath()));
        File dir = tmp.newFolder("persistence");
        // try-with-resources closes the jar, so the archive is complete before HbSession reads it.
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(dir, "tjar.jar")))) {
            jar.putNextEntry(new ZipEntry("jar/Tjar.class"));
            jar.write(Files.readAllBytes(new File(src, "jar/Tjar.class").toPath()));
            // The service entry lists the entity class names to map, here the single class with a
            // CRLF line ending.
            jar.putNextEntry(new ZipEntry("META-INF/services/persistence-classes"));
            jar.write("jar.Tjar\r\n".getBytes());
        }

        // como en un JVM recien iniciado: aun no hay HbSession
        Field instance = HbSession.class.getDeclaredField("instance");
        // With the static instance set to null, the next getInstance builds a fresh HbSession that
        // reads the persistence path.
        instance.setAccessible(true);
        instance.set(null, null);
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // Set before getInstance, because the jar folder is picked up only when HbSession is
        // built.
        System.setProperty("torravio.persistence.path", dir.getPath());
        try {
            HbSession hb = HbSession.getInstance();
            // The class is looked up through the context class loader as it stands after
            // getInstance, with initialization requested.
            Class<?> type = Class.forName("jar.Tjar", true, Thread.currentThread().getContextClassLoader());
            Object bean = type.getConstructor().newInstance();
            type.getField("pk").set(bean, "J1");
            type.getField("nombre").set(bean, "desde el jar");
            Session s = hb.forceOpenSession();
            s.beginTransaction();
            // Creates the TJAR table that the entity maps to; IF NOT EXISTS keeps the statement
            // harmless if the table is already there.
            s.createSQLQuery("CREATE TABLE IF NOT EXISTS TJAR (PK VARCHAR(10) PRIMARY KEY, NOMBRE VARCHAR(20))")
                    .executeUpdate();
            s.merge(bean);
            s.getTransaction().commit();
            s.close();
            // A second session makes the read come from the database and not from the first
            // session's cache.
            s = hb.forceOpenSession();
            assertEquals("desde el jar", type.getField("nombre").get(s.get(type, "J1")));
            s.close();
        } finally {
            System.clearProperty("torravio.persistence.path");
            Thread.currentThread().setContextClassLoader(loader);
        }
    }
}
