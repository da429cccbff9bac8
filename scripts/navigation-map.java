// Writes src/main/assets/navigation.kryo (the navigation map com.cybetor.obvitro.AppRouter reads
// with Kryo 4: readObject(input, LinkedHashMap.class)) from its readable source,
// src/main/navigation/navigation.json. Run from the repository root:
//   M=~/.m2/repository; java -cp $M/com/esotericsoftware/kryo-shaded/4.0.2/kryo-shaded-4.0.2.jar:$M/com/esotericsoftware/minlog/1.3.0/minlog-1.3.0.jar:$M/org/objenesis/objenesis/2.5.1/objenesis-2.5.1.jar scripts/navigation-map.java
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Output;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses the JSON source with a hand-written recursive reader over one string, keeping the read
 * position in a field that every method moves forward.
 */
public class NavigationMap {
    private final String text;
    /**
     * Index into text shared by value(), next() and expect(); each of them leaves it just past
     * what it consumed, while next() only skips whitespace and leaves the returned character
     * unconsumed.
     */
    private int at;

    NavigationMap(String text) {
        this.text = text;
    }

    public static void main(String[] args) throws Exception {
        String source = args.length > 0 ? args[0] : "src/main/navigation/navigation.json";
        String target = args.length > 1 ? args[1] : "src/main/assets/navigation.kryo";
        // Only the first value in the file is read; any text after it is ignored.
        Object map = new NavigationMap(new String(Files.readAllBytes(Paths.get(source)), StandardCharsets.UTF_8)).value();
        try (Output output = new Output(new FileOutputStream(target))) {
            // writeObject stores the map without its class name, so the reader has to name
            // LinkedHashMap itself, as the app does.
            new Kryo().writeObject(output, map);
        }
        // The cast means the source's top level must be an object; an array or a scalar throws
        // here, after the file has been written.
        System.out.println(target + ": " + ((Map<?, ?>) map).size() + " entries");
    }

    // JSON: objects keep their order (LinkedHashMap), arrays are ArrayLists, whole numbers Integers
    Object value() {
        char c = next();
        if (c == '{') {
            Map<String, Object> map = new LinkedHashMap<>();
            at++;
            if (next() == '}') { at++; return map; }
            while (true) {
                // Keys go through value() too, so a key that is not a quoted string throws a
                // ClassCastException.
                String key = (String) value();
                expect(':');
                // A repeated key overwrites the earlier value but keeps the earlier key's
                // position, because LinkedHashMap keeps first-insertion order.
                map.put(key, value());
                // A comma means another member follows; anything else must close the object.
                if (next() == ',') { at++; continue; }
                expect('}');
                return map;
            }
        }
        if (c == '[') {
            List<Object> list = new ArrayList<>();
            at++;
            if (next() == ']') { at++; return list; }
            while (true) {
                list.add(value());
                if (next() == ',') { at++; continue; }
                expect(']');
                return list;
            }
        }
        if (c == '"') {
            StringBuilder out = new StringBuilder();
            // Starts just after the opening quote; an escaped quote is stepped over inside the
            // body, so only an unescaped quote ends the loop.
            for (at++; text.charAt(at) != '"'; at++) {
                char ch = text.charAt(at);
                if (ch == '\\') {
                    ch = text.charAt(++at);
                    if (ch == 'u') { ch = (char) Integer.parseInt(text.substring(at + 1, at + 5), 16); at += 4; }
                    else if (ch == 'n') ch = '\n';
                    else if (ch == 't') ch = '\t';
                }
                out.append(ch);
            }
            // Steps past the closing quote.
            at++;
            return out.toString();
        }
        int start = at;
        while (at < text.length() && ",}] \n\r\t".indexOf(text.charAt(at)) < 0) at++;
        // A bare word runs up to the next comma, closing bracket or whitespace, so true, 12 or 2.5
        // are read whole.
        String word = text.substring(start, at);
        if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
        if (word.equals("null")) return null;
        // "12" gives Integer 12 and "2.5" gives Double 2.5; a whole number outside int range makes
        // Integer.valueOf throw NumberFormatException.
        return word.contains(".") ? (Object) Double.valueOf(word) : (Object) Integer.valueOf(word);
    }

    private char next() {
        while (Character.isWhitespace(text.charAt(at))) at++;
        return text.charAt(at);
    }

    private void expect(char c) {
        // The message reports the cursor after whitespace was skipped, so it points at the
        // offending character.
        if (next() != c) throw new IllegalStateException("expected " + c + " at " + at);
        at++;
    }
}
