/*
 * Names the two rule match modes, each paired with an SQL keyword.
 */
package com.lorvirel.playerprp.playlist;

public enum MatchType {
    and("AND"), or("OR");
    
    final String keyword;
    
    private MatchType(String keyword) {
        this.keyword = keyword;
    }
}
