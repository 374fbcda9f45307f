package backend;

import crypto.CodecResult;

/**
 * Stand-in for the vendor SDK's native key-assembly routines. A pair is a blob unmasked with a
 * key (XOR, the key repeated over the blob); two blocks are combined byte by byte (XOR) into one
 * record. The white-box table routine is not reproduced: it answers "unsupported" (-4201).
 */
public final class backend_crypto {

    public static CodecResult processPair(byte[] key, byte[] blob) {
        if (key == null || key.length == 0) {
            return new CodecResult(-4203);
        }
        if (blob == null) {
            return new CodecResult(-4205);
        }
        byte[] out = new byte[blob.length];
        for (int i = 0; i < blob.length; i++) {
            out[i] = (byte) (blob[i] ^ key[i % key.length]);
        }
        return new CodecResult(0, out);
    }

    public static CodecResult processBlocks(byte[] first, byte[] second) {
        if (first == null || second == null) {
            return new CodecResult(-4205);
        }
        if (first.length != second.length) {
            return new CodecResult(-4206);
        }
        byte[] out = new byte[first.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (first[i] ^ second[i]);
        }
        return new CodecResult(0, out);
    }

    public static CodecResult processTables(tables.KeyTable workingKey, byte[][][][] a, byte[][][][] b,
            byte[][][][][] c, byte[][][][][] d, byte[][][][][][] e, byte[][][][][] f,
            byte[][][][][][] g, byte[][][][] h, byte[][][][][] i, tables.KeyTable workingKey2,
            byte[][][][] j, byte[] seed) {
        return new CodecResult(-4201);
    }
}
