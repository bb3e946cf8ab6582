/*
 * Turns a stream of Hangul jamo key codes into the text of the syllable being composed. inputKey
 * sorts each code into one of these kinds: conjoining initial, medial or final, compatibility
 * consonant or vowel, or a non-jamo key. It updates the initial, medial and final indices, gluing
 * a jamo onto the previous one through the combinations table, then renders them with composeText
 * and sends the result to the listener as a TextEvent. reset posts a ClearEvent and empties the
 * state. inputKey pushes a snapshot onto the history stack before each key, so undo can step back
 * one snapshot at a time, and the returned mode flags choose the next lookup table through
 * selectTable.
 */
package com.elvator.inputmethod.hangul;

import java.util.EmptyStackException;
import java.util.Stack;

/**
 * 韩语字母组合器，把按键的字母组合成音节。
 */
public class HangulComposer {

    /**
     * Base type for what the composer hands to its Listener: either the full current text or a
     * clear notice.
     */
    public static abstract class ComposeEvent {}

    public static class TextEvent extends ComposeEvent {

        /**
         * Holds the whole rendered text of the syllable in progress, not just the last jamo; undo
         * can send it empty when it reaches an empty state.
         */
        String text;

        public TextEvent(String value) {
            text = value;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Sent by reset before the state is wiped, so within one key a listener sees it before the
     * TextEvent that follows.
     */
    public static class ClearEvent extends ComposeEvent {}

    public interface Listener {

        /**
         * Called synchronously from reset, undo and inputKey, possibly several times for one key,
         * for example a TextEvent, then a ClearEvent, then another TextEvent when a vowel splits
         * off a final.
         */
        public void onOutput(ComposeEvent ev);
    }

    /**
     * 重置
     */
    public void reset() {
        /*
         * Right before reseting, Post a clear event so that the receivers can
         * know that.
         */
        if (listener != null) {
            // The event goes out while the old state is still in place, before the fields below
            // are cleared.
            listener.onOutput(new ClearEvent());
        }

        // -1 marks an absent component in all three indices; prevFinal, keepState, chainable,
        // compatMode and the tables are left as they are.
        initial = medial = finalIndex = -1;
        composed = "";
        modeFlags = 0;
        lastKey = 0;
        // Dropping the history means an undo directly after a reset finds an empty stack.
        history.clear();
    }

    /**
     * When true, inputKey keeps the current syllable instead of resetting when a jamo arrives out
     * of order; for example, a compat consonant after a lone medial becomes that medial's initial.
     */
    public void setKeepState(boolean keepState) {
        this.keepState = keepState;
    }

    /**
     * A direct table takes precedence in getComponent, and clearing multiTable makes selectTable
     * do nothing until a multi table is set again.
     */
    public void setTable(int[][] table) {
        this.table = table;
        multiTable = null;
        selectedTable = null;
    }

    // 兼容字母、初声、中声、终声之间的对照表。

    // compat jamo for each initial index
    public static int[] initialCompat = { 0x3131, 0x3132, 0x3134, 0x3137,
        0x3138, 0x3139, 0x3141, 0x3142, 0x3143, 0x3145, 0x3146, 0x3147,
        0x3148, 0x3149, 0x314a, 0x314b, 0x314c, 0x314d, 0x314e };

    // initial (choseong) for each compat jamo, indexed by code - 0x3131
    public static int[] choseongCodes = new int[]
        {
            0x1100, 0x1101, 0x0, 0x1102, 0x0, 0x115d, 0x1103, 0x1104, 0x1105,
            0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x111a, 0x1106, 0x1107, 0x1108,
            0x0, 0x1109, 0x110a, 0x110b, 0x110c, 0x110d, 0x110e, 0x110f,
            0x1110, 0x1111, 0x1112,
            0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0,
            0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0,
            0x1114, 0x1115,
            0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0,
            0x111c, 0x0, 0x0, 0x111d, 0x111e, 0x1120, 0x1122, 0x1123,
            0x1127, 0x1129, 0x112b, 0x112c, 0x112d, 0x112e, 0x112f,
            0x1132, 0x1136, 0x1140, 0x1147, 0x114c, 0x0, 0x0,
            0x1157, 0x1158, 0x1159
        };

    // compat jamo for each medial index
    public static int[] medialCompat = { 0x314f,
        0x3150, 
        0x3151, 
        0x3152, 
        0x3153, 
        0x3154, 
        0x3155, 
        0x3156, 
        0x3157, 
        0x3158, 
        0x3159, 
        0x315a, 
        0x315b, 
        0x315c, 
        0x315d, 
        0x315e, 
        0x315f, 
        0x3160, 
        0x3161, 
        0x3162, 
        0x3163,
        0x318d,
        0x318e,
        0x11a2 };

    // final (jongseong) for each compat jamo, indexed by code - 0x3131
    public static int[] jongseongCodes = {
        0x11a8, 0x11a9, 0x11aa, 0x11ab, 0x11ac, 0x11ad, 0x11ae, 0x0000,
        0x11af, 0x11b0, 0x11b1, 0x11b2, 0x11b3, 0x11b4, 0x11b5, 0x11b6,
        0x11b7, 0x11b8, 0x0000, 0x11b9, 0x11ba, 0x11bb, 0x11bc, 0x11bd,
        0x0000, 0x11be, 0x11bf, 0x11c0, 0x11c1, 0x11c2,
        0x0000, 0x0000, 0x0000, 0x0000, 0x0000, 0x0000, 0x0000, 0x0000,
        0x0000, 0x0000, 0x0000, 0x0000, 0x0000, 0x0000, 0x0000, 0x0000,
        0x0000, 0x0000, 0x0000, 0x0000, 0x0000, 0x0000, 0x0000,
        0x11c6, 0x11c7, 0x11c8, 0x11cc, 0x11ce, 0x11d3, 0x11d7, 0x11d9,
        0x11dc, 0x11dd, 0x11df, 0x11e2,
        0x0000, 0x0000, 0x0000, 0x0000, 0x0000, 0x0000,
        0x11e6, 0x0000, 0x11e7, 0x0000, 0x11e8, 0x11ea, 0x0000, 0x11eb,
        0x0000, 0x11f0, 0x11f1, 0x11f2, 0x11f4, 0x0000, 0x11f9
    };

    // compat jamo for each final index
    public static int[] finalCompat = { ' ', 	// empty final
        0x3131, 
        0x3132, 
        0x3133, 
        0x3134, 
        0x3135, 
        0x3136, 
        0x3137, 
        0x3139, 
        0x313a, 
        0x313b, 
        0x313c, 
        0x313d, 
        0x313e, 
        0x313f, 
        0x3140, 
        0x3141, 
        0x3142, 
        0x3144, 
        0x3145, 
        0x3146, 
        0x3147, 
        0x3148, 
        0x314a, 
        0x314b, 
        0x314c, 
        0x314d, 
        0x314e };

    // medials for the compat jamo 0x3187..0x318e
    public static int[] extraMedialCodes = { 0x1184, 
        0x1185, 
        0x1188, 
        0x1191, 
        0x1192, 
        0x1194, 
        0x119e, 
        0x11a1 };

    // Combined Hangul composition internals below.

    // 组合状态快照，撤销时用来恢复。
    private static class State {
        /**
         * Copies of the composer fields taken by inputKey before each key; undo restores every one
         * of them, including the rendered text.
         */
        int stateInitial;
        int stateMedial;
        int stateFinal;
        int stateKey;
        int statePrevFinal;
        String stateText;
        int stateFlags;

        public State(int initial, int medial, int finalIndex, int key,
            int prevFinal, String text, int flags) {
            this.stateInitial = initial;
            this.stateMedial = medial;
            this.stateFinal = finalIndex;
            this.stateKey = key;
            this.statePrevFinal = prevFinal;
            this.stateText = text;
            this.stateFlags = flags;
        }
    }

    /**
     * Rows of {first, second, combined} searched linearly by findCombination; it must be set
     * through setCombinations before any key that tries to combine, since a null array makes the
     * for-each loop throw.
     */
    private int[][] combinations = null;

     /**
      * Last text produced by composeText; inputKey treats an empty value as the start of a new
      * syllable and clears history instead of pushing a snapshot.
      */
     String composed = "";
     /**
      * Grows by one snapshot per key while something is composed, plus one extra when a vowel
      * splits off a final; popped by undo.
      */
     Stack<State> history = new Stack<State>();

    /** 当前组合中间状态的相关数据和标位、旗标 */
    int initial, medial, finalIndex;
    /**
     * A value of 0 means no split is available, so a following vowel moves the whole final; any
     * other value lets the vowel leave this earlier final in the old syllable.
     */
    int prevFinal; // final index before the last final combination

    /**
     * One table per mode index; selectTable picks the entry named by the low bits of the mode
     * flags, and getComponent reads it only when table is null.
     */
    int[][][] multiTable;
    int[][] selectedTable;
    int[][] table;

    boolean keepState; // if true, a jamo that does not follow the previous one keeps the composition
    boolean chainable; // if true, combine with the stored jamo even after another kind of key
    /**
     * Matters only for partial groups of two components without an initial-medial pair, such as a
     * medial plus a final: with it set, composeText emits conjoining jamo behind the initial
     * filler instead of a single compat jamo.
     */
    boolean compatMode;
    /**
     * Last value returned by inputKey; when it shares a bit with 0x1010, its low nibble chooses
     * the multiTable entry, so 0x1013 selects entry 3.
     */
    int modeFlags;

    Listener listener;
    /**
     * Compat keys are stored as their conjoining code so the is* checks can classify the next key;
     * non-jamo keys are stored raw, and 0 after reset matches none of the ranges.
     */
    int lastKey; // the latest pressed key

    /**
     * Starts from the empty state; no listener is set yet, so the ClearEvent from reset reaches no
     * one.
     */
    public HangulComposer() {
        reset();
    }

    /**
     * Returns the combined code of the first row matching the ordered pair, or -1; order matters,
     * so a row {a, b, c} does not match a lookup of (b, a).
     */
    private int findCombination(int start, int end) {
        for (int[] pair : combinations) {
            if ((pair[0] == start) && (pair[1] == end))
                return pair[2];
        }

        return -1;
    }

    /**
     * Looks up the row for code in the direct table, or in the mode-selected table when only a
     * multi table is set; it returns the second column for idx 0 and the third for any other idx,
     * and -1 when there is no table or no matching row.
     */
    public int getComponent(final int code, final int idx) {
        int[][] selTable = table;

        if (selTable == null) {
            if (multiTable != null) // use selectedTable
                selTable = selectedTable;
            else
                return -1;
        }
        // selectedTable stays null until selectTable finds a non-null entry.
        if (selTable == null)
            return -1;

        for (final int[] line : selTable) {
            if (line[0] == code) {
                return (idx == 0) ? line[1] : line[2];
            }
        }

        return -1;
    }

    /**
     * Standard Unicode syllable formula: base 0xAC00 plus 588 per initial and 28 per medial, with
     * a 1-based final and 0 for none; for example, (0, 0, 4) gives 44032 + 0 + 0 + 4 = 44036.
     */
    int composeSyllable(int cho, int jung, int jong) {
        return 44032 + (cho * (21 * 28)) + (jung * 28) + jong;
    }

    public void selectTable(int code) {
        if (multiTable == null)
            return;

        // code is used directly as an array index, so it must lie within multiTable.
        int[][] selected = multiTable[code];
        // A null entry keeps the previously selected table.
        if (selected == null)
            return;

        selectedTable = selected;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setCompatMode(boolean doCompat) {
        compatMode = doCompat;
    }

    public void setCombinations(int combinations[][]) { // each row is {first, second, combined}
        this.combinations = combinations;
    }

    /** 将当前编辑框内正在编辑的中间状态恢复到历史记录中的上一个状态 */
    public boolean undo() {
        // Only the latest snapshot is restored; after a vowel split off a final, the first undo
        // returns to the lone initial that was pushed for it.
        try {
            State curState = history.pop();
            initial = curState.stateInitial;
            medial = curState.stateMedial;
            finalIndex = curState.stateFinal;
            lastKey = curState.stateKey;
            prevFinal = curState.statePrevFinal;
            composed = curState.stateText;
            modeFlags = curState.stateFlags;
        } catch (EmptyStackException e) {
            /*
             * We reached the bottom of the history, fake an empty state.
             * Otherwise, just ignore.
             */
            initial = medial = finalIndex = -1;
            lastKey = 0;
            modeFlags = 0;
            // With an empty stack and nothing composed there is nothing to undo, so false is
            // returned and no event is sent.
            if (composed == "")
                return false;
            else
                composed = "";
        }

        // The listener gets the restored text, possibly empty, as a full replacement.
        if (listener != null)
            listener.onOutput(new TextEvent(composed));

        // Same table choice as at the end of inputKey, so the lookup table matches the restored
        // state; restored flags 0x1021 give 0x1021 & 0x1010 = 0x1000, which is non-zero, so entry
        // 1 is selected.
        int selectedIndex = (modeFlags & 0x1010) != 0 ? modeFlags & 0x000f
            : 0;
        selectTable(selectedIndex);

        return true;
    }

    /**
     * Maps a final jamo code to the initial code at the same position, since both tables are
     * indexed by compat code minus 0x3131; it returns -1 when the code is absent from the final
     * table and 0 when that position has no initial form.
     */
    int jongseongToChoseong(int keyCode) {
        for (int idx = 0; idx < jongseongCodes.length; idx++) {
            if (jongseongCodes[idx] == keyCode) {
                return choseongCodes[idx];
            }
        }

        return -1;
    }

    /**
     * Renders the indices as text, where -1 means absent and the final is 1-based. Indices within
     * the modern ranges, which match initialCompat (19 entries), the first 21 of medialCompat and
     * finalCompat (28), give a precomposed syllable or a compat jamo; any index beyond them forces
     * conjoining jamo output.
     */
    String composeText(int cho, int jung, int jong) {
        // For example, cho 19, jung 0 and jong -1 give 0x1113 followed by 0x1161.
        if ((cho > 18) || (jung > 20) || (jong > 27)) {
            if ((cho != -1) && (jung == -1) && (jong == -1)) {
                final char[] singleChar = { (char) (cho + 0x1100) };
                return new String(singleChar);
            }
            else if ((cho == -1) && (jung != -1) && (jong == -1)) {
                final char[] singleChar = { (char) (jung + 0x1161) };
                return new String(singleChar);
            } else if ((cho == -1) && (jung == -1) && (jong != -1)) {
                // The -1 offsets the 1-based final, so jong 1 gives 0x11a8.
                final char[] singleChar = { (char) (jong + 0x11a8 - 1) };
                return new String(singleChar);
            } else {
                if (cho == -1)
                    cho = 0x115f - 0x1100; // choseong filler
                char[] choChars = { (char) (cho + 0x1100) };
                final String choText = new String(choChars);
                char[] jungChars = { (char) (jung + 0x1161) };
                final String jungText = new String(jungChars);
                final String choJungText = choText + jungText;
                if (jong == -1)
                    return choJungText;
                else {
                    char[] jongChars = { (char) (jong + 0x11a8 - 1) };
                    return choJungText + (new String(jongChars));
                }
            }
        }

        // Both complete cases produce one precomposed syllable, with a missing final passed as 0.
        if ((cho != -1) && (jung != -1) && (jong != -1)) {
            final int code = composeSyllable(cho, jung, jong);
            final char[] ch = { (char) code };
            return String.valueOf(ch);
        } else if ((cho != -1) && (jung != -1)) // no final
        {
            final int code = composeSyllable(cho, jung, 0);
            final char[] ch = { (char) code };
            return String.valueOf(ch);
        } else {
            // Without compat mode a partial group shows only its first present component in
            // initial, medial, final order, so a medial plus a final renders as the medial alone.
            if (!compatMode) {
                int code;
                if (cho != -1)
                    code = initialCompat[cho];
                else if (jung != -1)
                    code = medialCompat[jung];
                else if (jong != -1)
                    code = finalCompat[jong];
                else
                    return ""; // all components are -1

                final char[] ch = { (char) code };
                return String.valueOf(ch);
            } else // compatMode!
            {
                // Lone components render the same as in the other branch; only mixed partial
                // groups differ below.
                if ((cho != -1) && (jung == -1) && (jong == -1)) {
                    final char[] singleInitial = { (char) (initialCompat[cho]) };
                    return String.valueOf(singleInitial);
                }
                else if ((cho == -1) && (jung != -1) && (jong == -1)) {
                    final char[] singleMedial = { (char) (medialCompat[jung]) };
                    return String.valueOf(singleMedial);
                } else if ((cho == -1) && (jung == -1) && (jong != -1)) {
                    final char[] singleFinal = { (char) (finalCompat[jong]) };
                    return String.valueOf(singleFinal);
                }

                // no initial: use the choseong filler (0x115f) followed by
                // the medial jamo
                if (cho == -1)
                    cho = 0x115f - 0x1100;
                final char[] choChars = { (char) (cho + 0x1100) };

                final String choText = new String(choChars);
                final char[] jungChars = { (char) (jung + 0x1161) };
                final String jungText = new String(jungChars);

                final String choJungText = choText + jungText;
                if (jong == -1)
                    return choJungText;
                else {
                    final char[] jongChars = { (char) (jong + 0x11a8 - 1) };
                    return choJungText + (new String(jongChars));
                }
            }
        }
    }

    /**
     * Bits above 16 are ignored, so a flagged key still falls in its jamo range; the same masking
     * holds for isJongseong and isJungseong.
     */
    public boolean isChoseong(int code) {
        code = code & 0x0000FFFF; // only the low 16bit matter
        return (code >= 0x1100) && (code <= 0x115f);
    }

    public boolean isJongseong(int code) {
        code = code & 0x0000FFFF; // only the low 16bit matter

        return (code >= 0x11a8) && (code <= 0x11ff);
    }

    public boolean isJungseong(int code) {
        code = code & 0x0000FFFF; // only the low 16bit matter

        return (code >= 0x1161) && (code <= 0x11a7);
    }

    /**
     * Pushes a snapshot, then branches on the key's range. Each jamo branch either glues the key
     * onto the matching component through findCombination or, when that order is not allowed,
     * resets and starts a new syllable. The return is the new mode flags, non-zero for every jamo,
     * or 0 for a key that is not a jamo.
     */
    public int inputKey(int _code) {
        // 保存当前状态
        if (composed.equals(""))
            history.clear();
        else
            history.push(new State(initial, medial, finalIndex, lastKey,
                prevFinal, composed, modeFlags));

        int newModeFlags = 0;
        int keyCode;
        // high 16 bits of 1 flag the key
        boolean isTraditional = false;
        // A high half equal to 1 marks the key; 0x11100, for example, is the initial 0x1100 with
        // the mark set.
        if ((_code & 0xffff0000) >> 16 == 1) {
            isTraditional = true;
        }
        // The range tests use the masked code, while the combination lookups and lastKey below use
        // the raw _code.
        int code = _code & 0x0000FFFF;
        if (code >= 0x1100 && code <= 0x115f) {
            // 1st
            keyCode = _code - 0x1100; // 0-based initial
            // Without chaining or keepState, an initial may only follow an initial or a medial;
            // otherwise the previous syllable is closed through reset.
            if (!chainable && !keepState && !isChoseong(lastKey)
                && !isJungseong(lastKey)) {
                // invalid addition after start or after complete word
                reset();
            }
            // Glue it to a previous initial?
            if (isChoseong(lastKey) || (chainable && (initial != -1))) {
                // If the pair has no row, the old syllable is reset and this key alone becomes the
                // new initial.
                int newInitial = findCombination(0x1100 + initial, _code);

                if (newInitial != -1)
                    keyCode = newInitial - 0x1100;
                else
                    reset();
            } else if (initial != -1) {
                // An initial typed after a medial or a final cannot join the syllable, so it
                // starts a new one.
                reset(); // invalid addition after medial or final
            }

            initial = keyCode;
            newModeFlags = 0x1011;
            // reset zeroes modeFlags, so a marked key keeps the old flags only when it did not
            // trigger a reset.
            if ((modeFlags != 0) && isTraditional) {
                newModeFlags = modeFlags;
            }
            lastKey = _code;
        } else if ((code >= 0x1161) && (code <= 0x11a7)) { // 2nd
            keyCode = _code - 0x1161; // 0-based medial

            // A medial may follow an initial or a medial; after a final or on a fresh start it
            // opens a new syllable unless keepState is set.
            if (!keepState && !isChoseong(lastKey) && !isJungseong(lastKey)) {
                // invalid addition after start or after complete word
                reset();
            }
            // Glue it to a previous medial?
            if (isJungseong(lastKey) || (chainable && (medial != -1))) {
                int newMedial = findCombination(0x1161 + medial, _code);
                if (newMedial != -1)
                    medial = newMedial - 0x1161;
                else {
                    // A failed medial combination drops the initial as well, leaving the new
                    // medial alone.
                    reset();
                    medial = keyCode;
                }
            } else // not a combining medial
            {
                if (medial != -1) {
                    reset();
                }
                medial = keyCode;
            }
            newModeFlags = 0x1012;
            if ((modeFlags != 0) && isTraditional) {
                newModeFlags = modeFlags;
            }
            lastKey = _code;
        } else if ((code >= 0x11a8) && (code <= 0x11ff)) { // 3rd
            // Finals are 1-based so that 0 can stand for no final in composeSyllable, which makes
            // 0x11a8 become 1.
            keyCode = _code - 0x11a7; // 1-based final

            if (!keepState && !isJungseong(lastKey) && !isJongseong(lastKey)) {
                // invalid addition after start
                reset();
            }

            // Glue it to a previous final?
            if (isJongseong(lastKey) || (chainable && (finalIndex != -1))) {
                int newFinal = findCombination(0x11a7 + finalIndex, _code);
                if (newFinal != -1) {
                    // Keeping the final from before the combination lets a later compat vowel
                    // split the pair.
                    prevFinal = finalIndex;
                    finalIndex = newFinal - 0x11a7;
                } else {
                    reset();
                    finalIndex = keyCode;
                }
            } else // invalid addition
            {
                if (finalIndex != -1) {
                    reset();
                }
                finalIndex = keyCode;
            }

            newModeFlags = 0x1013;
            if ((modeFlags != 0) && isTraditional) {
                newModeFlags = modeFlags;
            }
            lastKey = _code;
        } else if (((code >= 0x3131) && (code <= 0x314e))
            || ((code >= 0x3165) && (code <= 0x3186))) { // compat consonant like ㅋ
            // With an initial and a medial in place, the consonant is first tried as a final and
            // begins a new syllable only when that fails.
            if ((initial != -1) && (medial != -1)) {
                // try the consonant as a final
                int compatIndex = code - 0x3131;
                // A 0 entry in jongseongCodes gives -0x11a7 here, meaning the consonant has no
                // final form.
                int newFinal = jongseongCodes[compatIndex] - 0x11a7;
                if (isJongseong(lastKey) && (finalIndex != -1)) {
                    int finalCode = newFinal + 0x11a7;
                    int combined = findCombination(finalIndex + 0x11a7, finalCode);
                    if (combined != -1) {
                        prevFinal = finalIndex;
                        finalIndex = combined - 0x11a7;
                        // lastKey records the typed consonant's final code, not the combined one,
                        // so a following vowel can turn exactly that consonant into the next
                        // initial.
                        lastKey = finalCode;
                    } else {
                        // start a new syllable with it as the initial
                        prevFinal = 0;
                        // prevFinal is cleared before this call because reset leaves it untouched.
                        reset();
                        initial = choseongCodes[compatIndex] - 0x1100;
                        // A 0 entry in choseongCodes means no initial form, and -1 then leaves the
                        // new syllable without an initial.
                        if (initial == -0x1100)
                            initial = -1;
                        lastKey = choseongCodes[compatIndex];
                    }
                } else if (newFinal != -0x11a7) {
                    // A first final has nothing to split, so prevFinal is 0.
                    prevFinal = 0;
                    finalIndex = newFinal;
                    lastKey = newFinal + 0x11a7;
                } else {
                    // no final form: start a new syllable
                    reset();
                    initial = choseongCodes[compatIndex] - 0x1100;
                    if (initial == -0x1100)
                        initial = -1;
                    lastKey = choseongCodes[compatIndex];
                }
            } else {
                // Without an initial-medial pair the consonant is read as an initial; 0x3131, for
                // example, reads choseongCodes[0].
                keyCode = choseongCodes[code - 0x3131] - 0x1100;
                if (isChoseong(lastKey) && (initial != -1)) {
                    int newInitial = findCombination(initial + 0x1100, keyCode + 0x1100);
                    if (newInitial != -1)
                        initial = newInitial - 0x1100;
                    else {
                        reset();
                        initial = keyCode;
                        if (initial == -0x1100)
                            initial = -1;
                    }
                } else {
                    // With keepState a lone medial survives and the consonant becomes its initial;
                    // otherwise the old state is cleared.
                    if (!keepState)
                        reset();
                    initial = keyCode;
                }
                // lastKey becomes the conjoining initial code, or 0 when the consonant has no
                // initial form.
                lastKey = keyCode + 0x1100;
                if (initial == -0x1100)
                    initial = -1;
            }
            // Unlike the conjoining branches, compat consonants never keep the old flags.
            newModeFlags = 0x1021;
        } else if (((code >= 0x314f) && (code <= 0x3163))
            || ((code >= 0x3187) && (code <= 0x318e))) { // compat vowel like ㅏ
            // A vowel with no final in place extends or starts the medial; with a final present,
            // it takes that final's consonant as its own initial.
            if (finalIndex == -1) {
                // medial glue
                keyCode = _code - 0x314f;
                // flagged ㆍ becomes the middle-dot medial
                if (_code == 0x1318d)
                    keyCode = 0x1003d;
                // Extra compat vowels map through extraMedialCodes to 0-based medials, so 0x3187
                // uses extraMedialCodes[0].
                if ((_code >= 0x3187) && (_code <= 0x318e))
                    keyCode = extraMedialCodes[_code - 0x3187] - 0x1161;

                if (isJungseong(lastKey) && (medial != -1)) {
                    int first, second, result;

                    first = medial + 0x1161;
                    second = keyCode + 0x1161;
                    if (medial < 0)
                        first = medial;
                    if (keyCode < 0)
                        second = keyCode;
                    result = findCombination(first, second);
                    if (result != -1) {
                        
                        // A result outside the conjoining medial range is kept as it is, so a
                        // combinations row can yield marker values like those HangulSymbolComposer
                        // renders.
                        medial = result;
                        if (medial >= 0x1161 && medial <= 0x11a7)
                            medial = medial - 0x1161;
                    } else {
                        reset();
                        medial = keyCode;
                    }
                } else {
                    if (medial != -1) // invalid addition glued too far
                        reset();
                    medial = keyCode;
                }
                // remember the medial as a jamo code
                if (keyCode >= 0)
                    keyCode = keyCode + 0x1161;
                newModeFlags = 0x1022;
                // For the marked middle-dot value, 0x1003d + 0x1161 = 0x1119e, whose low 16 bits
                // 0x119e lie in the medial range, so isJungseong still recognises lastKey.
                lastKey = keyCode;
            } else {
                // final = choseong
                keyCode = _code - 0x314f;

                if ((_code >= 0x3187) && (_code <= 0x318e))
                    keyCode = extraMedialCodes[_code - 0x3187] - 0x1161;
                if (_code == 0x1318d)
                    keyCode = 0x1003d;

                if (initial != -1) {
                    // A non-zero prevFinal means the final was combined from two consonants: the
                    // earlier one stays in the finished syllable and the last typed one moves on
                    // to the new syllable.
                    if (prevFinal != 0) {
                        finalIndex = prevFinal;

                        // The finished syllable is sent before reset, so the listener has its text
                        // before the ClearEvent.
                        composed = composeText(initial, medial, finalIndex);
                        if (listener != null) {
                            listener.onOutput(new TextEvent(composed));
                        }
                        int theLastKey = lastKey;

                        // the last final consonant becomes the initial of a new syllable
                        reset();
                        // theLastKey holds the conjoining final code of the last typed consonant,
                        // and mapping it gives the new initial.
                        initial = jongseongToChoseong(theLastKey) - 0x1100;
                        composed = composeText(initial, medial, finalIndex);
                        // but also morph state so that medial glue kicks in
                        // next time
                        history.push(new State(initial, medial, finalIndex,
                            theLastKey, prevFinal, composed, modeFlags));
                        // The lone-initial snapshot was pushed before the vowel is added, so an
                        // undo returns to that initial instead of the empty state after reset.
                        medial = keyCode;
                    } else {
                        // With no split, the whole final moves: its code is rebuilt from the
                        // 1-based index and mapped to an initial, and a result of 0 or -1 means it
                        // cannot move.
                        int theChoseong = jongseongToChoseong(finalIndex + 0x11a7);
                        if (theChoseong > 0) {
                            finalIndex = -1;
                            // get current syllable into output
                            composed = composeText(initial, medial, finalIndex);
                            if (listener != null) {
                                listener.onOutput(new TextEvent(composed));
                            }
                            reset();
                            initial = theChoseong - 0x1100;
                            composed = composeText(initial, medial, finalIndex);
                            history.push(new State(initial, medial, finalIndex,
                                lastKey, prevFinal, composed, modeFlags));

                            medial = keyCode;
                        } else {
                            // a final with no initial form stays, and the vowel starts a new syllable
                            reset();
                            // Only the ClearEvent from reset marks the old syllable here, and the
                            // vowel becomes a syllable of its own with no initial.
                            medial = keyCode;
                        }
                    }
                } else // invalid addition -> treat key as single letter

                {
                    // A vowel after a final with no initial has no consonant to borrow, so it
                    // starts alone.
                    reset();
                    medial = keyCode;
                }
                // remember the medial as a jamo code
                if (keyCode >= 0)
                    keyCode = keyCode + 0x1161;
                lastKey = keyCode;
                newModeFlags = 0x1022;
            }
        } else // not a Hangul jamo
        {
            // Composition ends here: no TextEvent is sent and the mode flags stay at 0 from reset,
            // while the 0 return tells the caller the key was not composed.
            reset();
            lastKey = _code;
            return 0;
        }

        // Every jamo branch ends here, with the indices rendered once and the whole text replacing
        // what the listener had.
        composed = composeText(initial, medial, finalIndex);
        if (listener != null)
            listener.onOutput(new TextEvent(composed));

        modeFlags = newModeFlags;
        // For example, 0x1012 selects entry 2 and 0x1021 selects entry 1.
        int selectedIndex = (modeFlags & 0x1010) != 0 ? modeFlags & 0x000f : 0;
        selectTable(selectedIndex);

        return newModeFlags;
    }
}
