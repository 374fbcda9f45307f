/*
 * Builds widgets with LayoutBuilder and DatePickerHelper on Robolectric and checks what they
 * produce. It covers command ids and view ids on buttons, menu rows and choices, and text and
 * alignment taken from styles. It also covers edit fields with their titles, input types and
 * length limits, and a date helper whose value follows a class-level temporary calendar until that
 * calendar is cleared.
 */
package widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.view.Gravity;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.truist.authenticator.R;

import items.ChoiceItem;
import items.DateTimeItem;
import items.EditItem;
import items.MenuItem2;
import items.TextItem;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import registry.ConfigSettings;
import registry.FactoryEntry;
import registry.HandlerConfig;
import registry.ParserEntry;
import registry.ProviderEntry;

import strings.StringTable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutBuilderTest {

    private final Application ctx = RuntimeEnvironment.getApplication();

    @Test
    public void buttonsRowsAndChoicesCarryTheirActionIds() {
        // The CommandButton carries command id 17, while its view id is the fixed command_ok
        // resource.
        View ok = LayoutBuilder.createButton(ctx, 17, "OK", 0, null);
        assertEquals(17, ((CommandButton) ok).getCommandId());
        assertEquals(R.id.command_ok, ok.getId());
        assertEquals("OK", ((TextView) ok).getText().toString());

        LinearLayout layout = new LinearLayout(ctx);
        ArrayList<View> tracked = new ArrayList<View>();
        ConfigSettings account = new ConfigSettings("Main account");
        account.setLabel("**** 1234");
        // Index 1 yields the command_action_1 view id. The row text joins the account name and its
        // label with a newline.
        LayoutBuilder.addMenuItem(new MenuItem2(account, 100), layout, 1, ctx.getResources().getDisplayMetrics(), false, true, tracked);
        CommandButton row = (CommandButton) layout.getChildAt(0);
        assertEquals(100, row.getCommandId());
        assertEquals(R.id.command_action_1, row.getId());
        assertEquals("Main account\n**** 1234", row.getText().toString());

        // The choice is added as a LinearLayout holding one CommandButton per option, in order,
        // each with its own command id.
        LayoutBuilder.addChoice(ctx, new ChoiceItem(new ParserEntry("Sign"), 30, new ParserEntry("Show"), 31), layout, true, tracked, null);
        LinearLayout choice = (LinearLayout) layout.getChildAt(1);
        assertEquals(30, ((CommandButton) choice.getChildAt(0)).getCommandId());
        assertEquals(31, ((CommandButton) choice.getChildAt(1)).getCommandId());
        // Two views in all were tracked across the menu row and the choice.
        assertEquals(2, tracked.size());
    }

    @Test
    public void aTextItemTakesItsOwnStyleOverItsEntrysAndIsNamedByItsKey() {
        // A current activity is registered with DPMobileApplication before any text view is built.
        DPMobileApplication.setCurrentActivity(Robolectric.buildActivity(Activity.class).create().get());
        HandlerConfig entryStyle = new HandlerConfig();
        entryStyle.setKeyType(8);
        FactoryEntry entry = new FactoryEntry("123 456");
        entry.setParameters(entryStyle);
        // The item has no style of its own, so the entry's key type 8 applies and aligns the text
        // to the end. The item's key, taken from the string table, gives the label_ResultResponse
        // view id.
        TextView plain = LayoutBuilder.createTextView(new TextItem(StringTable.get(4953), entry));
        assertEquals("123 456", plain.getText().toString());
        assertEquals(R.id.label_ResultResponse, plain.getId());
        assertEquals(Gravity.END, plain.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        HandlerConfig own = new HandlerConfig();
        own.setKeyType(4);
        // The item's own style, key type 4, wins over the entry's 8 and centres the text
        // horizontally. A null key is accepted here.
        TextView styled = LayoutBuilder.createTextView(new TextItem(null, entry, own));
        assertEquals(Gravity.CENTER_HORIZONTAL, styled.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void anEditItemBecomesItsTitleAndField() {
        LinearLayout layout = new LinearLayout(ctx);
        ArrayList<View> tracked = new ArrayList<View>();
        // Type 2 gives a numeric password field, added after its title view. The initial text
        // 12345 keeps only its first 4 characters, matching the 4 passed in, and the field is
        // added to tracked.
        EditText pin = LayoutBuilder.createEditField(ctx, new EditItem(2, new ProviderEntry("n", "PIN"), 4, true, true, false, "12345"), layout, true, tracked, null);
        assertEquals(2, layout.getChildCount());
        assertEquals("PIN", ((TextView) layout.getChildAt(0)).getText().toString());
        assertEquals(R.id.title_field_password, layout.getChildAt(0).getId());
        assertEquals(R.id.field_password, pin.getId());
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, pin.getInputType());
        assertEquals("1234", pin.getText().toString());
        assertEquals(pin, tracked.get(0));

        // Type 13 gives plain text input. This field is not tracked, so tracked still holds one
        // view.
        EditText name = LayoutBuilder.createEditField(ctx, new EditItem(13, new ProviderEntry("t", "Name"), 40, false, false), layout, false, tracked, null);
        assertEquals(InputType.TYPE_CLASS_TEXT, name.getInputType());
        assertEquals(1, tracked.size());
    }

    @Test
    public void aStyleSetsBoldItalicAndAlignment() {
        TextView view = new TextView(ctx);
        HandlerConfig style = new HandlerConfig();
        // setKey(true) shows as bold and setOptions(true) as italic. Key type 4 centres the text
        // and 8 aligns it to the end, the same mapping the text items use.
        style.setKey(true);
        style.setKeyType(4);
        LayoutBuilder.applyStyle(ctx, view, style, null);
        assertEquals(Typeface.BOLD, view.getTypeface().getStyle());
        assertEquals(Gravity.CENTER_HORIZONTAL, view.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        style.setKey(false);
        style.setOptions(true);
        style.setKeyType(8);
        // Applying the second style replaces the bold with italic rather than combining the two.
        LayoutBuilder.applyStyle(ctx, view, style, null);
        assertEquals(Typeface.ITALIC, view.getTypeface().getStyle());
        // END is a relative gravity, so it is read through the relative mask. The plain horizontal
        // mask, used above for centring, would drop its relative bit.
        assertEquals(Gravity.END, view.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void thePickedDateIsReadUntilCleared() {
        LinearLayout layout = new LinearLayout(ctx);
        long start = 1_700_000_000_000L;
        // The helper adds three children to the layout and starts at the item's time.
        DatePickerHelper helper = DatePickerHelper.create(new DateTimeItem(new FactoryEntry("Date"), start), null, layout);
        assertEquals(3, layout.getChildCount());
        assertEquals(start, helper.getTimeLong());
        Calendar picked = Calendar.getInstance();
        picked.setTimeInMillis(start + 3_600_000L);
        // The temporary calendar is set through the class, not the helper, and while it is set it
        // overrides the start time. 1,700,000,000,000 + 3,600,000 ms is exactly one hour later.
        DatePickerHelper.setTmpCalendar(picked);
        assertEquals(start + 3_600_000L, helper.getTimeLong());
        // Clearing removes the calendar, and the helper falls back to the item's start time.
        DatePickerHelper.clear();
        assertNull(DatePickerHelper.getTmpCalendar());
        assertEquals(start, helper.getTimeLong());
    }
}
