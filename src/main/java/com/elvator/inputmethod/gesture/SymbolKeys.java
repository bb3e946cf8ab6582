/*
 * A fixed lookup table from symbol characters to English names, filled once by the static
 * initializer when the class loads. Letters and digits have no entry, so HashMap.get returns null
 * for them and a caller must fall back to speaking the character itself.
 */
package com.elvator.inputmethod.gesture;

import java.util.HashMap;
import java.util.Map;

/**
 * Spoken names of symbols, used when a single selected symbol is deleted, since a speech engine
 * may read a lone symbol as nothing.
 */
public class SymbolKeys {
    /**
     * Holds every printable ASCII character that is neither a letter nor a digit, from space
     * through tilde, which is 33 entries, plus newline for 34 in all.
     */
    public static final Map<Character, String> SPOKEN_NAMES = new HashMap<Character, String>();

    static {
        SPOKEN_NAMES.put(' ', "space");
        SPOKEN_NAMES.put('!', "exclamation mark");
        SPOKEN_NAMES.put('"', "quotation mark");
        SPOKEN_NAMES.put('#', "number sign");
        SPOKEN_NAMES.put('$', "dollar sign");
        SPOKEN_NAMES.put('%', "percent sign");
        SPOKEN_NAMES.put('&', "ampersand");
        SPOKEN_NAMES.put('\'', "apostrophe");
        SPOKEN_NAMES.put('(', "left parenthesis");
        SPOKEN_NAMES.put(')', "right parenthesis");
        SPOKEN_NAMES.put('*', "asterisk");
        SPOKEN_NAMES.put('+', "plus sign");
        SPOKEN_NAMES.put(',', "comma");
        SPOKEN_NAMES.put('-', "hyphen");
        SPOKEN_NAMES.put('.', "full stop");
        SPOKEN_NAMES.put('/', "slash");
        SPOKEN_NAMES.put(':', "colon");
        SPOKEN_NAMES.put(';', "semicolon");
        SPOKEN_NAMES.put('<', "less-than sign");
        SPOKEN_NAMES.put('=', "equals sign");
        SPOKEN_NAMES.put('>', "greater-than sign");
        SPOKEN_NAMES.put('?', "question mark");
        SPOKEN_NAMES.put('@', "at sign");
        SPOKEN_NAMES.put('[', "left square bracket");
        SPOKEN_NAMES.put('\\', "backslash");
        SPOKEN_NAMES.put(']', "right square bracket");
        SPOKEN_NAMES.put('^', "caret");
        SPOKEN_NAMES.put('_', "underscore");
        SPOKEN_NAMES.put('`', "grave accent");
        SPOKEN_NAMES.put('{', "left curly bracket");
        SPOKEN_NAMES.put('|', "vertical bar");
        SPOKEN_NAMES.put('}', "right curly bracket");
        SPOKEN_NAMES.put('~', "tilde");
        // Newline is the only non-printing character given a name here; other control characters
        // have no entry.
        SPOKEN_NAMES.put('\n', "new line");
    }
}
