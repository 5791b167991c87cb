package com.telbetor.replaceaudio;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Starts the app on the video named by -Dvideo (see README): the phone's part only, then
 * prints what the editor shows. Its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        View screen = Phone.openEditor(new File(System.getProperty("video"))).getWindow().getDecorView();
        Phone.idle(300);
        print(screen);
    }

    private static void print(View view) {
        if (!view.isShown()) return;
        boolean named = view.getId() != View.NO_ID && view.getId() != android.R.id.content;
        if (named || view instanceof TextView) {
            String line = named ? view.getResources().getResourceEntryName(view.getId()) : "text";
            if (view instanceof TextView) line += ": \"" + ((TextView) view).getText() + "\"";
            if (view instanceof CompoundButton) line += ((CompoundButton) view).isChecked() ? " [x]" : " [ ]";
            System.out.println(line);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
