/*
 * Opens the EXIF editor for tool "5-8". For one JPEG, it checks that existing tags and the pixel
 * width fill the fields, and that saving removes a cleared tag and writes a new one. For a JPEG
 * plus a PNG, it checks that the PNG is dropped with a toast and the size fields are locked.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.openTool;
import static com.lcw.daodaopic.AppFlow.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.media.ExifInterface;
import android.widget.EditText;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageExifEditActivityTest {

    @Test
    public void clearExifShowsAndRewritesTheFields() throws Exception {
        File photo = AppFlow.photo("a.jpg", 200, 100, Color.WHITE);
        // A Make tag is written into the photo before the screen opens, so there is a value for
        // the field to show.
        ExifInterface before = new ExifInterface(photo.getPath());
        before.setAttribute(ExifInterface.TAG_MAKE, "Acme");
        before.saveAttributes();
        ImageExifEditActivity screen = launch(pick(launch(openTool(AppFlow.main(), "5-8")), 0));
        EditText make = screen.findViewById(R.id.et_make);
        assertEquals("Acme", make.getText().toString());
        assertEquals("200", ((EditText) screen.findViewById(R.id.et_image_width)).getText().toString());
        // Clearing the field has to remove the tag entirely; the check below expects null, not an
        // empty string.
        make.setText("");
        ((EditText) screen.findViewById(R.id.et_artist)).setText("Ann");
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_confirm));
        // Saving runs asynchronously. The test waits for the exact success toast before reading
        // the file again.
        AppFlow.waitFor(() -> "图片EXIF信息修改保存成功！".equals(ShadowToast.getTextOfLatestToast()));
        ExifInterface after = new ExifInterface(photo.getPath());
        assertNull(after.getAttribute(ExifInterface.TAG_MAKE));
        assertEquals("Ann", after.getAttribute(ExifInterface.TAG_ARTIST));
    }

    @Test
    public void severalImagesLockTheSizeFieldsAndDropPngs() {
        AppFlow.photo("a.jpg", 200, 100, Color.WHITE);
        AppFlow.image("b.png", 200, 100, Color.WHITE);
        // Indexes 0 and 1 select both pictures. The PNG is excluded with the toast checked next.
        ImageExifEditActivity screen = launch(pick(launch(openTool(AppFlow.main(), "5-8")), 0, 1));
        assertEquals("已自动排除非JPG/WEBP格式图片", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.findViewById(R.id.et_image_width).isEnabled());
        // With several images the width field is disabled but still shows 200.
        assertEquals("200", ((EditText) screen.findViewById(R.id.et_image_width)).getText().toString());
    }
}
