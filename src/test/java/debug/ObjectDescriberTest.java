package debug;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ObjectDescriberTest {

    @Test
    public void describesClassNameAndIdentity() {
        Object named = new StringBuilder();
        StringBuilder out = new StringBuilder();
        ObjectDescriber.appendDescription(named, out);
        assertEquals("StringBuilder{" + Integer.toHexString(System.identityHashCode(named)), out.toString());

        Object anonymous = new Object() { };
        out.setLength(0);
        ObjectDescriber.appendDescription(anonymous, out);
        // An anonymous class has no simple name: the part of its binary name after the last dot.
        assertEquals("ObjectDescriberTest$1{" + Integer.toHexString(System.identityHashCode(anonymous)), out.toString());
    }
}
