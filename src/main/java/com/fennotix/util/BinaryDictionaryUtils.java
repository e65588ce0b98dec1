/*
 * Scores dictionary suggestions against the typed word. calcNormalizedScore calls editDistance,
 * which counts edits including a swap of two neighbouring letters, and weights the dictionary
 * score by the part of the suggestion that needs no edit.
 */
package com.fennotix.util;

/**
 * Measures of how far a suggestion is from what was typed.
 */
public final class BinaryDictionaryUtils {
    // Dictionary scores are on a scale where this is a perfect match.
    private static final float SCORE_SCALE = 1000000f;

    private BinaryDictionaryUtils() {
    }

    /** Edits (insert, delete, replace, swap of neighbours) that turn one word into the other. */
    public static int editDistance(String before, String after) {
        int n = before.length(), m = after.length();
        // d[i][j] holds the edits between the first i chars of before and the first j chars of
        // after; row 0 and column 0 are the cost of inserting or deleting everything.
        int[][] d = new int[n + 1][m + 1];
        for (int i = 0; i <= n; i++) {
            d[i][0] = i;
        }
        for (int j = 0; j <= m; j++) {
            d[0][j] = j;
        }
        for (int i = 1; i <= n; i++) {
            for (int j = 1; j <= m; j++) {
                int cost = before.charAt(i - 1) == after.charAt(j - 1) ? 0 : 1;
                d[i][j] = Math.min(d[i - 1][j - 1] + cost, Math.min(d[i - 1][j], d[i][j - 1]) + 1);
                // Swap of neighbours: for "ab" to "ba" the cell would be 2 by replacements, but
                // d[0][0] + 1 gives 1.
                if (i > 1 && j > 1 && before.charAt(i - 1) == after.charAt(j - 2)
                        && before.charAt(i - 2) == after.charAt(j - 1)) {
                    d[i][j] = Math.min(d[i][j], d[i - 2][j - 2] + 1);
                }
            }
        }
        return d[n][m];
    }

    /**
     * The score scaled to 0..1 and weighted by how much of the suggestion was typed right:
     * score * (1 - distance / length of the suggestion). 0 for an empty word, a suggestion of
     * spaces, a score of 0 or less, or a distance as long as the suggestion.
     */
    public static float calcNormalizedScore(String before, String after, int score) {
        // An empty or all-space suggestion would give a zero divisor or a meaningless ratio.
        if (before.length() == 0 || after.length() == 0 || after.trim().length() == 0 || score <= 0) {
            return 0f;
        }
        int distance = editDistance(before, after);
        // Keeps the factor above 0: a distance of 3 on a 3-char suggestion would give a weight of
        // 0 or less.
        if (distance >= after.length()) {
            return 0f;
        }
        // Example: "teh" to "the" with score 500000 gives distance 1, so 0.5 * (1 - 1/3) ≈ 0.333.
        return score / SCORE_SCALE * (1f - distance / (float) after.length());
    }
}
