/*
 * Stand-in for the OCR SDK's camera screen (a device). What is in front of the lens is the file
 * named by the system property camera.scene: 拍照 copies it to the outputFilePath extra (an empty
 * picture when nothing is there) and finishes RESULT_OK with the contentType extra echoed. When
 * the caller passed the camara_code extra, 历史责任人 finishes with result 10086. Back cancels.
 */
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class CameraActivity extends Activity {
    public static final String KEY_OUTPUT_FILE_PATH = "outputFilePath";
    public static final String KEY_CONTENT_TYPE = "contentType";
    public static final String CONTENT_TYPE_ID_CARD_FRONT = "IDCardFront";
    public static final int RESULT_HISTORY = 10086;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ocr_camera);
        ((TextView) findViewById(R.id.scene)).setText("请将身份证正面放入取景框");
        findViewById(R.id.take_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        View history = findViewById(R.id.history);
        if (getIntent().hasExtra("camara_code")) {
            history.setVisibility(View.VISIBLE);
        }
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_HISTORY);
                finish();
            }
        });
    }

    private void takePicture() {
        File output = new File(getIntent().getStringExtra(KEY_OUTPUT_FILE_PATH));
        String scene = System.getProperty("camera.scene");
        try {
            if (scene != null && new File(scene).isFile()) {
                Files.copy(new File(scene).toPath(), output.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                new FileOutputStream(output).close();
            }
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(KEY_CONTENT_TYPE, getIntent().getStringExtra(KEY_CONTENT_TYPE)));
        finish();
    }
}
