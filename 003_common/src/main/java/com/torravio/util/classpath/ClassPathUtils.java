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
     * Adds a jar to the class loader that loads the project's classes.
     * <p>
     * HbSession loads the mapped classes with Class.forName, that is with its own defining loader,
     * and reads persistence-classes and hbm.xml resources through the context loader. So the jar
     * goes first to the defining loader when that loader offers a public way to grow (Jetty's
     * WebAppClassLoader has addClassPath(String); some loaders have a public addURL(URL)); the
     * context loader then sees it as well. Otherwise (plain JVM on Java 17, where the system loader
     * cannot grow) the jar goes to a URLClassLoader set as the thread's context loader, with the
     * previous context loader as parent: resources and Class.forName(name, init, contextLoader)
     * see it, but a one-argument Class.forName in a class of the system loader does not.
     *
     * @param jar archivo jar a anadir
     */
    public static void addToClassLoader(File jar) {
        try {
            URL url = jar.toURI().toURL();
            ClassLoader loader = ClassPathUtils.class.getClassLoader();
            if (invokePublic(loader, "addClassPath", String.class, jar.getAbsolutePath())
                    || invokePublic(loader, "addURL", URL.class, url)) {
                LOGGER.info("Jar anadido al class loader " + loader + ": " + jar);
                return;
            }
            Thread thread = Thread.currentThread();
            ClassLoader context = thread.getContextClassLoader();
            if (context instanceof JarClassLoader) {
                ((JarClassLoader) context).addURL(url);
            } else {
                thread.setContextClassLoader(new JarClassLoader(url, context != null ? context : loader));
            }
            LOGGER.info("Jar anadido al context class loader del thread " + thread.getName() + ": " + jar);
        } catch (Exception e) {
            LOGGER.error("No se pudo anadir al class loader: " + jar, e);
        }
    }

    /**
     * Calls a public one-argument method of the loader, if the loader's class has it.
     */
    private static boolean invokePublic(ClassLoader loader, String name, Class<?> type, Object arg)
            throws Exception {
        if (loader == null) {
            return false;
        }
        try {
            loader.getClass().getMethod(name, type).invoke(loader, arg);
            return true;
        } catch (NoSuchMethodException | IllegalAccessException e) {
            return false;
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
        Set<String> found = new TreeSet<String>();
        if (classPath == null) {
            return found;
        }
        for (String entry : classPath.split(File.pathSeparator)) {
            if (entry.trim().length() == 0) {
                continue;
            }
            File file = new File(entry.trim());
            try {
                if (file.isDirectory()) {
                    findInDirectory(file.toPath(), suffix, found);
                } else if (file.isFile()) {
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
            for (Path path : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator) {
                String name = dir.relativize(path).toString().replace(File.separatorChar, '/');
                if (name.endsWith(suffix)) {
                    found.add(name);
                } else if (name.endsWith(".jar")) {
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
                if (!entry.isDirectory() && entry.getName().endsWith(suffix)) {
                    found.add(entry.getName());
                }
            }
        }
    }

    /**
     * Context class loader that can take more jars.
     */
    private static final class JarClassLoader extends URLClassLoader {

        JarClassLoader(URL url, ClassLoader parent) {
            super(new URL[] {url}, parent);
        }

        @Override
        public void addURL(URL url) {
            super.addURL(url);
        }
    }
}
