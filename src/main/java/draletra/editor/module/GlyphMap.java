/*
 * Fixed lookup tables and index arithmetic that map input numbers and jamo to slots in the glyph
 * table. Jaum sets hold 19 slots each starting at 77 + 19 × itr, vowel sets 21 slots each starting
 * at 265 + 21 × itr, so set 1 vowels occupy 286 to 306 and set 2 vowels 307 to 327. The string
 * lists fix each jamo's offset within a set, and the group map sorts vowels into five shape
 * groups.
 */
package draletra.editor.module;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GlyphMap {
    /**
     * Shape group 1 to 5; each of the 21 vowels in the moum list has an entry.
     */
    private static Map<String, Integer> moumGroupMap = new HashMap<>();

    /**
     * List order is each jamo's offset within a set, so reordering moves every computed slot.
     */
    private static ArrayList<String> jaum = new ArrayList<>();
    private static ArrayList<String> moum = new ArrayList<>();
    /**
     * Only inputs 1, 2 and 41 to 59 carry a vowel.
     */
    private static Map<Integer, String> inputList = new HashMap<>();

    static {
        inputList.put(1, "ㅓ");
        inputList.put(2, "ㅗ");
        inputList.put(41, "ㅏ");
        inputList.put(42, "ㅐ");
        inputList.put(43, "ㅑ");
        inputList.put(44, "ㅒ");

        inputList.put(45, "ㅔ");
        inputList.put(46, "ㅕ");
        inputList.put(47, "ㅖ");

        inputList.put(48, "ㅘ");
        inputList.put(49, "ㅙ");
        inputList.put(50, "ㅚ");
        inputList.put(51, "ㅛ");

        inputList.put(52, "ㅜ");
        inputList.put(53, "ㅝ");
        inputList.put(54, "ㅞ");
        inputList.put(55, "ㅟ");

        inputList.put(56, "ㅠ");
        inputList.put(57, "ㅡ");
        inputList.put(58, "ㅢ");
        inputList.put(59, "ㅣ");
        moumGroupMap.put("ㅏ", 1);
        moumGroupMap.put("ㅑ", 1);
        moumGroupMap.put("ㅣ", 1);
        moumGroupMap.put("ㅕ", 1);

        moumGroupMap.put("ㅐ", 1);
        moumGroupMap.put("ㅒ", 1);
        moumGroupMap.put("ㅔ", 1);
        moumGroupMap.put("ㅖ", 1);
        moumGroupMap.put("ㅓ", 1);
        moumGroupMap.put("ㅗ", 2);
        moumGroupMap.put("ㅛ", 2);
        moumGroupMap.put("ㅠ", 3);
        moumGroupMap.put("ㅜ", 3);
        moumGroupMap.put("ㅡ", 2);
        moumGroupMap.put("ㅘ", 4);
        moumGroupMap.put("ㅙ", 4);
        moumGroupMap.put("ㅚ", 4);
        moumGroupMap.put("ㅝ", 5);
        moumGroupMap.put("ㅞ", 5);
        moumGroupMap.put("ㅟ", 5);
        moumGroupMap.put("ㅢ", 4);

        jaum.add("ㄱ");
        jaum.add("ㄲ");
        jaum.add("ㄴ");


        jaum.add("ㄷ");
        jaum.add("ㄸ");
        jaum.add("ㄹ");
        jaum.add("ㅁ");
        jaum.add("ㅂ");
        jaum.add("ㅃ");
        jaum.add("ㅅ");
        jaum.add("ㅆ");
        jaum.add("ㅇ");
        jaum.add("ㅈ");
        jaum.add("ㅉ");
        jaum.add("ㅊ");
        jaum.add("ㅋ");
        jaum.add("ㅌ");
        jaum.add("ㅍ");
        jaum.add("ㅎ");

        moum.add("ㅏ");
        moum.add("ㅐ");
        moum.add("ㅑ");
        moum.add("ㅒ");
        moum.add("ㅓ");
        moum.add("ㅔ");
        moum.add("ㅕ");
        moum.add("ㅖ");
        moum.add("ㅗ");
        moum.add("ㅘ");
        moum.add("ㅙ");
        moum.add("ㅚ");
        moum.add("ㅛ");
        moum.add("ㅜ");
        moum.add("ㅝ");
        moum.add("ㅞ");
        moum.add("ㅟ");
        moum.add("ㅠ");
        moum.add("ㅡ");
        moum.add("ㅢ");
        moum.add("ㅣ");

    }

    /**
     * Returns -1 for inputs without a vowel, such as the jaum inputs 3 to 40.
     */
    public static int getGlyphGroup(int inputNumber) {
        String strMoum = inputList.get(inputNumber);
        if (strMoum == null) {
            return -1;
        } else {
            return getGroup(strMoum);
        }
    }

    public static String getMoum(int idx) {
        // Throws for idx outside 0 to 20.
        return moum.get(idx);
    }

    public static int getGroup(String str) {
        Integer result = moumGroupMap.get(str);
        if (result != null) {
            return result;
        }

        return -1;
    }

    /**
     * Example: ㅇ is at offset 11, so itr 1 gives 19 + 77 + 11 = 107. An unknown string gives
     * offset -1, one slot before the set.
     */
    public static int getJaumIndex(String str, int itr) {
        return itr * 19 + 77 + jaum.indexOf(str);
    }

    public static int getMoumIndex(String str, int itr) {
        return itr * 21 + 265 + moum.indexOf(str);
    }

    /**
     * Vowel inputs land at 286 plus the vowel's list offset; the steps to +246 and +247 skip 290
     * and 294, which inputs 1 (ㅓ) and 2 (ㅗ) take. Example: 45 (ㅔ) gives 291. Inputs 3 to 40 map to
     * 96 to 133; above 59 the result is 0.
     */
    public static int getGlyphIndex(int inputNumber) {
        if (inputNumber == 1) {
            return 286 + 4;
        } else if (inputNumber == 2) {
            return 286 + 8;
        } else if (inputNumber <= 40) {
            return inputNumber + 93;
        } else if (inputNumber <= 44) {
            return inputNumber + 245;
        } else if (inputNumber <= 47) {
            return inputNumber + 246;
        } else if (inputNumber <= 59) {
            return inputNumber + 247;
        }
        return 0;
    }

    public static int getJaumIndex(int idx, int itr) {
        return itr * 19 + 77 + idx;
    }

    /**
     * Same slot as getMoumIndex(idx, 1).
     */
    public static int getMoumBaiscGlyphIdx(int idx) {
        return 286 + idx;
    }

    /**
     * Same slot as getMoumIndex(idx, 2).
     */
    public static int getMoumGlyphIdx(int idx) {
        return 286 + 21 + idx;
    }

    public static int getMoumIndex(int idx, int itr) {
        return itr * 21 + 265 + idx;
    }

}
