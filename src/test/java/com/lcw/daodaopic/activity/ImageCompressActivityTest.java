package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.image;
import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.openTool;
import static com.lcw.daodaopic.AppFlow.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import top.tordedor.foundation.utils.GsonUtil;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageCompressActivityTest {

    private Intent result;

    private Intent runCompress(ImageCompressActivity screen) {
        screen.findViewById(R.id.btn_start_task).performClick();
        AppFlow.waitFor(() -> (result = AppFlow.next(screen)) != null);
        return result;
    }

    @Test
    public void compressByQualityWritesASmallerImageOfTheSameSize() {
        File source = image("a.jpg", 800, 600, Color.rgb(200, 120, 40));
        ImageCompressActivity screen = launch(pick(launch(openTool(AppFlow.main(), "5-1")), 0));
        Intent done = runCompress(screen);
        assertEquals(ImageBatchActionResultActivity.class.getName(), done.getComponent().getClassName());
        List<String> out = GsonUtil.gsonToList(done.getStringExtra("COMPRESS_IMAGE_LIST"), String.class);
        Bitmap bitmap = BitmapFactory.decodeFile(out.get(0));
        assertEquals(800, bitmap.getWidth());
        assertEquals(600, bitmap.getHeight());
        assertTrue(new File(out.get(0)).length() < source.length());
        ImageBatchActionResultActivity result = launch(done);
        RecyclerView list = result.findViewById(R.id.result_recycler_view);
        AppFlow.layout(list);
        assertEquals(1, list.getAdapter().getItemCount());
        TextView caption = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_bottom);
        assertTrue(caption.getText().toString().endsWith("800 x 600"));
    }
}
