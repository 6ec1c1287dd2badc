/*
 * Reads a text file into a string line by line, writes a string to a file after creating any
 * missing parent directories, and lists a directory tree recursively. Readers and writers are
 * closed in finally blocks, even when reading or writing fails.
 */
package de.dfki.crone.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;

public class FileUtils {

  public static String fileToString(String strFileName) throws IOException {
    FileReader fr = new FileReader(strFileName);
    try {
      return readerToString(fr);
    } finally {
      fr.close();
    }
  }

  public static void string2File(String strContent, String strFileName) throws Exception {
    File fNewFile = new File(strFileName);
    if (fNewFile.getParentFile() != null) {
      fNewFile.getParentFile().mkdirs();
    }
    FileWriter fileWriter = new FileWriter(fNewFile);
    try {
      fileWriter.write(strContent);
      fileWriter.flush();
    } finally {
      fileWriter.close();
    }
  }
  
  private static String readerToString(Reader reader) throws IOException {
    BufferedReader br = new BufferedReader(reader);
    StringWriter sr = new StringWriter();
    PrintWriter pw = new PrintWriter(sr);
    String line = null;

    // readLine strips each line terminator and println appends the platform separator, so CRLF
    // input comes back with the system separator, and a last line without a newline gains one.
    while ((line = br.readLine()) != null) {
      pw.println(line);
    }
    pw.close();
    return sr.getBuffer().toString();
  }
  
  public static ArrayList getAllDirsAndFiles(File directory) {
    ArrayList alDirsAndFiles = new ArrayList();
    
    if (directory.isDirectory()) {
    String[] children = directory.list();
      // an unreadable directory has no list and adds nothing
      for (int i = 0; children != null && i < children.length; i++) {
          File fChild = new File(directory, children[i]);
          alDirsAndFiles.add(fChild);
          // The order is depth-first: each child comes directly before its own descendants, e.g.
          // a, a/b, a/b/c, then d.
          alDirsAndFiles.addAll(getAllDirsAndFiles(fChild));
      }
      return alDirsAndFiles;
    }
    else {
      // A plain file or a missing path gives an empty list.
      return alDirsAndFiles;
    }
  }
  
}
