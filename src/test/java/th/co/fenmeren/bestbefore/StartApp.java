/*
 * Starts the app the way its launcher would and writes two results: a flat text dump of the
 * visible list screen on standard output, and a PNG of the decor view drawn to
 * target/list-screen.png. The dump is produced by print, which walks the view tree depth first.
 */
package th.co.fenmeren.bestbefore;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Test;

import java.io.FileOutputStream;

import th.co.fenmeren.bestbefore.activity.ListItemActivity;

/**
 * The README's start command: the app started by its launcher intent, as its host starts it. It
 * prints what the list screen shows and saves a picture of it as target/list-screen.png.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        ListItemActivity list = startApp().get();
        View screen = list.getWindow().getDecorView();
        System.out.println("Screen: " + list.getClass().getSimpleName());
        print(screen, "  ");
        // The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
        // zero.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // FileOutputStream does not create directories, so target must already exist.
        FileOutputStream out = new FileOutputStream("target/list-screen.png");
        // PNG is lossless, so the quality value of 100 has no effect here.
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture: target/list-screen.png");
    }

    private static void print(View view, String indent) {
        // A hidden view returns before the recursion, so its whole subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        // Only the first matching case prints. A clickable button that has text prints as "name:
        // text", not as "[name]".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + name + ": " + ((TextView) view).getText());
        } else if (view.isClickable() && name.length() > 0) {
            System.out.println(indent + "[" + name + "]");
        } else if (view instanceof AbsListView) {
            System.out.println(indent + name + " (" + ((AbsListView) view).getCount() + " items)");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children get the same indent as their parent, so the output is a flat list in
                // tree order rather than a nested outline.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
