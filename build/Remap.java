// Makes the kotlin-android-extensions compiler plugin, built for kotlin-compiler-embeddable (whose IntelliJ and
// other bundled classes are relocated under org.jetbrains.kotlin.*), load into the plain kotlin-compiler that
// kotlin-maven-plugin runs: every class reference to a relocated package is mapped back to its original name.
// With --jetify first, it maps instead the old support-library classes that material-dialogs 0.9.6.0 and
// materialprogressbar 1.4.2 use to their androidx names (what Jetifier does for them).
import java.io.*;
import java.util.jar.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

public class Remap {
    static final String[] RELOCATED = {"com/intellij/", "com/google/", "org/apache/", "org/jdom/",
        "org/picocontainer/", "it/unimi/dsi/fastutil/", "kotlinx/coroutines/", "gnu/trove/"};

    // Checked in order: the first prefix that matches is replaced.
    static final String[][] JETIFIED = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/v4/util/SimpleArrayMap", "androidx/collection/SimpleArrayMap"},
        {"android/support/v4/content/", "androidx/core/content/"},
        {"android/support/v4/graphics/", "androidx/core/graphics/"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
        {"android/support/v7/widget/LinearLayoutManager", "androidx/recyclerview/widget/LinearLayoutManager"},
        {"android/support/v7/widget/GridLayoutManager", "androidx/recyclerview/widget/GridLayoutManager"},
        {"android/support/v7/widget/", "androidx/appcompat/widget/"}};

    public static void main(String[] args) throws IOException {
        boolean jetify = args[0].equals("--jetify");
        String input = args[jetify ? 1 : 0], output = args[jetify ? 2 : 1];
        Remapper remapper = new Remapper() {
            @Override public String map(String name) {
                if (jetify) {
                    for (String[] p : JETIFIED)
                        if (name.startsWith(p[0])) return p[1] + name.substring(p[0].length());
                    return name;
                }
                for (String p : RELOCATED)
                    if (name.startsWith("org/jetbrains/kotlin/" + p)) return name.substring("org/jetbrains/kotlin/".length());
                return name;
            }
        };
        try (JarInputStream in = new JarInputStream(new FileInputStream(input));
             JarOutputStream out = new JarOutputStream(new FileOutputStream(output))) {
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
