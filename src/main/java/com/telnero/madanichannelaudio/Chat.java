package com.telnero.madanichannelaudio;

import android.os.Bundle;

/**
 * The support and donation pages: WebText's screen with the page of the "url" extra loaded.
 */
public class Chat extends WebText {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wb.loadUrl(getIntent().getStringExtra("url"));
    }
}
