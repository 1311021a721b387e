/*
 * Checks, under Robolectric, that the app's compiled resources are the ones loaded and that names
 * the source code refers to as plain strings resolve. The first test compares a string through a
 * library's R class with the app's own and reads a caption from an inflated layout. The second
 * scans every Java file under src/main/java, except paths containing calbelia, by text matching
 * rather than parsing, collects each unresolved name into one sorted set and fails listing all of
 * them.
 */
package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resource apk made by aapt is the one Robolectric reads, with the id pinned for the Ingenico SDK. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {
    @Test
    public void pinnedAppNameIdResolves() {
        Application app = RuntimeEnvironment.getApplication();
        // The library's R id must resolve in the app's resources to the same text as the app's own
        // app_name.
        assertEquals(app.getString(com.alnolix.sdk.R.string.app_name), app.getString(R.string.app_name));

        // a screen that shows text shows the text of its strings
        View splash = LayoutInflater.from(new ContextThemeWrapper(app, R.style.AppTheme)).inflate(R.layout.splash, null);
        // The splash layout is inflated with the app theme, so its caption comes from the loaded
        // string resources.
        String shown = ((TextView) splash.findViewById(R.id.splash_entrar)).getText().toString();
        assertFalse(shown.isEmpty());
        assertEquals(app.getString(R.string.Aceptar), shown);
    }

    /**
     * Every drawable an action names (CreateAction(code, caption, "name"), ActionAdd(..., "name")) exists plain and
     * with "_low" (the toolbars append it), and every key the code looks up by name (getLanguageString("KEY"),
     * getMasterLanguageString("KEY"), the display modes' keys, the lookup values of translated domains) has its text.
     */
    @Test
    public void everyNameTheCodeLooksUpExists() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        TreeSet<String> missing = new TreeSet<>();
        List<Path> sources;
        // The path is relative, so the test must run from the module directory.
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            sources = files.filter(f -> f.toString().endsWith(".java") && !f.toString().contains("calbelia")).toList();
        }
        // getIdentifier can only find names shaped like identifiers, so other keys, e.g. with
        // spaces, are skipped.
        Pattern key = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
        for (Path f : sources) {
            String src = Files.readString(f);
            for (String call : new String[] {"CreateAction(", "ActionAdd("}) {
                // Every occurrence is visited; the search restarts one past the previous hit.
                for (int i = src.indexOf(call); i >= 0; i = src.indexOf(call, i + 1)) {
                    List<String> args = args(src, i + call.length());
                    String last = args.get(args.size() - 1);
                    // Only the arities that carry an icon name count: three arguments for
                    // CreateAction, seven for ActionAdd, and the last must be a lowercase string
                    // literal.
                    boolean named = (call.startsWith("Create") && args.size() == 3) || (call.startsWith("Action") && args.size() == 7);
                    if (named && last.matches("\"[a-z][a-z0-9_]*\"")) {
                        String name = last.substring(1, last.length() - 1);
                        for (String n : new String[] {name, name + "_low"})
                            if (app.getResources().getIdentifier(n, "drawable", app.getPackageName()) == 0) missing.add("drawable " + n);
                    }
                }
            }
            List<String> keys = new ArrayList<>();
            Matcher m = Pattern.compile("(?:getLanguageString|getMasterLanguageString)\\(\\s*\"([^\"]*)\"\\s*[,)]").matcher(src);
            while (m.find()) keys.add(m.group(1));
            m = Pattern.compile("return \"((?:SD|VFD)_[A-Z0-9_]+)\";").matcher(src);
            while (m.find()) keys.add(m.group(1));
            m = Pattern.compile("setMustBeTranstated\\((true|false)\\)|CreateValue\\([^,]+,\\s*\"([^\"]*)\"").matcher(src);
            // Matches are taken in file order: setMustBeTranstated(true) turns collection on,
            // false turns it off, and each later CreateValue's second argument is a key only while
            // it is on.
            for (boolean translated = false; m.find(); ) {
                if (m.group(1) != null) translated = m.group(1).equals("true");
                else if (translated) keys.add(m.group(2));
            }
            for (String k : keys)
                if (key.matcher(k).matches() && app.getResources().getIdentifier(k, "string", app.getPackageName()) == 0) missing.add("string " + k);
        }
        // Comparing with "[]" makes a failure print every missing name, sorted.
        assertEquals("named in the code, missing in res", "[]", missing.toString());
    }

    /** The top-level arguments of the call whose argument list starts at from, as written. */
    private static List<String> args(String src, int from) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        // depth counts parentheses opened inside the list, so commas in nested calls don't split
        // arguments; e.g. after the call's "(" the text a, f(b, c), "x,y") gives a, f(b, c) and
        // "x,y".
        for (int i = from, depth = 0; i < src.length(); i++) {
            char c = src.charAt(i);
            // A string literal is copied whole, stepping two chars over each backslash escape, so
            // its commas and parentheses don't count.
            if (c == '"') {
                int e = i + 1;
                while (src.charAt(e) != '"') e += src.charAt(e) == '\\' ? 2 : 1;
                cur.append(src, i, e + 1);
                i = e;
                continue;
            }
            // The closing parenthesis at depth 0 ends the list and is not copied.
            if (c == ')' && depth == 0) break;
            if (c == '(') depth++;
            if (c == ')') depth--;
            if (c == ',' && depth == 0) {
                out.add(cur.toString().trim());
                cur.setLength(0);
            } else cur.append(c);
        }
        // The last argument has no comma after it, so it is added here; an empty list yields one
        // empty string.
        out.add(cur.toString().trim());
        return out;
    }
}
