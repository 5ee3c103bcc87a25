/*
 * Abstract text-to-byte decoder that reverses BlockEncoder's layout: it reads lines of
 * decodeLineSize units and hands each line to decodeAtom atom by atom, writing the decoded bytes
 * to the output. Input is wrapped in a PushbackInputStream so hooks can unread a byte they peeked
 * at. Its default pushback buffer holds one byte. The line loop has no normal exit. Decoding ends
 * only when a hook throws CEStreamExhausted, which then triggers decodeSuffix. A subclass must
 * therefore throw it at end of input, or decodeStream will not return normally.
 */
package com.common.encoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.nio.ByteBuffer;

public abstract class StreamDecoder {
    
    /**
     * Number of input units one decodeAtom call consumes when an atom is full.
     */
    protected abstract int getBytesPerAtom();
    protected abstract int getBytesPerLine();
    
    protected void decodePrefix(PushbackInputStream pushbackinputstream,
                                OutputStream outputstream) throws IOException {
    }

    protected void decodeSuffix(PushbackInputStream pushbackinputstream,
                                OutputStream outputstream) throws IOException {
    }

    /**
     * Defaults to a fixed line length; a subclass can instead read a per-line header and return
     * the length it gives.
     */
    protected int decodeLineSize(PushbackInputStream pushbackinputstream,
                                 OutputStream outputstream) throws IOException {
        return getBytesPerLine();
    }

    protected void decodeLineSuffix(PushbackInputStream pushbackinputstream,
                                    OutputStream outputstream) throws IOException {
    }

    /**
     * The base version throws at once, so a subclass that does not override it ends decoding at
     * the first atom with no output.
     */
    protected void decodeAtom(PushbackInputStream pushbackinputstream,
                              OutputStream outputstream,
                              int len) throws IOException {
        throw new CEStreamExhausted();
    }

    /**
     * Reads up to length bytes into buffer starting at offset. It returns -1 if the stream ends
     * before any byte is read, otherwise the count read.
     */
    protected int readBytes(InputStream inputstream,
                            byte buffer[],
                            int offset,
                            int length) throws IOException {
        int result;
        int count;
        result = -1;
        count = 0;
        // Reading byte by byte means a partial count happens only when the stream ends.
        do
            if (count < length) {
                int l = inputstream.read();
                if (l != -1) {
                    buffer[count + offset] = (byte) l;
                    count++;
                } else
                    if (count == 0)
                        return result;
                    else
                        return count;
            } else {
                result = length;
                return result;
            }
        while (true);
    }

    public void decodeStream(InputStream inputstream, OutputStream outputstream)
        throws IOException {
        PushbackInputStream pushbackinputstream;
        pushbackinputstream = new PushbackInputStream(inputstream);
        decodePrefix(pushbackinputstream, outputstream);
        try {
            int bytecnt=0;
            // Leaves only by CEStreamExhausted or another IOException; the latter propagates
            // without decodeSuffix running.
            while(true) {
                int lineSize;
                int linePos;
                lineSize = decodeLineSize(pushbackinputstream, outputstream);
                // Full atoms are decoded while one more still fits with room to spare. With a line
                // of 72 and atoms of 4, this decodes 17 atoms and leaves linePos at 68.
                for(linePos = 0;getBytesPerAtom() + linePos < lineSize;) {

                    decodeAtom(pushbackinputstream, outputstream, getBytesPerAtom());
                    linePos += getBytesPerAtom();
                    bytecnt += getBytesPerAtom();
                }

                // With a line of 70 and atoms of 4, the loop stops at linePos 68, so this branch
                // decodes a 2-unit partial atom; a line of 0 passes length 0.
                if(getBytesPerAtom() + linePos == lineSize) {

                    decodeAtom(pushbackinputstream, outputstream, getBytesPerAtom());
                    bytecnt += getBytesPerAtom();
                } else {
                    decodeAtom(pushbackinputstream, outputstream, lineSize - linePos);
                    bytecnt += lineSize - linePos;
                }
                decodeLineSuffix(pushbackinputstream, outputstream);
            }
        } catch (CEStreamExhausted streamexhausted) {
            decodeSuffix(pushbackinputstream, outputstream);
            return;
        }
    }

    public byte[] decodeString(String inputString) throws IOException {
        byte inputBytes[] = new byte[inputString.length()];
        // This String.getBytes overload keeps only the low 8 bits of each char, so only chars up
        // to U+00FF pass through unchanged.
        inputString.getBytes(0, inputString.length(), inputBytes, 0);
        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(inputBytes);
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        decodeStream(bytearrayinputstream, bytearrayoutputstream);
        return bytearrayoutputstream.toByteArray();
    }

    public byte[] decodeToBytes(InputStream inputstream) throws IOException {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        decodeStream(inputstream, bytearrayoutputstream);
        return bytearrayoutputstream.toByteArray();
    }

    public ByteBuffer decodeStringToBuffer(String s) throws IOException {
        // ByteBuffer.wrap shares the decoded array, with position 0 and limit at its length.
        return ByteBuffer.wrap(decodeString(s));
    }

    public ByteBuffer decodeStreamToBuffer(InputStream inputstream) throws IOException {
        return ByteBuffer.wrap(decodeToBytes(inputstream));
    }
}
