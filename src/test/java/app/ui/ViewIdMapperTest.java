/*
 * Checks how ViewIdMapper sets view ids: command codes map to resource ids, and label and dynamic
 * keys are looked up in separate tables.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import com.truist.authenticator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import strings.StringTable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewIdMapperTest {

    private View command(int code) {
        View view = new View(RuntimeEnvironment.getApplication());
        // 42 is a marker id, so a view whose code has no mapping is expected to keep it.
        view.setId(42);
        ViewIdMapper.setCommandId(view, code);
        return view;
    }

    @Test
    public void eachActionCodeGetsItsOwnId() {
        // Codes 119, 120 and 129 give action ids 20, 21 and 30, so each id's number is the code
        // minus 99. Code 130 falls outside this range and leaves 42 in place.
        assertEquals(R.id.command_action_20, command(119).getId());
        assertEquals(R.id.command_action_21, command(120).getId());
        assertEquals(R.id.command_action_30, command(129).getId());
        assertEquals(42, command(130).getId());
    }

    @Test
    public void labelAndDynamicKeysAreLookedUpInTheirOwnTables() {
        View view = new View(RuntimeEnvironment.getApplication());
        ViewIdMapper.setLabelId(view, StringTable.get(4951));
        assertEquals(R.id.label_GetActivationDataWaitMessage, view.getId());
        // The same key passed to the dynamic lookup still gives the label id, while a different
        // key gives a dynamic id.
        ViewIdMapper.setDynamicId(view, StringTable.get(4951));
        assertEquals(R.id.label_GetActivationDataWaitMessage, view.getId());
        ViewIdMapper.setDynamicId(view, StringTable.get(4993));
        assertEquals(R.id.dynamic_ResultResponse, view.getId());
    }
}
