/*
 * A plain holder for one tab's title and its list of match rows, filled through setters; its
 * fields have no Gson annotations, so a Gson parse would match only these exact field names.
 */
package com.selnerel.fantasybazar.ModelGetSet;

import java.util.List;

/**
 * One home tab: a sport's title and its upcoming matches.
 */
public class allMAtchesGetSet {
    private String title;
    /**
     * May be null until setMatches is called; the list is stored as given, not copied.
     */
    private List<ResponseClass.getMatchDetails> matches;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<ResponseClass.getMatchDetails> getMatches() {
        return matches;
    }

    public void setMatches(List<ResponseClass.getMatchDetails> matches) {
        this.matches = matches;
    }
}
