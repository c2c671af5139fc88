/*
 * Stand-in for the QR scanner that answers the implicit intent "gjc.SCAN" (a device): the field
 * stands for what the lens reads, and the button finishes RESULT_OK with it in the extra "result".
 */
package scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class ScanActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanner);
        findViewById(R.id.scan_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String read = ((EditText) findViewById(R.id.scan_text)).getText().toString();
                setResult(RESULT_OK, new Intent().putExtra("result", read));
                finish();
            }
        });
    }
}
