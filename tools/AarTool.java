// Build helper (run as `java tools/AarTool.java ...`, JEP 330): turns the app's Android libraries into what
// plain Maven, Debian's aapt v1 and Robolectric can use.
//   unpack TARGET            reads TARGET/classpath.txt (dependency:build-classpath): plain jars and every AAR's
//                            classes.jar + libs/*.jar into TARGET/classes, AAR res/ + manifest + R.txt into
//                            TARGET/aars/NNN-name/, apklib sources into TARGET/apklib-src; pre-AndroidX references
//                            remapped to AndroidX; res patched for aapt v1 (each change in TARGET/aars/patch-log.txt).
//   aapt TARGET MANIFEST RES DEPS_TARGET
//                            merges the library manifests into TARGET/AndroidManifest.xml, runs aapt (resource apk
//                            TARGET/resources.ap_, R.java in TARGET/generated-sources/r) and writes each library's R
//                            from its R.txt with the final values.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

public class AarTool {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final String AAPT = "/usr/bin/aapt";
    /**
     * Opened only by unpack, before any Jetifier or ResPatcher call, and closed at its end; both
     * classes print to it, so in aapt mode neither may run.
     */
    static PrintWriter log;

    /**
     * Any first argument other than "unpack" selects aapt mode, which then reads four more paths
     * from args[1] to args[4].
     */
    public static void main(String[] args) throws Exception {
        if (args[0].equals("unpack")) unpack(Paths.get(args[1]));
        else aapt(Paths.get(args[1]), Paths.get(args[2]), Paths.get(args[3]), Paths.get(args[4]));
    }

    // ---------------------------------------------------------------- unpack
    static void unpack(Path target) throws Exception {
        Path classes = target.resolve("classes"), aars = target.resolve("aars"), src = target.resolve("apklib-src");
        Files.createDirectories(classes);
        Files.createDirectories(aars);
        log = new PrintWriter(Files.newBufferedWriter(aars.resolve("patch-log.txt")));
        // Trimming and the isEmpty test mean a blank classpath gives no entries rather than one
        // empty path.
        String cp = Files.readString(target.resolve("classpath.txt")).trim();
        List<String> order = new ArrayList<>();
        int n = 0;
        // Entries are handled in classpath order, and unzipClasses never overwrites a file, so the
        // first jar that provides a class decides its content.
        for (String entry : cp.isEmpty() ? new String[0] : cp.split(File.pathSeparator)) {
            Path p = Paths.get(entry);
            String file = p.getFileName().toString();
            // Kotlin and JetBrains annotation artifacts are matched by a substring of their path
            // and contribute nothing to the output.
            if (entry.contains("/org/jetbrains/kotlin/") || entry.contains("/org/jetbrains/annotations/")) continue;
            // A plain jar has no resources: only its classes are copied, and it takes no sequence
            // number.
            if (file.endsWith(".jar")) { unzipClasses(Files.readAllBytes(p), classes); continue; }
            // Only non-jar entries consume n; the three-digit prefix keeps directory names sorting
            // in classpath order, e.g. the third such entry foo-1.2.aar becomes "002-foo-1.2".
            String name = String.format("%03d-%s", n++, file.replaceAll("\\.(aar|apklib)$", ""));
            Path dir = aars.resolve(name);
            try (ZipFile z = new ZipFile(p.toFile())) {
                for (ZipEntry e : Collections.list(z.entries())) {
                    if (e.isDirectory()) continue;
                    String en = e.getName();
                    byte[] data = z.getInputStream(e).readAllBytes();
                    // classes.jar and jars under libs/ are merged into the shared classes tree,
                    // except any android-support-v4.jar; res/, the manifest and R.txt keep their
                    // relative paths under the library directory; apklib sources drop the "src/"
                    // prefix.
                    if (en.equals("classes.jar") || (en.startsWith("libs/") && en.endsWith(".jar") && !en.endsWith("android-support-v4.jar"))) unzipClasses(data, classes);
                    else if (en.startsWith("res/") || en.equals("AndroidManifest.xml") || en.equals("R.txt")) write(dir.resolve(en), data);
                    else if (en.startsWith("src/") && en.endsWith(".java")) write(src.resolve(en.substring(4)), data);
                }
            }
            // Only libraries that brought a res directory are listed, so aapt mode neither merges
            // the manifest nor writes an R class for a library without resources.
            if (Files.isDirectory(dir.resolve("res"))) order.add(name);
        }
        // order.txt is what aapt mode reads back to find the libraries and to order their -S
        // directories.
        Files.write(aars.resolve("order.txt"), order);
        // Built only after every jar is unpacked, since the constructor indexes the androidx
        // classes already in the classes tree.
        Jetifier jet = new Jetifier(classes);
        jet.classes(classes);
        if (Files.isDirectory(src)) jet.sources(src);
        // Patching runs before the XML remap, so the -v30 and higher directories it deletes are
        // never scanned by jet.xml.
        new ResPatcher(order.stream().map(o -> aars.resolve(o).resolve("res")).collect(Collectors.toList())).run();
        for (String o : order) jet.xml(aars.resolve(o).resolve("res"));
        log.close();
    }

    /**
     * Works from bytes in memory; META-INF entries and module-info.class are skipped, so
     * signatures, manifests and module descriptors of the many jars do not pile up in one tree.
     */
    static void unzipClasses(byte[] jar, Path classes) throws IOException {
        try (ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(jar))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                String en = e.getName();
                if (e.isDirectory() || en.startsWith("META-INF/") || en.equals("module-info.class")) continue;
                Path out = classes.resolve(en);
                // On a ZipInputStream readAllBytes reads only the current entry; an existing file
                // is kept, so the first copy of a class wins.
                if (!Files.exists(out)) write(out, z.readAllBytes());
            }
        }
    }

    static void write(Path p, byte[] data) throws IOException {
        Files.createDirectories(p.getParent());
        Files.write(p, data);
    }

    /**
     * Sorting makes the result independent of file-system order; the Jetifier candidate lists and
     * the patch order depend on it.
     */
    static List<Path> files(Path dir, String suffix) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            return s.filter(f -> Files.isRegularFile(f) && f.toString().endsWith(suffix)).sorted().collect(Collectors.toList());
        }
    }

    // ---------------------------------------------------------------- jetifier
    /** Remaps references to pre-AndroidX classes that are absent from the classpath to the AndroidX class of the same name. */
    static class Jetifier {
        final Path classes;
        /**
         * Simple name, including any $ part, mapped to every androidx internal name with that
         * simple name, in sorted path order.
         */
        final Map<String, List<String>> bySimpleName = new HashMap<>();
        /**
         * A null result is not stored by computeIfAbsent, so names without a match are searched
         * again on each call.
         */
        final Map<String, String> cache = new HashMap<>();
        /**
         * When several androidx classes share a simple name, the first prefix here that one of
         * them starts with decides; the final "androidx/" accepts any remaining candidate.
         */
        static final String[] PREFER = {"androidx/fragment/app/", "androidx/recyclerview/widget/", "androidx/viewpager/widget/",
            "androidx/core/", "androidx/customview/", "androidx/appcompat/", "androidx/annotation/", "androidx/"};

        Jetifier(Path classes) throws IOException {
            this.classes = classes;
            Path ax = classes.resolve("androidx");
            if (!Files.isDirectory(ax)) return;
            for (Path f : files(ax, ".class")) {
                // Turns a file path into an internal name, e.g.
                // classes/androidx/core/view/ViewCompat.class becomes
                // androidx/core/view/ViewCompat; backslashes become slashes on Windows paths.
                String internal = classes.relativize(f).toString().replace('\\', '/').replaceAll("\\.class$", "");
                String simple = internal.substring(internal.lastIndexOf('/') + 1);
                bySimpleName.computeIfAbsent(simple, k -> new ArrayList<>()).add(internal);
            }
        }

        /** android/support/v4/view/ViewPager$OnPageChangeListener -> androidx/viewpager/widget/ViewPager$OnPageChangeListener, or null. */
        String map(String internal) {
            // Only android/support names with no class file of their own in the tree are remapped;
            // every other name yields null, which Asm.remap reads as "keep".
            if (!internal.startsWith("android/support/") || Files.exists(classes.resolve(internal + ".class"))) return null;
            return cache.computeIfAbsent(internal, k -> {
                // The match ignores the support package path: android/support/v4/app/Fragment
                // looks up "Fragment", and androidx/fragment/app/Fragment wins if present, by the
                // first prefix in PREFER.
                String simple = k.substring(k.lastIndexOf('/') + 1);
                List<String> c = bySimpleName.getOrDefault(simple, List.of());
                // Prefixes form the outer loop, so PREFER order decides; within one prefix the
                // first candidate in sorted order is taken.
                for (String pre : PREFER) for (String x : c) if (x.startsWith(pre)) return x;
                return null;
            });
        }

        void classes(Path dir) throws IOException {
            Path sup = dir.resolve("android/support");
            List<Path> all = files(dir, ".class");
            int changed = 0;
            for (Path f : all) {
                // Classes under androidx/ and android/, which includes android/support/, are never
                // rewritten.
                if (f.startsWith(dir.resolve("androidx")) || f.startsWith(dir.resolve("android"))) continue;
                byte[] b = Files.readAllBytes(f);
                // ISO-8859-1 turns each byte into one char, so an ASCII name in the constant pool
                // is found by a plain text search; classes without one skip the ASM pass.
                if (!new String(b, StandardCharsets.ISO_8859_1).contains("android/support/")) continue;
                // A null result means no name changed, and the file is left untouched.
                byte[] out = Asm.remap(b, this::map);
                if (out != null) { Files.write(f, out); changed++; }
            }
            log.println("jetified classes: " + changed);
        }

        /**
         * The pattern needs lowercase package parts and then one capitalised name, e.g.
         * android.support.v7.widget.RecyclerView becomes android/support/v7/widget/RecyclerView,
         * maps to androidx/recyclerview/widget/RecyclerView and is written back with sep and $
         * turned into dots.
         */
        String text(String s, char sep) {
            Matcher m = Pattern.compile("android\\.support\\.[a-z0-9.]*[A-Z][A-Za-z0-9_]*").matcher(s);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                String mapped = map(m.group().replace('.', '/'));
                // quoteReplacement keeps a $ in the text from being read as a group reference.
                m.appendReplacement(sb, Matcher.quoteReplacement(mapped == null ? m.group() : mapped.replace('/', sep).replace('$', '.')));
            }
            return m.appendTail(sb).toString();
        }

        void sources(Path dir) throws IOException {
            for (Path f : files(dir, ".java")) {
                String s = Files.readString(f), t = text(s, '.');
                // a private method of the same signature as a @hide framework method visible in android-all
                if (f.endsWith("IcsLinearLayout.java")) t = t.replace("hasDividerBeforeChildAt(", "hasDividerBeforeChildAtIcs(");
                // Files are rewritten only when the text changed, and each rewrite is logged.
                if (!t.equals(s)) { Files.writeString(f, t); log.println("jetified source " + f.getFileName()); }
            }
        }

        void xml(Path res) throws IOException {
            for (Path f : files(res, ".xml")) {
                String s = Files.readString(f), t = text(s, '.');
                if (!t.equals(s)) { Files.writeString(f, t); log.println("jetified xml " + res.relativize(f)); }
            }
        }
    }

    /** Class remapping with the JDK's internal ASM (needs --add-exports java.base/jdk.internal.org.objectweb.asm{,.commons}). */
    static class Asm {
        static byte[] remap(byte[] b, java.util.function.Function<String, String> f) {
            var reader = new jdk.internal.org.objectweb.asm.ClassReader(b);
            // With flags 0 the writer recomputes neither stack sizes nor frames; the frames read
            // from the class pass through the remapper with their types renamed.
            var writer = new jdk.internal.org.objectweb.asm.ClassWriter(0);
            // One-element array so the anonymous Remapper can record a hit.
            boolean[] hit = {false};
            var remapper = new jdk.internal.org.objectweb.asm.commons.Remapper() {
                @Override public String map(String internalName) {
                    String m = f.apply(internalName);
                    if (m != null) hit[0] = true;
                    return m == null ? internalName : m;
                }
            };
            reader.accept(new jdk.internal.org.objectweb.asm.commons.ClassRemapper(writer, remapper), 0);
            return hit[0] ? writer.toByteArray() : null;
        }
    }

    // ---------------------------------------------------------------- resource patches for aapt v1
    static class ResPatcher {
        final List<Path> resDirs;
        /**
         * Filled in run from aapt's dump of framework-res.apk; every reference check in patch and
         * unknownRef tests against it.
         */
        final Set<String> known = new HashSet<>();   // "attr/name", "color/name", ... of framework-res.apk
        /**
         * Shared across all libraries: a macro defined in one res dir can be inlined in another,
         * and a later definition of the same name replaces an earlier one.
         */
        final Map<String, String> macros = new HashMap<>();
        /**
         * Framework attribute names already declared locally; only the first declaration gets a
         * format, which patch decides by the result of add.
         */
        final Set<String> localAttrs = new HashSet<>();

        ResPatcher(List<Path> resDirs) { this.resDirs = resDirs; }

        void run() throws Exception {
            // The dump is read to its end before waitFor, so a full pipe cannot stall aapt; only
            // package 0x01 lines count, and "android:attr/theme:" is stored as "attr/theme".
            Process p = new ProcessBuilder(AAPT, "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
            Matcher m = Pattern.compile("resource 0x01[0-9a-f]+ android:([a-z]+)/(\\S+?):").matcher(new String(p.getInputStream().readAllBytes()));
            while (m.find()) known.add(m.group(1) + "/" + m.group(2));
            p.waitFor();
            Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">(.*?)</macro>", Pattern.DOTALL);
            for (Path res : resDirs) {
                // resources of newer platform levels than the framework aapt links against
                try (Stream<Path> s = Files.list(res)) {
                    for (Path d : s.collect(Collectors.toList())) {
                        // Any directory whose name has -v followed by a number above 29 is deleted
                        // with its contents, e.g. values-v31 or drawable-night-v30; -v29 and lower
                        // stay.
                        Matcher v = Pattern.compile("-v(\\d+)").matcher(d.getFileName().toString());
                        if (v.find() && Integer.parseInt(v.group(1)) > 29) { delete(d); log.println("dropped " + d); }
                    }
                }
                // All macro definitions from every res dir are collected before any file is
                // patched.
                for (Path f : files(res, ".xml")) {
                    Matcher mm = macro.matcher(Files.readString(f));
                    while (mm.find()) macros.put(mm.group(1), mm.group(2).trim());
                }
            }
            // Second pass: every XML file is patched only once known and macros are complete.
            for (Path res : resDirs) for (Path f : files(res, ".xml")) patch(res, f);
        }

        static void delete(Path d) throws IOException {
            // Reverse path order puts children before their parents, so each directory is empty
            // when it is deleted.
            try (Stream<Path> s = Files.walk(d)) { for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x); }
        }

        String inlineMacros(String s) {
            // Up to ten rounds resolve macros that refer to other macros; an unknown macro is left
            // as written, and anything still nested after ten rounds remains.
            for (int i = 0; i < 10 && s.contains("@macro/"); i++) {
                Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(s);
                StringBuilder sb = new StringBuilder();
                while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
                s = m.appendTail(sb).toString();
            }
            return s;
        }

        boolean unknownRef(String s) {
            // A single reference missing from known is enough for true, e.g.
            // "?android:attr/colorAccent" gives key "attr/colorAccent" through groups one and two,
            // and "?android:textColorPrimary" gives "attr/textColorPrimary" through group three.
            Matcher m = Pattern.compile("[@?]android:(?:attr/)?([a-z]+)/([A-Za-z0-9_.]+)|\\?android:([A-Za-z0-9_]+)").matcher(s);
            while (m.find()) {
                String key = m.group(3) != null ? "attr/" + m.group(3) : m.group(1) + "/" + m.group(2);
                if (s.substring(m.start(), m.end()).startsWith("?android:attr/")) key = "attr/" + m.group(2);
                if (!known.contains(key)) return true;
            }
            return false;
        }

        static String grey(String palette, int shade) {
            // Shade runs from 0 to 1000, with lower shades lighter, e.g. shade 600:
            // 600*255/1000=153, 255-153=102, giving #ff666666; names ending _light or _dark get a
            // fixed 250 or 20.
            int v = 255 - Math.round(shade * 255f / 1000f);
            if (palette.endsWith("_light")) v = 250; else if (palette.endsWith("_dark")) v = 20;
            return String.format("#ff%02x%02x%02x", v, v, v);
        }

        void patch(Path res, Path f) throws IOException {
            String s = Files.readString(f), t = s;
            // True for values, values-night and any other directory whose name begins with
            // "values"; every other directory takes the attribute branch.
            boolean values = f.getParent().getFileName().toString().startsWith("values");
            // Macro definitions are dropped here because their uses are inlined next with the
            // table built in run.
            t = t.replaceAll("<macro name=\"[^\"]+\">.*?</macro>\\s*", "");
            t = inlineMacros(t);
            // Both the self-closing and the empty-pair forms of <id> become the generic item form.
            t = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            t = t.replaceAll("<id name=\"([^\"]+)\">\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
            // A percentage dimen, e.g. <dimen name="w">50%</dimen>, becomes an item of type dimen
            // with format fraction.
            t = t.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
            // The lazy palette group stops before the last _digits, e.g. system_accent1_600 gives
            // palette accent1 and shade 600; a name without a numeric suffix uses shade 500, and
            // one ending _light becomes #fffafafa.
            Matcher sys = Pattern.compile("@android:color/system_([a-z0-9_]+?)_(\\d+)\\b|@android:color/system_([a-z0-9_]+)").matcher(t);
            StringBuilder sb = new StringBuilder();
            while (sys.find()) {
                String rep = sys.group(2) != null ? grey(sys.group(1), Integer.parseInt(sys.group(2))) : grey(sys.group(3), 500);
                sys.appendReplacement(sb, rep);
            }
            t = sys.appendTail(sb).toString();
            if (values) {
                // attributes of the framework inside styleables: no format; unknown ones become local attributes
                Matcher a = Pattern.compile("<attr([^>]*?) name=\"android:([A-Za-z0-9_]+)\"([^>]*?)(/?)>").matcher(t);
                sb = new StringBuilder();
                while (a.find()) {
                    String rep, other = (a.group(1) + a.group(3)).replaceAll("\\s*format=\"[^\"]*\"", "");
                    if (known.contains("attr/" + a.group(2))) rep = "<attr name=\"android:" + a.group(2) + "\"" + other + a.group(4) + ">";
                    else rep = "<attr name=\"android_" + a.group(2) + "\"" + (localAttrs.add(a.group(2)) ? " format=\"reference|color|float|dimension|boolean|integer|string\"" : "") + a.group(4) + ">";
                    a.appendReplacement(sb, Matcher.quoteReplacement(rep));
                }
                t = a.appendTail(sb).toString();
                // style items and entries that name what the framework does not have
                Matcher it = Pattern.compile("[ \\t]*<item name=\"android:([A-Za-z0-9_]+)\"[^>]*>[^<]*</item>\\s*?\\n?").matcher(t);
                sb = new StringBuilder();
                while (it.find()) it.appendReplacement(sb, Matcher.quoteReplacement(!known.contains("attr/" + it.group(1)) || unknownRef(it.group()) ? "" : it.group()));
                t = it.appendTail(sb).toString();
                // Any simple element whose text refers to a missing framework resource is removed;
                // \1 pairs the closing tag with the opening one, and elements with nested tags are
                // not matched since the text may hold no "<".
                Matcher el = Pattern.compile("[ \\t]*<(item|color|dimen|drawable|string|integer|bool)\\b[^>]*>([^<]*)</\\1>\\s*?\\n?").matcher(t);
                sb = new StringBuilder();
                while (el.find()) el.appendReplacement(sb, Matcher.quoteReplacement(unknownRef(el.group(2)) ? "" : el.group()));
                t = el.appendTail(sb).toString();
                // "android:Theme.X" is turned into "@android:style/Theme.X" only for the check, as
                // substring(8) drops "android:"; when that style is missing, the parent attribute
                // is removed and the style keeps its own items.
                Matcher parent = Pattern.compile("<style name=\"[^\"]+\" parent=\"(@android:style/[^\"]+|android:[^\"]+)\"").matcher(t);
                sb = new StringBuilder();
                while (parent.find()) {
                    String ref = parent.group(1).startsWith("@") ? parent.group(1) : "@android:style/" + parent.group(1).substring(8);
                    parent.appendReplacement(sb, Matcher.quoteReplacement(unknownRef(ref) ? parent.group().replace(" parent=\"" + parent.group(1) + "\"", "") : parent.group()));
                }
                t = parent.appendTail(sb).toString();
            } else {
                // In layouts and other non-values files every @id/ reference becomes @+id/, so
                // each id is declared where it is used.
                t = t.replaceAll("=\"@id/", "=\"@+id/");
                // Each android: attribute, with its leading whitespace, is removed when attr/NAME
                // is not in known or its value names a missing framework resource; xmlns:android
                // is not matched because "xmlns" stands before the colon.
                Matcher at = Pattern.compile("\\s+android:([A-Za-z0-9_]+)=\"([^\"]*)\"").matcher(t);
                sb = new StringBuilder();
                while (at.find()) at.appendReplacement(sb, Matcher.quoteReplacement(!known.contains("attr/" + at.group(1)) || unknownRef(at.group(2)) ? "" : at.group()));
                t = at.appendTail(sb).toString();
            }
            // The log line names the library directory, e.g. "patched 003-lib/values/values.xml".
            if (!t.equals(s)) { Files.writeString(f, t); log.println("patched " + res.getParent().getFileName() + "/" + res.relativize(f)); }
        }
    }

    // ---------------------------------------------------------------- manifest merge, aapt, library R classes
    static void aapt(Path target, Path manifest, Path res, Path deps) throws Exception {
        // deps is the target directory of an earlier unpack run; its order.txt and library
        // directories are read here.
        Path aars = deps.resolve("aars");
        Files.createDirectories(target);
        List<String> order = Files.readAllLines(aars.resolve("order.txt"));
        // Only manifests of listed libraries are merged, in order.txt order; the returned package
        // names the app's own R and is skipped in libraryR.
        String pkg = mergeManifests(target, manifest, order.stream().map(o -> aars.resolve(o).resolve("AndroidManifest.xml")).collect(Collectors.toList()));
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        // The app's res is the first -S; each library follows in order.txt order.
        List<String> cmd = new ArrayList<>(List.of(AAPT, "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
            "-M", target.resolve("AndroidManifest.xml").toString(), "-I", FRAMEWORK, "-S", res.toString()));
        for (String o : order) { cmd.add("-S"); cmd.add(aars.resolve(o).resolve("res").toString()); }
        // An assets directory next to res is added only if it exists.
        Path assets = res.resolveSibling("assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // --output-text-symbols writes R.txt into target, which libraryR reads for the final
        // values.
        cmd.addAll(List.of("-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(), "--output-text-symbols", target.toString()));
        // The full command line is kept so the run can be repeated by hand.
        Files.writeString(target.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
        // aapt's output goes straight to this console; a nonzero exit stops before any library R
        // is written.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        libraryR(target, gen, pkg, order.stream().map(aars::resolve).collect(Collectors.toList()));
    }

    /**
     * Libraries merge in order into one DOM, so a later library sees what earlier ones added or
     * removed; named children match by tag and android:name.
     */
    static String mergeManifests(Path target, Path appManifest, List<Path> libs) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document app = f.newDocumentBuilder().parse(appManifest.toFile());
        Element root = app.getDocumentElement();
        String pkg = root.getAttribute("package");
        // Only the first <application> element of the app manifest receives library entries.
        Element appEl = (Element) root.getElementsByTagName("application").item(0);
        String A = "http://schemas.android.com/apk/res/android", T = "http://schemas.android.com/tools";
        for (Path lib : libs) {
            if (!Files.exists(lib)) continue;
            Element lr = f.newDocumentBuilder().parse(lib.toFile()).getDocumentElement();
            for (Node n = lr.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (!(n instanceof Element)) continue;
                Element e = (Element) n;
                // A library permission is inserted before <application> unless one with the same
                // name exists; one with no name always gets inserted.
                if (e.getTagName().equals("uses-permission") && find(root, "uses-permission", e.getAttributeNS(A, "name")) == null)
                    root.insertBefore(app.importNode(e, true), appEl);
                if (!e.getTagName().equals("application")) continue;
                for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
                    if (!(c instanceof Element)) continue;
                    Element ce = (Element) c;
                    Element same = find(appEl, ce.getTagName(), ce.getAttributeNS(A, "name"));
                    // tools:node="remove" removes the matching element whether it came from the
                    // app or an earlier library, and the removing element itself is not copied.
                    if ("remove".equals(ce.getAttributeNS(T, "node"))) { if (same != null) appEl.removeChild(same); continue; }
                    // A named element already present is not replaced; only its child elements are
                    // merged in the loop below.
                    if (same == null) { appEl.appendChild(app.importNode(ce, true)); continue; }
                    for (Node k = ce.getFirstChild(); k != null; k = k.getNextSibling()) {
                        if (!(k instanceof Element)) continue;
                        Element ke = (Element) k;
                        Element old = find(same, ke.getTagName(), ke.getAttributeNS(A, "name"));
                        if ("remove".equals(ke.getAttributeNS(T, "node"))) { if (old != null) same.removeChild(old); }
                        else if (old == null || ke.getAttributeNS(A, "name").isEmpty()) same.appendChild(app.importNode(ke, true));
                    }
                }
            }
        }
        StringWriter w = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(app), new StreamResult(w));
        // ${applicationId} becomes the app package, and every tools: attribute is stripped from
        // the serialised text.
        String out = w.toString().replace("${applicationId}", pkg).replaceAll("\\s+tools:[A-Za-z]+=\"[^\"]*\"", "");
        Files.writeString(target.resolve("AndroidManifest.xml"), out);
        return pkg;
    }

    static Element find(Element parent, String tag, String name) {
        // An empty name never matches, so callers treat unnamed elements as new.
        if (name.isEmpty()) return null;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && ((Element) n).getTagName().equals(tag)
                && name.equals(((Element) n).getAttributeNS("http://schemas.android.com/apk/res/android", "name"))) return (Element) n;
        return null;
    }

    /** Each library's R from its own R.txt, with the values of the final table (app R.txt). */
    static void libraryR(Path target, Path gen, String appPkg, List<Path> libs) throws Exception {
        // An R.txt line such as "int attr foo 0x7f010000" splits into kind, type, name and value;
        // limit 4 keeps a styleable array value with spaces whole in w[3], keyed "attr foo".
        Map<String, String> values = new HashMap<>();           // "type name" -> value
        Map<String, List<String>> styleables = new HashMap<>(); // styleable name -> its lines
        for (String line : Files.readAllLines(target.resolve("R.txt"))) {
            String[] w = line.split(" ", 4);
            if (w.length < 4) continue;
            values.put(w[1] + " " + w[2], w[3]);
        }
        List<String> missing = new ArrayList<>();
        // Seeded with the app package so no library R overwrites the app's R.java; a package seen
        // twice is written only once, by the first library.
        Set<String> done = new HashSet<>(Set.of(appPkg));
        for (Path lib : libs) {
            Path rtxt = lib.resolve("R.txt"), man = lib.resolve("AndroidManifest.xml");
            if (!Files.exists(man)) continue;
            if (!Files.exists(rtxt)) rtxt = target.resolve("R.txt"); // an apklib has none: it gets the whole table
            Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(man));
            // A manifest with no package attribute, or a package already written, is skipped.
            if (!pm.find() || !done.add(pm.group(1))) continue;
            String pkg = pm.group(1);
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String line : Files.readAllLines(rtxt)) {
                String[] w = line.split(" ", 4);
                if (w.length < 4) continue;
                String v = values.get(w[1] + " " + w[2]);
                // Entries the final table lacks are logged to R-missing.txt and left out instead
                // of stopping the build.
                if (v == null) { missing.add(pkg + " " + line); continue; }
                // The TreeMap sorts the inner classes by type name; fields stay in R.txt order,
                // and int[] values gain "new int[]" before their brace list.
                types.computeIfAbsent(w[1], k -> new StringBuilder())
                    .append("    public static ").append(w[0]).append(" ").append(w[2]).append(" = ")
                    .append(w[0].equals("int[]") ? "new int[]" + v : v).append(";\n");
            }
            StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
            for (var e : types.entrySet()) java.append("  public static final class ").append(e.getKey()).append(" {\n").append(e.getValue()).append("  }\n");
            java.append("}\n");
            // Written into the same generated-sources tree as aapt's R.java, under the library's
            // package path.
            Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, java.toString());
        }
        // Written even when empty, so each run replaces the previous list.
        Files.write(target.resolve("R-missing.txt"), missing);
    }
}
