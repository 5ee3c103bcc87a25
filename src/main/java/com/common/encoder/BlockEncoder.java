/*
 * Abstract byte-to-text encoder that reads input in blocks of getBytesPerLine bytes and passes
 * each block to encodeAtom in chunks of getBytesPerAtom bytes. Subclasses supply the two sizes and
 * the atom encoding, and may override the line prefix, line suffix and trailer hooks. initStream
 * runs first in every encode run, because the default line suffix prints through the printStream
 * it sets. The plain family ends a line only after a full block. The Fully family writes a line
 * suffix after every block, including a short last one. Byte array, ByteBuffer and String entry
 * points all feed these two stream methods.
 */
package com.common.encoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;

public abstract class BlockEncoder {

    /**
     * Set by initStream at the start of each encode run; it is instance state, so encode runs on
     * one instance share it.
     */
    protected PrintStream printStream;

    /**
     * encodeAtom receives this many bytes, except possibly fewer in the final atom of the last
     * block.
     */
    protected abstract int getBytesPerAtom();
    /**
     * Also the size of the block buffer, so each output line covers at most this many input bytes.
     */
    protected abstract int getBytesPerLine();
    /**
     * Rebinds printStream to the new output at the start of each run.
     */
    protected void initStream(OutputStream outputstream)
        throws IOException {
        printStream = new PrintStream(outputstream);
    }

    protected void encodeSuffix(OutputStream outputstream)
        throws IOException {
    }

    /**
     * linelen is the number of input bytes in the block about to be encoded.
     */
    protected void encodeLinePrefix(OutputStream outputstream, int linelen)
        throws IOException {
    }

    protected abstract void encodeAtom(OutputStream outputstream, byte data[],
        int off, int len) throws IOException;

    protected void encodeLineSuffix(OutputStream outputstream)
        throws IOException {
        printStream.println();
    }

    /**
     * Reads one byte at a time until the buffer is full or the stream ends, so a count below
     * buffer.length only happens at end of input; an empty stream gives 0.
     */
    protected int readBlock(InputStream inputstream, byte buffer[])
        throws IOException {
        int byteCnt;
        for (byteCnt = 0; byteCnt < buffer.length; byteCnt++) {
            int i = inputstream.read();
            if (i == -1)
                break;
            buffer[byteCnt] = (byte)i;
        }
        return byteCnt;
    }

    public void encodeStream(InputStream inputstream, OutputStream outputstream)
        throws IOException {
        byte buffer[] = new byte[getBytesPerLine()];
        initStream(outputstream);
        int byteCnt;
        // A zero count means the input is used up; this also ends the loop after a final block
        // that was exactly full.
        while ((byteCnt = readBlock(inputstream, buffer)) != 0) {
            encodeLinePrefix(outputstream, byteCnt);
            int linePos = 0;
            // With atoms of 3 and a 10-byte block, atoms start at 0, 3 and 6 with 3 bytes each,
            // then one at 9 with 1 byte.
            for (; linePos < byteCnt; linePos = linePos + getBytesPerAtom())
                if (linePos + getBytesPerAtom() <= byteCnt)
                    encodeAtom(outputstream, buffer, linePos, getBytesPerAtom());
                else
                    encodeAtom(outputstream, buffer, linePos, byteCnt - linePos);
            // A short block means the input has ended, so the loop stops without a line suffix; a
            // full last block still gets its suffix before the next read returns 0.
            if (byteCnt < getBytesPerLine())
                break;
            encodeLineSuffix(outputstream);
        }

        // encodeSuffix is called once after all lines, as a trailer.
        encodeSuffix(outputstream);
    }

    public void encodeBytes(byte data[], OutputStream outputstream)
        throws IOException {
        encodeStream(new ByteArrayInputStream(data), outputstream);
    }

    public String encodeToString(byte data[]) {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(
            data);
        try {
            encodeStream(bytearrayinputstream, bytearrayoutputstream);
            // The 8859_1 charset maps each byte to one char, so every encoded byte becomes exactly
            // one character.
            return bytearrayoutputstream.toString("8859_1");
        } catch (Exception e) {
            // Any exception, including one thrown by a subclass hook, is rethrown as an unchecked
            // Error without its cause.
            throw new Error("CharacterEncoder.encode internal error");
        }
    }

    // Reuses the backing array when it exactly covers the remaining bytes, otherwise copies them out
    private byte[] toBytes(ByteBuffer bytebuffer) {
        byte result[] = null;
        if (bytebuffer.hasArray()) {
            byte array[] = bytebuffer.array();
            if (array.length == bytebuffer.capacity() &&
                array.length == bytebuffer.remaining()) {
                result = array;
                // Moving position to limit marks the buffer as consumed, matching the copy branch,
                // where get advances the position.
                bytebuffer.position(bytebuffer.limit());
            }
        }
        if (result == null) {
            result = new byte[bytebuffer.remaining()];
            bytebuffer.get(result);
        }
        return result;
    }

    public void encodeBuffer(ByteBuffer bytebuffer, OutputStream outputstream)
        throws IOException {
        byte data[] = toBytes(bytebuffer);
        encodeBytes(data, outputstream);
    }

    public String encodeBufferToString(ByteBuffer bytebuffer) {
        byte data[] = toBytes(bytebuffer);
        return encodeToString(data);
    }

    /**
     * Same block and atom loop as encodeStream, but the line suffix is written after every block,
     * so output always ends with one.
     */
    public void encodeStreamFully(InputStream inputstream, OutputStream outputstream)
        throws IOException {
        byte buf[] = new byte[getBytesPerLine()];
        initStream(outputstream);
        do {
            int byteCnt;
            if ((byteCnt = readBlock(inputstream, buf)) == 0)
                break;
            encodeLinePrefix(outputstream, byteCnt);
            int i = 0;
            for (; i < byteCnt; i = i + getBytesPerAtom())
                if (i + getBytesPerAtom() <= byteCnt)
                    encodeAtom(outputstream, buf, i, getBytesPerAtom());
                else
                    encodeAtom(outputstream, buf, i, byteCnt - i);

            encodeLineSuffix(outputstream);
            // The check follows the suffix here, which is why a short final line also ends with a
            // suffix.
            if (byteCnt < getBytesPerLine())
                break;
        } while (true);

        encodeSuffix(outputstream);
    }

    public void encodeBytesFully(byte data[], OutputStream outputstream)
        throws IOException {
        encodeStreamFully(new ByteArrayInputStream(data), outputstream);
    }

    public String encodeToStringFully(byte data[]) {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
        try {
            encodeStreamFully(bytearrayinputstream, bytearrayoutputstream);
        } catch (Exception e) {
            throw new Error(
                "CharacterEncoder.encodeBuffer internal error");
        }
        // Converts with the platform default charset, unlike encodeToString, which uses 8859_1.
        return bytearrayoutputstream.toString();
    }

    public void encodeBufferFully(ByteBuffer bytebuffer, OutputStream outputstream)
        throws IOException {
        byte data[] = toBytes(bytebuffer);
        encodeBytesFully(data, outputstream);
    }

    public String encodeBufferToStringFully(ByteBuffer bytebuffer) {
        byte data[] = toBytes(bytebuffer);
        return encodeToStringFully(data);
    }
}
