/*
 * Exercises the template jigsaw tool reached through tag "2-4". open writes a red and a blue
 * picture and picks them by picker index. It then waits for the layout list and lays out the
 * window; save uses the result menu and decodes the saved JPEG. The tests check one picture per
 * area in pick order, replacing a tapped piece, rotating with no piece selected, the signed-out
 * gate on the fifth layout, and a 3:4 ratio changing the saved aspect.
 */
package com.lcw.daodaopic.activity;

import static com.lcw.daodaopic.AppFlow.image;
import static com.lcw.daodaopic.AppFlow.launch;
import static com.lcw.daodaopic.AppFlow.near;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.lcw.daodaopic.AppFlow;
import com.lcw.daodaopic.R;
import com.lcw.daodaopic.view.puzzle.PuzzleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import helper.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class ImageTemplateJigsawActivityTest {

    /** The tool with a red and a blue picture (red first in the picker), laid out once the puzzle is filled. */
    static ImageTemplateJigsawActivity open(String tag, int... picks) {
        // The future modification time makes red.jpg the newest file, so picker index 0 is red and
        // index 1 is blue.
        image("red.jpg", 300, 300, Color.RED).setLastModified(System.currentTimeMillis() + 100_000);
        image("blue.jpg", 300, 300, Color.BLUE);
        ImageTemplateJigsawActivity screen = launch(AppFlow.pick(launch(AppFlow.openTool(AppFlow.main(), tag)), picks));
        androidx.recyclerview.widget.RecyclerView layouts = screen.findViewById(R.id.rv_features);
        // The layout list fills asynchronously; until it has items the puzzle has no areas to lay
        // out.
        AppFlow.waitFor(() -> layouts.getAdapter().getItemCount() > 0);
        // Laying out the whole window gives the puzzle view a real size, which the pixel checks
        // depend on.
        AppFlow.layout(screen.getWindow().getDecorView());
        return screen;
    }

    /** Saves through the save menu and returns the saved picture. */
    static Bitmap save(ImageTemplateJigsawActivity screen) {
        screen.findViewById(R.id.text_view_res).performClick();
        // Taps the save entry of the result menu; its text comes from a resource and is not
        // spelled out here.
        AppFlow.tap(screen.getString(R.string.string_7f110123));
        return BitmapFactory.decodeFile(AppFlow.saved(StoragePaths.getImageDir(), ".jpg").getPath());
    }

    @Test
    public void templateJigsawSavesThePuzzleWithOnePicturePerArea() {
        // Picks 0 and 1 put red in the first area and blue in the second.
        ImageTemplateJigsawActivity screen = open("2-4", 0, 1);
        View puzzle = screen.findViewById(R.id.puzzle_view);
        Bitmap out = save(screen);
        // Twice the puzzle's size; the first layout of two is two columns, in pick order.
        assertEquals(2 * puzzle.getWidth(), out.getWidth());
        assertEquals(2 * puzzle.getHeight(), out.getHeight());
        // x at a quarter and at three quarters of the width sits inside the left and right
        // columns; y at three quarters stays inside both.
        assertEquals(Color.RED, near(out.getPixel(out.getWidth() / 4, out.getHeight() * 3 / 4)));
        assertEquals(Color.BLUE, near(out.getPixel(out.getWidth() * 3 / 4, out.getHeight() * 3 / 4)));
    }

    @Test
    public void aTappedPieceIsReplacedByAPickedPicture() {
        ImageTemplateJigsawActivity screen = open("2-4", 0, 1);
        PuzzleView puzzle = screen.findViewById(R.id.puzzle_view);
        // A touch at a quarter of the width and half the height lands on the left piece, the red
        // one, and selects it.
        AppFlow.drag(puzzle, puzzle.getWidth() / 4f, puzzle.getHeight() / 2f);
        screen.findViewById(R.id.btnImageReplace).performClick();
        // Modified later than red.jpg, so the green picture becomes picker index 0 for the
        // replacement.
        image("green.jpg", 300, 300, Color.GREEN).setLastModified(System.currentTimeMillis() + 200_000);
        AppFlow.pick(launch(AppFlow.next(screen)), 0);
        // (149,149) is the middle of the 300x300 picture; the wait ends once the selected piece's
        // bitmap is green there.
        AppFlow.waitFor(() -> near(((BitmapDrawable) puzzle.getHandlingPiece().getDrawable()).getBitmap()
                .getPixel(149, 149)) == Color.GREEN);
        Bitmap out = save(screen);
        // Only the left area changes, to green; the right one keeps blue.
        assertEquals(Color.GREEN, near(out.getPixel(out.getWidth() / 4, out.getHeight() * 3 / 4)));
        assertEquals(Color.BLUE, near(out.getPixel(out.getWidth() * 3 / 4, out.getHeight() * 3 / 4)));
    }

    @Test
    public void withNoPieceTappedRotateOnlyWarns() {
        ImageTemplateJigsawActivity screen = open("2-4", 0, 1);
        screen.findViewById(R.id.btnImageRotate).performClick();
        // With nothing selected, rotate changes nothing and only shows a toast.
        assertEquals(screen.getString(R.string.string_7f1103c0), AppFlow.toast());
    }

    @Test
    public void theFifthLayoutSendsASignedOutPersonToSignIn() {
        // An older modification time puts green.jpg after red and blue, so picks 0, 1, 2 are red,
        // blue, green.
        image("green.jpg", 300, 300, Color.GREEN).setLastModified(System.currentTimeMillis() - 100_000);
        ImageTemplateJigsawActivity screen = open("2-4", 0, 1, 2);
        androidx.recyclerview.widget.RecyclerView layouts = screen.findViewById(R.id.rv_features);
        // Scrolling first makes the fifth layout's view holder exist before it is looked up and
        // clicked.
        layouts.scrollToPosition(4);
        AppFlow.layout(layouts);
        layouts.findViewHolderForAdapterPosition(4).itemView.performClick();
        // No sign-in in this test, so the fifth layout should start the login screen.
        assertEquals(LoginActivity.class.getName(), AppFlow.next(screen).getComponent().getClassName());
    }

    @Test
    public void aChosenRatioGivesTheSavedPictureItsAspect() {
        ImageTemplateJigsawActivity screen = open("2-4", 0, 1);
        screen.findViewById(R.id.btnImageLayout).performClick();
        screen.findViewById(R.id.text_view_3_4).performClick();
        AppFlow.layout(screen.getWindow().getDecorView());
        Bitmap out = save(screen);
        // From the square it opens at to 3 wide by 4 high; the two pictures still side by side.
        assertEquals(out.getWidth() * 4 / 3f, out.getHeight(), 3);
        assertEquals(Color.RED, near(out.getPixel(out.getWidth() / 4, out.getHeight() * 3 / 4)));
        assertEquals(Color.BLUE, near(out.getPixel(out.getWidth() * 3 / 4, out.getHeight() * 3 / 4)));
    }
}
