/*
 * Stand-in for JcAudio of the JcPlayer library, which no registry here serves (see README.md):
 * one playlist item, a title and the URL it plays.
 */
package com.example.jean.jcplayer;

public class JcAudio {

    final String title;
    final String url;

    private JcAudio(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public static JcAudio createFromURL(String title, String url) {
        return new JcAudio(title, url);
    }
}
