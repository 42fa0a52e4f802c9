/*
 * Opens the edit-type menu directly and checks that each of its four buttons starts the media
 * picker with its own "TYPE" extra.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.lcw.daodaopic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageEditTypeActivityTest {

    @Test
    public void eachToolOpensThePickerForIt() {
        ImageEditTypeActivity menu = launch(new Intent(RuntimeEnvironment.getApplication(), ImageEditTypeActivity.class));
        int[] buttons = {R.id.btn_item_1, R.id.btn_item_2, R.id.btn_item_3, R.id.btn_item_4};
        String[] types = {"TYPE_IMAGE_MARK", "TYPE_IMAGE_WATER_MARK", "TYPE_IMAGE_MOSAIC", "TYPE_IMAGE_FILL"};
        // buttons[i] must start the picker with types[i]. next returns the intent each click
        // started.
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            Intent picker = next(menu);
            assertEquals(MediaPickerActivity.class.getName(), picker.getComponent().getClassName());
            assertEquals(types[i], picker.getStringExtra("TYPE"));
        }
    }
}
