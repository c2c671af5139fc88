/*
 * Stand-in for the cloud ID-card OCR SDK (com.baidu.ocr.sdk): one recognised field.
 */
package com.baidu.ocr.sdk.model;

public class Word {
    private final String words;

    public Word(String words) {
        this.words = words;
    }

    public String getWords() {
        return words;
    }

    @Override
    public String toString() {
        return words;
    }
}
