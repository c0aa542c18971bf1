/*
 * A closeable body whose content can be read as text or as raw bytes.
 */
package ru.ok.tracer.base.http;

import java.io.Closeable;

public interface HttpBody extends Closeable {

    String getText();

    byte[] getBytes();
}
