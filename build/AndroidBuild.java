// Build step run by exec-maven-plugin before compiling (the JDK runs this single file as it is):
// 1. every AAR that Maven copied to target/aars has its classes.jar unpacked into target/classes and
//    gets an R class written from its R.txt, with made-up ids outside the app's 0x7f package
//    (AARs ship no R class, and javac cannot read .aar files);
// 2. Debian's aapt packages src/main/res, the assets and the manifest into target/epart.ap_;
// 3. Robolectric is told where that package and the manifest are (test_config.properties).
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AndroidBuild {

    /**
     * Expects args[0] to be the Maven target directory and args[1] the framework resource package
     * that is passed to aapt with -I. The project root is taken as the parent of target, and every
     * later path is resolved from these two.
     */
    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]).toAbsolutePath();
        Path base = target.getParent();
        String frameworkRes = args[1];
        Path classes = Files.createDirectories(target.resolve("classes"));
        Path rSources = target.resolve("generated-sources/aar-r");
        // Holds the package names that already have an R class. The app's own package is seeded,
        // so an AAR declaring it gets none, and a later AAR whose package was seen before is
        // skipped instead of writing R.java twice.
        Set<String> packages = new HashSet<>();
        packages.add("com.dalberen.epart");
        // Running id counter shared by all AARs; writeR returns the next free value, so ids never
        // repeat across libraries.
        int nextId = 0x7e000000;
        File[] aars = target.resolve("aars").toFile().listFiles((d, n) -> n.endsWith(".aar"));
        // Sorting by file name fixes the order in which ids are handed out and in which same-named
        // classes overwrite each other, so repeated builds give the same result.
        Arrays.sort(aars);
        for (File aar : aars) {
            try (ZipFile zip = new ZipFile(aar)) {
                ZipEntry jar = zip.getEntry("classes.jar");
                if (jar != null) {
                    // classes.jar is unpacked even when the AAR yields no R class.
                    unpack(new ZipInputStream(zip.getInputStream(jar)), classes);
                }
                String manifest = new String(zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes(), "UTF-8");
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                ZipEntry rTxt = zip.getEntry("R.txt");
                // m.group(1) is read only after find() succeeded, and add() both tests the package
                // and records it.
                if (!m.find() || rTxt == null || !packages.add(m.group(1))) {
                    continue;
                }
                nextId = writeR(m.group(1), new String(zip.getInputStream(rTxt).readAllBytes(), "UTF-8"), rSources, nextId);
            }
        }
        Path apk = target.resolve("epart.ap_");
        Process aapt = new ProcessBuilder("aapt", "package", "-f",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString(),
                "-A", base.resolve("src/main/assets").toString(),
                "-I", frameworkRes, "-F", apk.toString()).inheritIO().start();
        // A non-zero exit stops the build with an exception; without this check the tests would
        // run on a stale or missing epart.ap_.
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        // Written under test-classes so that Robolectric finds
        // com/android/tools/test_config.properties on the test classpath.
        Path config = Files.createDirectories(target.resolve("test-classes/com/android/tools"));
        Files.writeString(config.resolve("test_config.properties"),
                "android_resource_apk=" + apk + "\n"
                        + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                        + "android_custom_package=com.dalberen.epart\n");
    }

    private static void unpack(ZipInputStream in, Path dir) throws IOException {
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            // Normalizing and then checking startsWith drops entries such as ../x that would
            // resolve outside dir.
            Path out = dir.resolve(e.getName()).normalize();
            if (e.isDirectory() || !out.startsWith(dir)) {
                continue;
            }
            Files.createDirectories(out.getParent());
            // Copies only the bytes of the current entry; REPLACE_EXISTING lets a later AAR
            // overwrite a class that an earlier one unpacked.
            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** R.txt lines: "int type name value" or "int[] styleable name { v, v }". */
    private static int writeR(String pkg, String rTxt, Path rSources, int nextId) throws IOException {
        // TreeMap keeps the nested classes in alphabetical order of type name.
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : rTxt.split("\n")) {
            // The limit of 4 keeps the braces part of an int[] line whole. For example, "int[]
            // styleable Foo { 0x7f010000, 0x7f010001 }" gives type styleable, name Foo and "{
            // 0x7f010000, 0x7f010001 }".
            String[] p = line.trim().split(" ", 4);
            if (p.length < 4) {
                continue;
            }
            StringBuilder body = types.computeIfAbsent(p[1], k -> new StringBuilder());
            if (p[0].equals("int[]")) {
                // Only the number of entries is kept. The example above has 2 comma-separated
                // values and so gets two fresh ids, while "{ }" strips to empty and gives an empty
                // array.
                int count = p[3].replaceAll("[{}\\s]", "").isEmpty() ? 0 : p[3].split(",").length;
                StringBuilder values = new StringBuilder();
                for (int i = 0; i < count; i++) {
                    values.append(i == 0 ? "" : ", ").append(nextId++);
                }
                body.append("        public static int[] ").append(p[2]).append(" = { ").append(values).append(" };\n");
            } else if (p[1].equals("styleable")) {
                // int styleable entries are indexes into their array, so the value from R.txt is
                // copied unchanged instead of being replaced by a new id.
                body.append("        public static int ").append(p[2]).append(" = ").append(p[3]).append(";\n");
            } else {
                body.append("        public static int ").append(p[2]).append(" = ").append(nextId++).append(";\n");
            }
        }
        StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        types.forEach((type, body) -> src.append("    public static final class ").append(type).append(" {\n").append(body).append("    }\n"));
        src.append("}\n");
        Path dir = Files.createDirectories(rSources.resolve(pkg.replace('.', '/')));
        Files.writeString(dir.resolve("R.java"), src);
        // Returned so the caller continues numbering after this package's ids.
        return nextId;
    }
}
