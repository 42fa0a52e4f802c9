/*
 * Checks that RecordActivity lists a picture saved in the image folder. An image is made and moved
 * into the StoragePaths image dir, then the record screen is started from main. The first
 * RecyclerView in its view tree is found and polled until it holds exactly that file.
 */
package com.lcw.daodaopic.activity;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.entity.MediaFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import helper.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    @Test
    public void listsAPictureSavedInTheImageFolder() {
        NewMainActivity main = AppFlow.main();
        File made = AppFlow.image("made.png", 120, 80, Color.GREEN);
        File saved = new File(StoragePaths.getImageDir(), "saved.png");
        saved.getParentFile().mkdirs();
        made.renameTo(saved);

        RecordActivity.startRecord(main);
        RecordActivity records = AppFlow.launch(AppFlow.next(main));
        RecyclerView list = firstList(records.getWindow().getDecorView());
        // The list fills in the background, so the test polls until it has one row.
        AppFlow.waitFor(() -> list.getAdapter().getItemCount() == 1);
        MediaFile shown = (MediaFile) ((com.chad.library.adapter.base.BaseQuickAdapter) list.getAdapter()).getItem(0);
        assertEquals(saved.getAbsolutePath(), shown.getPath());
    }

    /**
     * Depth-first search in child order that returns the first RecyclerView, or null when the tree
     * holds none.
     */
    private static RecyclerView firstList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = firstList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
