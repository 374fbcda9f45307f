/*
 * Checks that createLayout, given a colour, puts a ScrollView first in the body and returns the
 * content layout inside it. The content layout has that colour as its background, and its left and
 * top padding are equal.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import registry.RgbColor;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutFactoryTest {

    @Test
    public void aColouredPageScrollsItsContentOverTheColour() throws Exception {
        // create() alone is enough for this test, and the activity is registered as current before
        // any layout is built.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        DPMobileApplication.setCurrentActivity(activity);
        LinearLayout body = new LinearLayout(activity);

        LinearLayout content = LayoutFactory.createLayout(body, null, new RgbColor(10, 20, 30), null, false, false);
        // The scroll view is expected at index 0 of the body, with the returned layout as its own
        // first child.
        ScrollView scroll = (ScrollView) body.getChildAt(0);
        assertSame(content, scroll.getChildAt(0));
        assertEquals(Color.rgb(10, 20, 30), ((ColorDrawable) content.getBackground()).getColor());
        // Only the equality of left and top padding is checked, not their value.
        assertEquals(content.getPaddingLeft(), content.getPaddingTop());

    }
}
