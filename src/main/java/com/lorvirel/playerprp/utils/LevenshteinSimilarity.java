package com.lorvirel.playerprp.utils;

/**
 *
 * This class is using the Levenshtein distance to calculate how similar
 * two strings are.
 *
 */
public final class LevenshteinSimilarity implements StringDistance {

    /**
     * Returns a case-insensitive similarity in [0, 1], where 1 means identical. For example,
     * "kitten" and "sitting" have distance 3 and max length 7, giving 4/7 ≈ 0.571. Null input
     * throws.
     */
    @Override
    public double distance(String str1, String str2) {
        int maxLen = Math.max(str1.length(), str2.length());

        // If both strings are empty then the strings are the same
        if (maxLen == 0)
            return 1.0;

        str1 = str1.toLowerCase();
        str2 = str2.toLowerCase();

        int len1 = str1.length();
        int len2 = str2.length();

        // Single row of costs; costs[j - 1] holds the previous row's value until it is overwritten
        int[] costs = new int[len2 + 1];

        for (int i = 0; i <= len1; i++) {
            int lastValue = i;

            for (int j = 0; j <= len2; j++) {
                if (i == 0) {
                    // Initialize the first row
                    costs[j] = j;
                } else if (j > 0) {
                    // Calculate costs
                    int newValue = costs[j - 1];
                    if (str1.charAt(i - 1) != str2.charAt(j - 1)) {
                        // The smallest of substitution, insertion and deletion cost, plus one.
                        newValue = Math.min(Math.min(newValue, lastValue), costs[j]) + 1;
                    }

                    costs[j - 1] = lastValue;
                    lastValue = newValue;
                }
            }

            if (i > 0) {
                // Stores the row's last column, which the inner loop leaves in lastValue.
                costs[len2] = lastValue;
            }
        }

        // The distance never exceeds maxLen, so the result is never negative.
        return ((double)(maxLen - costs[len2]) / (double)maxLen);
    }

}
