package org.mortbay.fileop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;

/**
 * Stand-in for the i-jetty host's PcFile2Phone, which a phone supplies: saves the files of a
 * multipart request sent from the PC into a folder on the phone.
 */
public final class PcFile2Phone {

    /** The folder that the last upload was saved in. */
    public static String target_save_dir;

    /**
     * Writes each file part of the request into dir, creating it.
     *
     * @param option the host's option, passed false by its callers; nothing here depends on it
     * @return the saved files' absolute paths, or null when the request can't be read
     */
    public static List<String> upload(String dir, HttpServletRequest req, boolean option) {
        if (!ServletFileUpload.isMultipartContent(req)) {
            return null;
        }
        File target = new File(dir);
        target.mkdirs();
        List<String> saved = new ArrayList<String>();
        try {
            for (FileItem item : new ServletFileUpload(new DiskFileItemFactory()).parseRequest(req)) {
                String name = FilenameUtils.getName(item.getName());
                if (item.isFormField() || name == null || name.isEmpty()) {
                    continue;
                }
                File file = new File(target, name);
                item.write(file);
                saved.add(file.getAbsolutePath());
            }
        } catch (Exception e) {
            return null;
        }
        target_save_dir = target.getAbsolutePath();
        return saved;
    }
}
