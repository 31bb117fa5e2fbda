// Stand-in for org.jactiveresource.Inflector of jactiveresource, which no registry here serves:
// English pluralize/singularize by a small rule set (uncountable words, irregular words, then
// suffix rules). Only the last word of a phrase changes; an all-capital word stays capital.
package org.jactiveresource;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Inflector {
    private static final List<String> UNCOUNTABLE = Arrays.asList("equipment", "information", "rice", "money",
            "species", "series", "fish", "sheep", "news", "staff", "data", "feedback", "software", "training");
    /** singular, plural */
    private static final String[][] IRREGULAR = {{"person", "people"}, {"man", "men"}, {"woman", "women"},
            {"child", "children"}, {"foot", "feet"}, {"tooth", "teeth"}, {"mouse", "mice"}};
    /** pattern, replacement; the first matching rule wins */
    private static final String[][] PLURAL = {{"(matr|vert|ind)(ix|ex)$", "$1ices"}, {"(x|ch|ss|sh|zz)$", "$1es"},
            {"([^aeiouy]|qu)y$", "$1ies"}, {"([lr]|ea)f$", "$1ves"}, {"(kni|wi|li)fe$", "$1ves"}, {"sis$", "ses"},
            {"(stat|bon|vir|camp|cens)us$", "$1uses"}, {"s$", "s"}, {"$", "s"}};
    private static final String[][] SINGULAR = {{"(matr)ices$", "$1ix"}, {"(vert|ind)ices$", "$1ex"},
            {"(x|ch|ss|sh|zz)es$", "$1"}, {"([^aeiouy]|qu)ies$", "$1y"}, {"([lr]|ea)ves$", "$1f"}, {"(kni|wi|li)ves$", "$1fe"},
            {"(stat|bon|vir|camp|cens)uses$", "$1us"},
            {"(analy|ba|diagno|parenthe|progno|synop|the)ses$", "$1sis"}, {"ss$", "ss"}, {"s$", ""}};

    public static String pluralize(String word) {
        return inflect(word, PLURAL, 0, 1);
    }

    public static String singularize(String word) {
        return inflect(word, SINGULAR, 1, 0);
    }

    private static String inflect(String phrase, String[][] rules, int from, int to) {
        Matcher last = Pattern.compile("[A-Za-z]+$").matcher(phrase);
        if (!last.find()) {
            return phrase;
        }
        String word = last.group();
        String lower = word.toLowerCase(Locale.US);
        String result = null;
        if (UNCOUNTABLE.contains(lower)) {
            result = word;
        }
        for (int i = 0; result == null && i < IRREGULAR.length; i++) {
            if (IRREGULAR[i][from].equals(lower)) {
                result = word.charAt(0) + IRREGULAR[i][to].substring(1);
            }
        }
        for (int i = 0; result == null && i < rules.length; i++) {
            Matcher rule = Pattern.compile(rules[i][0], Pattern.CASE_INSENSITIVE).matcher(word);
            if (rule.find()) {
                result = rule.replaceFirst(rules[i][1]);
            }
        }
        if (result == null) {
            result = word;
        }
        if (word.length() > 1 && word.equals(word.toUpperCase(Locale.US))) {
            result = result.toUpperCase(Locale.US);
        }
        return phrase.substring(0, last.start()) + result;
    }
}
