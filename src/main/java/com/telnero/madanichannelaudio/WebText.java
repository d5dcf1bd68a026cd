/*
 * Shows the test layout and keeps its WebView in a field, loading no content into it.
 */
package com.telnero.madanichannelaudio;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class WebText  extends Activity {


    WebView wb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);
        wb = findViewById(R.id.wb);
    }
}
