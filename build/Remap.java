// Makes the kotlin-android-extensions compiler plugin, built for kotlin-compiler-embeddable (whose IntelliJ and
// other bundled classes are relocated under org.jetbrains.kotlin.*), load into the plain kotlin-compiler that
// kotlin-maven-plugin runs: every class reference to a relocated package is mapped back to its original name.
// With --jetify first, it maps instead the old support-library classes that material-dialogs 0.9.6.0 and
// materialprogressbar 1.4.2 use to their androidx names (what Jetifier does for them).
// With --kohii first, kohii 1.1.0.2011003 (built for ExoPlayer 2.11) has its calls of the two ExoPlayer 2.11 Util
// helpers that the served ExoPlayer 2.14.2 no longer has pointed at kohii.v1.compat.ExoPlayerUtil211 (stubs/java).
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
        boolean jetify = args[0].equals("--jetify"), kohii = args[0].equals("--kohii");
        String input = args[jetify || kohii ? 1 : 0], output = args[jetify || kohii ? 2 : 1];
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
                    new ClassReader(bytes).accept(kohii ? new ClassVisitor(Opcodes.ASM9, w) {
                        @Override public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] ex) {
                            return new MethodVisitor(Opcodes.ASM9, super.visitMethod(access, name, desc, sig, ex)) {
                                @Override public void visitMethodInsn(int op, String owner, String n, String d, boolean itf) {
                                    if (owner.equals("com/google/android/exoplayer2/util/Util") && (n.equals("getNetworkType") || n.equals("getLooper")))
                                        owner = "kohii/v1/compat/ExoPlayerUtil211";
                                    super.visitMethodInsn(op, owner, n, d, itf);
                                }
                            };
                        }
                    } : new ClassRemapper(w, remapper), 0);
                    bytes = w.toByteArray();
                }
                out.putNextEntry(new JarEntry(e.getName()));
                out.write(bytes);
            }
        }
    }
}
