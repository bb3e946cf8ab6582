/*
 * Adapts the jamo composer to symbol keys. getComponent cycles through the alternatives in a table
 * row on repeated presses of one key, undoing the previous candidate each time. composeText draws
 * the two marker medials as a middle dot or two-dot leader between compat jamo, and inputKey turns
 * any key the base rejects into literal text. lastCode and cycleIndex carry the cycle between
 * calls, and resetCycle restarts it.
 */
package com.elvator.inputmethod.hangul;

/**
 * 韩语符号处理循环类。
 */
public class HangulSymbolComposer extends HangulComposer {

    int lastCode; // last key passed to getComponent
    int cycleIndex;
    int rememberedKey;

    @Override
    public int getComponent(final int code, final int idx) {
        // another key: restart the cycle
        if (lastCode != code)
            resetCycle();

        int[][] selTable = table;

        if (selTable == null) {
            if (multiTable != null) // use selectedTable
                selTable = selectedTable;
            else
                return -1;
        }
        if (selTable == null)
            return -1;

        int result = -1;

        for (final int[] line : selTable) {
            if (line[0] == code) {
                if (line.length == 2) {
                    result = line[1];
                    break;
                } else {
                    // Rows longer than two are cycles: for {k, a, b, c}, presses give a, b, c,
                    // then a again, because index 4 reaches the length and becomes 1.
                    cycleIndex++; // next character;
                    if (cycleIndex >= line.length) // last char, jump to idx 1
                        cycleIndex = 1;
                    result = line[cycleIndex];
                    // A repeat press first undoes the candidate the previous press inserted, so
                    // the new candidate replaces it.
                    if (lastCode == code)
                        super.undo();
                }
            }
        }
        lastCode = code;
        return result;
    }

    @Override
    public String composeText(int cho, int jung, int jong) {
        if ((jung == 0x1003d) || (jung == 0x10041)) // middle dot or two-dot leader
        {
            char middot = (char) ((jung == 0x10041) ? 0x2025 : 0x00B7);
            String result = "";
            if ((cho != -1) && (jung != -1) && (jong != -1))
                result = ("" + (char) initialCompat[cho]) + "" + middot + ""
                    + (char) finalCompat[jong];
            else if ((cho == -1) || (jung == -1)) {
                // With no initial only the symbol is returned, even when a final is set.
                if (cho != -1)
                    return String.valueOf((char) initialCompat[cho]);
                else if (jung != -1)
                    return String.valueOf(middot);
                else if (jong != -1)
                    return String.valueOf((char) finalCompat[jong]);
            } else {
                result = "" + (char) initialCompat[cho] + "" + middot;
            }

            return result;
        } else
            return super.composeText(cho, jung, jong);
    }

    @Override
    public void reset() {
        // rememberedKey is cleared only when something was composed.
        if (!composed.equals(""))
            rememberedKey = 0; // clear the cycle-memory
        super.reset();
    }

    @Override
    public int inputKey(final int code) {
        // Cleared first so that after the base call it is 0 and takes the new lastKey.
        rememberedKey = 0;
        int result = super.inputKey(code);

        if (rememberedKey == 0) {
            rememberedKey = lastKey;
            if (!isChoseong(rememberedKey) && !isJungseong(lastKey)) {
                isJongseong(lastKey);
            }
        }

        // The base returns 0 for non-jamo keys after resetting, and the key's low 16 bits become
        // the composed text, which the next inputKey pushes onto history.
        if (result == 0) {
            composed = "" + (char) code;

            if (listener != null)
                listener.onOutput(new TextEvent(composed));
            // Returning 1 marks the key as handled, so this class never returns 0.
            return 1;
        }

        return result;
    }

    /**
     * Setting lastCode to 0 keeps the next getComponent call from undoing.
     */
    public void resetCycle() {
        cycleIndex = 0;
        lastCode = 0;
    }
}
