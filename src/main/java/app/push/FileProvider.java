/*
 * Hands the push configuration a list of files through getFiles.
 */
package app.push;

import java.io.File;
import java.util.List;

public interface FileProvider {
    /**
     * May be empty; the read-only List gives callers no way to change it.
     */
    List<File> getFiles();
}
