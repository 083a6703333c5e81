/*
 * Converts color strings into packed ARGB ints for Android drawing, with a table of lowercase
 * color names as a second chance. The static initializer fills the table once when the class
 * loads, and afterward it is only read, so both static methods see the full set. parseColor first
 * hands the string to Color.parseColor, which accepts hex forms and a small built-in set of names.
 * Only when that throws and the string has no '#' does it consult the table. Anything still
 * unresolved returns the caller's fallback.
 */
package com.caldalio.umabase.ui.util;

import android.graphics.Color;

import java.util.HashMap;

public class ColorUtils {

    /**
     * Maps lowercase names to six-digit '#rrggbb' strings. Lookups are exact and case-sensitive,
     * so "AliceBlue" finds nothing. Some names share a value: aqua and cyan both map to #00ffff,
     * as do fuchsia and magenta to #ff00ff. Only the 'gray' spellings are keys; there are no
     * 'grey' entries.
     */
    private final static HashMap<String, String> colorByName = new HashMap<>();

    static {
        // No value carries an alpha component, so every color parsed from this table comes out
        // fully opaque (alpha 0xFF).
        colorByName.put("aliceblue", "#f0f8ff");
        colorByName.put("antiquewhite", "#faebd7");
        colorByName.put("aqua", "#00ffff");
        colorByName.put("aquamarine", "#7fffd4");
        colorByName.put("azure", "#f0ffff");
        colorByName.put("beige", "#f5f5dc");
        colorByName.put("bisque", "#ffe4c4");
        colorByName.put("black", "#000000");
        colorByName.put("blanchedalmond", "#ffebcd");
        colorByName.put("blue", "#0000ff");
        colorByName.put("blueviolet", "#8a2be2");
        colorByName.put("brown", "#a52a2a");
        colorByName.put("burlywood", "#deb887");
        colorByName.put("cadetblue", "#5f9ea0");
        colorByName.put("chartreuse", "#7fff00");
        colorByName.put("chocolate", "#d2691e");
        colorByName.put("coral", "#ff7f50");
        colorByName.put("cornflowerblue", "#6495ed");
        colorByName.put("cornsilk", "#fff8dc");
        colorByName.put("crimson", "#dc143c");
        colorByName.put("cyan", "#00ffff");
        colorByName.put("darkblue", "#00008b");
        colorByName.put("darkcyan", "#008b8b");
        colorByName.put("darkgoldenrod", "#b8860b");
        colorByName.put("darkgray", "#a9a9a9");
        colorByName.put("darkgreen", "#006400");
        colorByName.put("darkkhaki", "#bdb76b");
        colorByName.put("darkmagenta", "#8b008b");
        colorByName.put("darkolivegreen", "#556b2f");
        colorByName.put("darkorange", "#ff8c00");
        colorByName.put("darkorchid", "#9932cc");
        colorByName.put("darkred", "#8b0000");
        colorByName.put("darksalmon", "#e9967a");
        colorByName.put("darkseagreen", "#8fbc8f");
        colorByName.put("darkslateblue", "#483d8b");
        colorByName.put("darkslategray", "#2f4f4f");
        colorByName.put("darkturquoise", "#00ced1");
        colorByName.put("darkviolet", "#9400d3");
        colorByName.put("deeppink", "#ff1493");
        colorByName.put("deepskyblue", "#00bfff");
        colorByName.put("dimgray", "#696969");
        colorByName.put("dodgerblue", "#1e90ff");
        colorByName.put("firebrick", "#b22222");
        colorByName.put("floralwhite", "#fffaf0");
        colorByName.put("forestgreen", "#228b22");
        colorByName.put("fuchsia", "#ff00ff");
        colorByName.put("gainsboro", "#dcdcdc");
        colorByName.put("ghostwhite", "#f8f8ff");
        colorByName.put("gold", "#ffd700");
        colorByName.put("goldenrod", "#daa520");
        colorByName.put("gray", "#808080");
        colorByName.put("green", "#008000");
        colorByName.put("greenyellow", "#adff2f");
        colorByName.put("honeydew", "#f0fff0");
        colorByName.put("hotpink", "#ff69b4");
        colorByName.put("indianred", "#cd5c5c");
        colorByName.put("indigo", "#4b0082");
        colorByName.put("ivory", "#fffff0");
        colorByName.put("khaki", "#f0e68c");
        colorByName.put("lavender", "#e6e6fa");
        colorByName.put("lavenderblush", "#fff0f5");
        colorByName.put("lawngreen", "#7cfc00");
        colorByName.put("lemonchiffon", "#fffacd");
        colorByName.put("lightblue", "#add8e6");
        colorByName.put("lightcoral", "#f08080");
        colorByName.put("lightcyan", "#e0ffff");
        colorByName.put("lightgoldenrodyellow", "#fafad2");
        colorByName.put("lightgray", "#d3d3d3");
        colorByName.put("lightgreen", "#90ee90");
        colorByName.put("lightpink", "#ffb6c1");
        colorByName.put("lightsalmon", "#ffa07a");
        colorByName.put("lightseagreen", "#20b2aa");
        colorByName.put("lightskyblue", "#87cefa");
        colorByName.put("lightslategray", "#778899");
        colorByName.put("lightsteelblue", "#b0c4de");
        colorByName.put("lightyellow", "#ffffe0");
        colorByName.put("lime", "#00ff00");
        colorByName.put("limegreen", "#32cd32");
        colorByName.put("linen", "#faf0e6");
        colorByName.put("magenta", "#ff00ff");
        colorByName.put("maroon", "#800000");
        colorByName.put("mediumaquamarine", "#66cdaa");
        colorByName.put("mediumblue", "#0000cd");
        colorByName.put("mediumorchid", "#ba55d3");
        colorByName.put("mediumpurple", "#9370db");
        colorByName.put("mediumseagreen", "#3cb371");
        colorByName.put("mediumslateblue", "#7b68ee");
        colorByName.put("mediumspringgreen", "#00fa9a");
        colorByName.put("mediumturquoise", "#48d1cc");
        colorByName.put("mediumvioletred", "#c71585");
        colorByName.put("midnightblue", "#191970");
        colorByName.put("mintcream", "#f5fffa");
        colorByName.put("mistyrose", "#ffe4e1");
        colorByName.put("moccasin", "#ffe4b5");
        colorByName.put("navajowhite", "#ffdead");
        colorByName.put("navy", "#000080");
        colorByName.put("oldlace", "#fdf5e6");
        colorByName.put("olive", "#808000");
        colorByName.put("olivedrab", "#6b8e23");
        colorByName.put("orange", "#ffa500");
        colorByName.put("orangered", "#ff4500");
        colorByName.put("orchid", "#da70d6");
        colorByName.put("palegoldenrod", "#eee8aa");
        colorByName.put("palegreen", "#98fb98");
        colorByName.put("paleturquoise", "#afeeee");
        colorByName.put("palevioletred", "#db7093");
        colorByName.put("papayawhip", "#ffefd5");
        colorByName.put("peachpuff", "#ffdab9");
        colorByName.put("peru", "#cd853f");
        colorByName.put("pink", "#ffc0cb");
        colorByName.put("plum", "#dda0dd");
        colorByName.put("powderblue", "#b0e0e6");
        colorByName.put("purple", "#800080");
        colorByName.put("red", "#ff0000");
        colorByName.put("rosybrown", "#bc8f8f");
        colorByName.put("royalblue", "#4169e1");
        colorByName.put("saddlebrown", "#8b4513");
        colorByName.put("salmon", "#fa8072");
        colorByName.put("sandybrown", "#f4a460");
        colorByName.put("seagreen", "#2e8b57");
        colorByName.put("seashell", "#fff5ee");
        colorByName.put("sienna", "#a0522d");
        colorByName.put("silver", "#c0c0c0");
        colorByName.put("skyblue", "#87ceeb");
        colorByName.put("slateblue", "#6a5acd");
        colorByName.put("slategray", "#708090");
        colorByName.put("snow", "#fffafa");
        colorByName.put("springgreen", "#00ff7f");
        colorByName.put("steelblue", "#4682b4");
        colorByName.put("tan", "#d2b48c");
        colorByName.put("teal", "#008080");
        colorByName.put("thistle", "#d8bfd8");
        colorByName.put("tomato", "#ff6347");
        colorByName.put("turquoise", "#40e0d0");
        colorByName.put("violet", "#ee82ee");
        colorByName.put("wheat", "#f5deb3");
        colorByName.put("white", "#ffffff");
        colorByName.put("whitesmoke", "#f5f5f5");
        colorByName.put("yellow", "#ffff00");
        colorByName.put("yellowgreen", "#9acd32");
    }

    /**
     * Returns the raw hex string rather than a parsed int. An unknown or differently cased name
     * gives null, and so does a null name, since HashMap.get(null) simply finds no entry here.
     */
    public static String getColorByName(String name) {
        return colorByName.get(name);
    }

    public static int parseColor(String color, int fallback) throws IllegalArgumentException {
        try {
            // Names that Color.parseColor already knows never reach the table. For example,
            // "green" resolves here to 0xFF00FF00, so the table's #008000 entry for green is only
            // visible through getColorByName. By contrast, "cornflowerblue" throws here, has no
            // '#', maps to "#6495ed" and returns 0xFF6495ED.
            return Color.parseColor(color);
        } catch (IllegalArgumentException iae) {
        }
        // A string containing '#' has already failed as hex, so a name lookup is skipped and it
        // goes straight to the fallback; for example, "#12" returns fallback. Table values are all
        // valid six-digit hex, so the second parseColor below cannot throw.
        if (!color.contains("#")) {
            color = colorByName.get(color);
            if (color != null) {
                return Color.parseColor(color);
            }
        }
        return fallback;
    }

}
