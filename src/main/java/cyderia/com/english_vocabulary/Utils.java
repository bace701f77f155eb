/*
 * Holds a shared constant naming a download folder.
 */
package cyderia.com.english_vocabulary;

public class Utils {
    public static final String downloadDirectory = "English_vocabulary_download";
}
