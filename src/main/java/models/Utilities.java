/*
 * Turns arrays into bracketed, comma-separated text without spaces, so {3,0,7} becomes "[3,0,7]",
 * with one method per element type; the Clusterer uses them to print its word lists, similarity
 * rows and count vectors.
 */
package models;

public class Utilities {
    
  public static String arrayToString(Object[] array) {
    // The early return for an empty array keeps array[array.length-1] below from reading index -1.
    if (array.length == 0) return "[]";
    String result = "";
    result += "[";
    // Stopping one short of the end lets the last element take the closing bracket rather than a
    // trailing comma.
    for (int i = 0; i < array.length-1; i++) {
      result += array[i] + ",";
    }
    result += array[array.length-1] + "]";
    return result;
  }
  
  public static String numArrayToString(int[] array) {
    if (array.length == 0) return "[]";
    String result = "";
    result += "[";
    for (int i = 0; i < array.length-1; i++) {
      result += array[i] + ",";
    }
    result += array[array.length-1] + "]";
    return result;
  }
  
  public static String numArrayToString(long[] array) {
    if (array.length == 0) return "[]";
    String result = "";
    result += "[";
    for (int i = 0; i < array.length-1; i++) {
      result += array[i] + ",";
    }
    result += array[array.length-1] + "]";
    return result;
  }

  public static String numArrayToString(double[] array) {
    if (array.length == 0) return "[]";
    String result = "";
    result += "[";
    for (int i = 0; i < array.length-1; i++) {
      result += array[i] + ",";
    }
    result += array[array.length-1] + "]";
    return result;
  }
}
