/*
 * Sorts files in ascending order of File.lastModified(), oldest first; a file that does not exist
 * reports 0 and so sorts first.
 */
package io.trtc.tuikit.atomicxcore.impl.extension;

import java.io.File;
import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * Compares [File]s by their last-modified timestamp, oldest first.
 */
public final class FileLastModifiedComparator implements Comparator<File> {

    @Override
    public final int compare(File a, File b) {
        // Both long timestamps are boxed and compared by their natural order.
        return ComparisonsKt.compareValues(a.lastModified(), b.lastModified());
    }

}
