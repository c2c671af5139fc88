/*
 * Stand-in for the cloud ID-card OCR SDK (com.baidu.ocr.sdk). The real service reads the card in the cloud; here the "photo" is a UTF-8 text file whose
 * first line is the name and second line the ID number, and the answer comes at once on the
 * calling thread. No network is used.
 */
package com.baidu.ocr.sdk;

import android.content.Context;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.Word;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

public class OCR {
    private static final OCR instance = new OCR();

    public static OCR getInstance() {
        return instance;
    }

    /**
     * Answers with a token made here: nothing is asked of the service.
     */
    public void initAccessTokenWithAkSk(OnResultListener<AccessToken> listener, Context context, String ak, String sk) {
        listener.onResult(new AccessToken(UUID.randomUUID().toString()));
    }

    public void recognizeIDCard(IDCardParams params, OnResultListener<IDCardResult> listener) {
        List<String> lines;
        try {
            lines = Files.readAllLines(params.getImageFile().toPath(), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            listener.onError(new OCRError("image unreadable: " + e));
            return;
        }
        if (lines.size() < 2 || lines.get(0).trim().isEmpty() || lines.get(1).trim().isEmpty()) {
            listener.onError(new OCRError("no ID card found in the image"));
            return;
        }
        listener.onResult(new IDCardResult(new Word(lines.get(0).trim()), new Word(lines.get(1).trim())));
    }
}
