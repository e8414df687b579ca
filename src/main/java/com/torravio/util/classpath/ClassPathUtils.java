package com.torravio.util.classpath;

import com.torravio.common.logger.TorravioLogger;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.apache.log4j.Logger;

/**
 * Utilidades sobre el class path: anadir jars en tiempo de ejecucion y buscar recursos.
 */
public final class ClassPathUtils {

    private static final Logger LOGGER = TorravioLogger.getLogger();

    private ClassPathUtils() {
    }

    /**
     * Anade un jar: un URLClassLoader sobre el jar, con el context class loader actual como padre,
     * pasa a ser el context class loader del thread.
     *
     * @param jar archivo jar a anadir
     */
    public static void addToClassLoader(File jar) {
        try {
            Thread thread = Thread.currentThread();
            // Only this thread sees the jar. Each call wraps the previous context loader, so
            // loaders chain and none is closed. Parent-first delegation means a class the parent
            // can already load wins over the jar's copy.
            thread.setContextClassLoader(new URLClassLoader(new URL[] {jar.toURI().toURL()},
                    thread.getContextClassLoader()));
            LOGGER.info("Jar anadido al context class loader del thread " + thread.getName() + ": " + jar);
        } catch (Exception e) {
            LOGGER.error("No se pudo anadir al class loader: " + jar, e);
        }
    }

    /**
     * Finds the resources whose name ends with suffix in every directory and jar of the class
     * path (entries separated by File.pathSeparator). Names are relative to their entry and always
     * use '/', as class loader resource names do (e.g. "com/x/Foo.jpa.txt"). The jars found inside
     * a directory entry are searched too, so a persistence directory full of jars can be given.
     * Entries that do not exist or cannot be read are skipped.
     *
     * @param suffix terminacion buscada, p.e. ".hbm.xml"
     * @param classPath class path a revisar
     * @return nombres de los recursos encontrados
     */
    public static Set<String> find(String suffix, String classPath) {
        // The TreeSet keeps names sorted and lists a resource found in several entries only once.
        Set<String> found = new TreeSet<String>();
        if (classPath == null) {
            return found;
        }
        // Empty entries, as in "a::b", are skipped.
        for (String entry : classPath.split(File.pathSeparator)) {
            if (entry.trim().length() == 0) {
                continue;
            }
            File file = new File(entry.trim());
            try {
                if (file.isDirectory()) {
                    findInDirectory(file.toPath(), suffix, found);
                } else if (file.isFile()) {
                    // Any regular file is opened as a jar. A file that is not a zip raises
                    // IOException and is skipped with a warning.
                    findInJar(file, suffix, found);
                }
            } catch (IOException e) {
                LOGGER.warn("No se pudo revisar la entrada del class path: " + file, e);
            }
        }
        return found;
    }

    private static void findInDirectory(Path dir, String suffix, Set<String> found) throws IOException {
        try (Stream<Path> paths = Files.walk(dir)) {
            // A plain loop over the iterator, not forEach, lets findInJar's IOException propagate
            // out of the body.
            for (Path path : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator) {
                // For example, with dir /cp and file /cp/com/x/Foo.jpa.txt this gives
                // "com/x/Foo.jpa.txt", also on Windows.
                String name = dir.relativize(path).toString().replace(File.separatorChar, '/');
                if (name.endsWith(suffix)) {
                    found.add(name);
                } else if (name.endsWith(".jar")) {
                    // Names from a nested jar are relative to that jar, not to dir.
                    findInJar(path.toFile(), suffix, found);
                }
            }
        }
    }

    private static void findInJar(File jar, String suffix, Set<String> found) throws IOException {
        try (JarFile jarFile = new JarFile(jar)) {
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                // Jar entry names already use '/'.
                if (!entry.isDirectory() && entry.getName().endsWith(suffix)) {
                    found.add(entry.getName());
                }
            }
        }
    }
}
