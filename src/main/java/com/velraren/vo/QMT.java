/*
 * Jackson-bound record of a string id and its word_meaning text, with unknown JSON keys ignored;
 * both fields stay null when their keys are absent and are not checked here.
 */
package com.velraren.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QMT implements Serializable {


    private static final long serialVersionUID = 1L;


    private String id;

    private String word_meaning;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWord_meaning() {
        return word_meaning;
    }

    public void setWord_meaning(String word_meaning) {
        this.word_meaning = word_meaning;
    }
}
