// Makes the kotlin-android-extensions compiler plugin, built for kotlin-compiler-embeddable (whose IntelliJ and
// other bundled classes are relocated under org.jetbrains.kotlin.*), load into the plain kotlin-compiler that
// kotlin-maven-plugin runs: every class reference to a relocated package is mapped back to its original name.
import java.io.*;
import java.util.jar.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

public class Remap {
    static final String[] RELOCATED = {"com/intellij/", "com/google/", "org/apache/", "org/jdom/",
        "org/picocontainer/", "it/unimi/dsi/fastutil/", "kotlinx/coroutines/", "gnu/trove/"};

    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override public String map(String name) {
                for (String p : RELOCATED)
                    if (name.startsWith("org/jetbrains/kotlin/" + p)) return name.substring("org/jetbrains/kotlin/".length());
                return name;
            }
        };
        try (JarInputStream in = new JarInputStream(new FileInputStream(args[0]));
             JarOutputStream out = new JarOutputStream(new FileOutputStream(args[1]))) {
            for (JarEntry e; (e = in.getNextJarEntry()) != null; ) {
                byte[] bytes = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    ClassWriter w = new ClassWriter(0);
                    new ClassReader(bytes).accept(new ClassRemapper(w, remapper), 0);
                    bytes = w.toByteArray();
                }
                out.putNextEntry(new JarEntry(e.getName()));
                out.write(bytes);
            }
        }
    }
}
