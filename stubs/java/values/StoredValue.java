package values;

import java.io.Serializable;

/**
 * Stand-in for the vendor SDK's stored secure-storage value: the encrypted (or, inside an
 * encrypted store file, plain) bytes of one entry, whether it holds a string, and its IV.
 */
public class StoredValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean string;
    private final byte[] data;
    private final byte[] iv;

    public StoredValue(boolean string, byte[] data, byte[] iv) {
        this.string = string;
        this.data = data;
        this.iv = iv;
    }

    public boolean isString() {
        return string;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getIv() {
        return iv;
    }
}
