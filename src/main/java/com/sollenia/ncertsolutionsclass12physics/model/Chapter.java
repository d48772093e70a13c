package com.sollenia.ncertsolutionsclass12physics.model;

/**
 * One PDF of a chapter: its path in the "subfolder@/file name" form, and the name the list shows.
 */
public class Chapter {
    private String filePath;
    private String fileDisplayName;

    public Chapter(String filePath, String fileDisplayName) {
        this.filePath = filePath;
        this.fileDisplayName = fileDisplayName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileDisplayName() {
        return fileDisplayName;
    }
}
