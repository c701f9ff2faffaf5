/*
 * Runs greenDAO's generator for both schemas into one output folder. It then rewrites each
 * generated Dao.java file in the two package folders, upper-casing the letter after daoSession.get
 * in getter calls. The rewrite must run after generation, since it edits the files that generation
 * writes.
 */
package pl.wm.daogenerator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.greenrobot.daogenerator.DaoGenerator;

/**
 * Regenerates both greenDAO schemas into src/main/java (run from the project root). The KEEP
 * sections of existing files survive.
 */
public class GenerateAll {

    /** The 2.1.0 deep-load template writes getters with the entity's lower-case first letter. */
    private static final Pattern DEEP_GETTER = Pattern.compile("daoSession\\.get([a-z])(\\w*Dao\\(\\))");

    public static void main(String[] args) throws Exception {
        // A first argument replaces the output folder; a relative path resolves against the
        // working directory.
        String outDir = args.length > 0 ? args[0] : "src/main/java";
        DaoGenerator generator = new DaoGenerator();
        generator.generateAll(new MDatabaseSchema(1, "pl.wm.database"), outDir);
        generator.generateAll(new MDatabaseUserLocalSchema("pl.wm.localdatabase"), outDir);
        fixDeepGetters(new File(outDir, "pl/wm/database"));
        fixDeepGetters(new File(outDir, "pl/wm/localdatabase"));
    }

    private static void fixDeepGetters(File dir) throws Exception {
        // listFiles gives null when the folder is missing, and the loop then throws.
        for (File file : dir.listFiles()) {
            if (!file.getName().endsWith("Dao.java")) {
                continue;
            }
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            Matcher m = DEEP_GETTER.matcher(text);
            StringBuffer fixed = new StringBuffer();
            while (m.find()) {
                // For example daoSession.getuserDao() becomes daoSession.getUserDao(); the groups
                // hold only word characters and parentheses, so the replacement has no $ or
                // backslash to escape.
                m.appendReplacement(fixed, "daoSession.get" + m.group(1).toUpperCase() + m.group(2));
            }
            m.appendTail(fixed);
            // Every Dao file is written back, even with no match, as UTF-8 like it was read.
            Files.write(file.toPath(), fixed.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
