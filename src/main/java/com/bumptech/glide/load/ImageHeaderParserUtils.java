/*
 * Finds an image's orientation or type by asking each ImageHeaderParser in list order and taking
 * the first answer that isn't the not-found value: -1 for orientation, UNKNOWN for type. The
 * stream variants mark the stream once, wrapping it in a PooledBufferedInputStream when mark isn't
 * supported, and reset after each parser so every parser starts from the same byte. The
 * file-descriptor variants instead open a fresh pooled stream over the rewound descriptor for each
 * parser and rewind again afterwards. The two private loops share this first-match logic through
 * small callback interfaces.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import pool.BufferPool;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import stream.PooledBufferedInputStream;

public abstract class ImageHeaderParserUtils {
    public static int getOrientationFromStream(List<ImageHeaderParser> list, final InputStream inputStream, final BufferPool pool) throws IOException {
        // A null stream yields -1, the same value as when no parser recognizes the data.
        if (inputStream == null) {
            return -1;
        }
        InputStream stream = inputStream;
        if (!inputStream.markSupported()) {
            stream = new PooledBufferedInputStream(inputStream, pool);
        }
        // The read limit is 5 × 1024 × 1024 bytes (5 MiB); under the InputStream mark contract,
        // reset is only guaranteed if a parser reads no more than that.
        stream.mark(5242880);
        // the parsers read from the (possibly wrapped) marked stream and rewind it afterwards
        final InputStream markedStream = stream;
        return applyOrientationParsers(list, new OrientationParser() {
            @Override
            public int parseOrientation(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getOrientation(markedStream, pool);
                } finally {
                    // Resetting in finally rewinds even when the parser returns early or throws,
                    // so the next parser, or the caller after a throw, sees the stream from the
                    // mark.
                    markedStream.reset();
                }
            }
        });
    }

    public static int getOrientationFromFileDescriptor(List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final BufferPool pool) throws IOException {
        return applyOrientationParsers(list, new OrientationParser() {
            @Override
            public int parseOrientation(ImageHeaderParser imageHeaderParser) throws IOException {
                PooledBufferedInputStream pooledBufferedInputStream = null;
                try {
                    // Each parser gets its own buffered stream over the descriptor that was just
                    // rewound, so bytes buffered by one parser never carry over to the next.
                    pooledBufferedInputStream = new PooledBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), pool);
                    return imageHeaderParser.getOrientation(pooledBufferedInputStream, pool);
                } finally {
                    if (pooledBufferedInputStream != null) {
                        try {
                            pooledBufferedInputStream.close();
                        } catch (IOException unused) {
                        }
                    }
                    // Rewinding again leaves the descriptor at its start for the next parser, or
                    // for the caller once parsing ends.
                    parcelFileDescriptorRewinder.rewindAndGet();
                }
            }
        });
    }

    public static ImageHeaderParser.ImageType getTypeFromStream(List<ImageHeaderParser> list, final InputStream inputStream, final BufferPool pool) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        InputStream stream = inputStream;
        if (!inputStream.markSupported()) {
            stream = new PooledBufferedInputStream(inputStream, pool);
        }
        stream.mark(5242880);
        // the parsers read from the (possibly wrapped) marked stream and rewind it afterwards
        final InputStream markedStream = stream;
        return applyTypeParsers(list, new TypeParser() {
            @Override
            public ImageHeaderParser.ImageType parseType(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(markedStream);
                } finally {
                    markedStream.reset();
                }
            }
        });
    }

    public static ImageHeaderParser.ImageType getTypeFromFileDescriptor(List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final BufferPool pool) throws IOException {
        return applyTypeParsers(list, new TypeParser() {
            @Override
            public ImageHeaderParser.ImageType parseType(ImageHeaderParser imageHeaderParser) throws IOException {
                PooledBufferedInputStream pooledBufferedInputStream = null;
                try {
                    pooledBufferedInputStream = new PooledBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), pool);
                    return imageHeaderParser.getType(pooledBufferedInputStream);
                } finally {
                    if (pooledBufferedInputStream != null) {
                        try {
                            pooledBufferedInputStream.close();
                        } catch (IOException unused) {
                        }
                    }
                    parcelFileDescriptorRewinder.rewindAndGet();
                }
            }
        });
    }

    /**
     * A null buffer gives UNKNOWN; otherwise every parser receives the same buffer object
     * directly.
     */
    public static ImageHeaderParser.ImageType getTypeFromBuffer(List<ImageHeaderParser> list, final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return applyTypeParsers(list, new TypeParser() {
            @Override
            public ImageHeaderParser.ImageType parseType(ImageHeaderParser imageHeaderParser) throws IOException {
                return imageHeaderParser.getType(byteBuffer);
            }
        });
    }

    /**
     * Parsers are tried in list order and the first result other than -1 wins, so earlier parsers
     * take precedence. An empty list returns -1, and an IOException from any parser stops the loop
     * and propagates.
     */
    private static int applyOrientationParsers(List<ImageHeaderParser> list, OrientationParser orientationParser) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            int parseOrientation = orientationParser.parseOrientation(list.get(i));
            if (parseOrientation != -1) {
                return parseOrientation;
            }
        }
        return -1;
    }

    /**
     * Same first-match loop as for orientation, with UNKNOWN as the not-found value; an empty list
     * gives UNKNOWN.
     */
    private static ImageHeaderParser.ImageType applyTypeParsers(List<ImageHeaderParser> list, TypeParser typeParser) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType parseType = typeParser.parseType(list.get(i));
            if (parseType != ImageHeaderParser.ImageType.UNKNOWN) {
                return parseType;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Callback that keeps the orientation loop independent of how each parser's input is prepared
     * and rewound.
     */
    private interface OrientationParser {
        int parseOrientation(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    private interface TypeParser {
        ImageHeaderParser.ImageType parseType(ImageHeaderParser imageHeaderParser) throws IOException;
    }
}
