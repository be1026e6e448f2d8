/*
 * Holds the bytes of one storable along with its type, format and free-form properties. The bytes
 * go through a buffer that starts in memory and moves to a temporary file once it grows past
 * 5,242,880 bytes. Callers write through getOutputStream, which is the buffer itself, and each
 * getInputStream call opens a fresh reader over either a copy of the in-memory bytes or the temp
 * file. size reports how many bytes have been written.
 */
package com.ralbevex.realtime;

import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.cs.core.realtime.Storable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Encapsulates an XML entity. A Storable may or may not be stored in memory depending on that size. This mechanism
 * uses spilt-over to conserve memory usage when xml storables are too large (over 5Mb) to store in a string for instance
 * or when there are too many xml to store in a list <code>List&lt;String&gt;</code> for example.
 * 
 * Will be garbage collected automatically
 * 
 * 
 */
public class StorableImpl implements Storable {
    private String type;

    private String encoding;

    private SpilloverBuffer buffer;

    private Map<String, Object> props = new HashMap<String, Object>();

    static private Log log = LogFactory.getLog("Storable");

    public StorableImpl() {
        buffer = new SpilloverBuffer();
    }

    public InputStream getInputStream() {
        return buffer.getInputStream();
    }

    public OutputStream getOutputStream() {
        return buffer.getOutputStream();
    }

    public int size() {
        return buffer.size();
    }

    public String getType() {
        return type;
    }

    public String getFormat() {
        return encoding;
    }

    public Map<String, Object> getProperties() {
        return props;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFormat(String encoding) {
        this.encoding = encoding;
    }

    /**
     * Only write(int) is overridden, so the inherited array writes pass through it byte by byte
     * and count stays exact.
     */
    private class SpilloverBuffer extends OutputStream {

        private File file;

        private ByteArrayOutputStream baos;

        private OutputStream ostream = baos = new ByteArrayOutputStream();

        /**
         * Becomes true once the data lives in the temp file; from then on baos is null and ostream
         * writes to the file.
         */
        private boolean isSecondary = false;

        private int count;

        /** Max in-memory buffer size */
        private static final int MAX_INMEMORY_SIZE = 5242880;

        public SpilloverBuffer() {

        }

        public void write(int b) throws IOException {
            count++;
            // The byte that pushes count past the limit triggers the spill, e.g. the 5,242,881st
            // byte. If the temp file could not be set up, the count is rolled back and the write
            // fails instead of growing the in-memory buffer further.
            if (!isSecondary && count > MAX_INMEMORY_SIZE) {
                _doSpillover();
                if (!isSecondary) {
                    count--;
                    throw new IOException("Cannot spill storable over to a temporary file");
                }
            }
            ostream.write(b);
        }

        public int size() {
            return count;
        }

        /**
         * Closing flushes the buffered file stream, so a spilled buffer should be closed before it
         * is read, which lets the last buffered bytes reach the file.
         */
        public void close() throws IOException {
            if (null != ostream) {
                ostream.close();
            }
            ostream = null;
        }

        OutputStream getOutputStream() {
            return this;
        }

        /**
         * The in-memory case hands out a copy of the bytes, so later writes do not change a stream
         * already returned; a missing temp file is logged and yields null.
         */
        InputStream getInputStream() {
            InputStream istream = null;
            if (isSecondary) {
                try {
                    istream = new BufferedInputStream(new FileInputStream(file));
                } catch (FileNotFoundException e) {
                    log.error("Cannot create storable input stream because the file " + file.getAbsolutePath()
                            + " does not exist", e);
                }
            } else {
                istream = new ByteArrayInputStream(baos.toByteArray());
            }
            return istream;
        }

        /**
         * Copies what is in memory into the new file before switching streams, so the file holds
         * every byte written so far. isSecondary is set only after the copy succeeds, and write
         * checks it to detect a failed spill.
         */
        private void _doSpillover() {
            try {
                file = Utilities.createTempFile(true);
                file.deleteOnExit();
                OutputStream ostreamNew = new BufferedOutputStream(new FileOutputStream(file));

                byte[] bufArray = baos.toByteArray();
                for (byte b : bufArray) {
                    ostreamNew.write(b);
                }
                isSecondary = true;
                ostream = ostreamNew;
                baos.reset();
                baos = null;
            } catch (IOException e) {
                log.error("Cannot create storable output stream to file "
                        + (file == null ? null : file.getAbsolutePath()), e);
            }

        }

        /**
         * Removes the temp file when the buffer is collected; deleteOnExit also covers it at JVM
         * exit.
         */
        public void finalize() {
            if (null != file) {
                file.delete();
                file = null;
            }
        }
    }
}
