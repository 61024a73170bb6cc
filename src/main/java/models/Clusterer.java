package models;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the per-word link-count vectors and the pairwise similarity matrix built from them; both
 * are serialized by save and restored by load.
 */
public class Clusterer implements Serializable {

  private Map _wordToVector;  // a map from a word to its long[] vector
  private WordRecord[][] _similarityMatrix;

  private static boolean parserSwitch = true;
  private static boolean mergedSwitch = true;
  
  private boolean initSwitch = true;
  private boolean masterListSwitch;
  private boolean sumInvariantSwitch;
  private boolean vectorSwitch;
  private boolean similarityMatrixSwitch;
  private boolean clusterSwitch;
  private boolean mergeSwitch = true;
  private boolean debugSwitch = true;
  private boolean timerSwitch = true;

  public Clusterer() {
    _wordToVector = new HashMap();
  }

  public void init(Map wordMap_, Map linkMap_) {
    println(initSwitch, "Initializing with " + wordMap_.size() + " words");
    long start = System.currentTimeMillis();
    
    // Sorting fixes one order, so index j in every vector and column j of the matrix both mean
    // masterWordList[j].
    List words = new ArrayList(wordMap_.keySet());
    Collections.sort(words);
    String[] masterWordList = (String[])words.toArray(new String[0]);
    println(masterListSwitch, "Master Word List: " + 
        Utilities.arrayToString(masterWordList));
    
    // preprocessing: build the vectors
    println(vectorSwitch, "Building word vectors...");
    for (int i = 0; i < masterWordList.length; i++) {
      String word = masterWordList[i];
      long[] vector = new long[masterWordList.length];
      for (int j = 0; j < masterWordList.length; j++) {
        String other = masterWordList[j];
        // Entry j counts links from word to masterWordList[j]; a word with no link table gets an
        // all-zero vector.
        vector[j] = getLinkCount(word, other, linkMap_);
      }
      
      _wordToVector.put(word, vector);      
      println(vectorSwitch, "  " + i + "(" + word + "): " + 
          Utilities.numArrayToString(vector));
    }
    println(debugSwitch, "Word Vectors Completed.");
    
    // calculate the similarity matrix; it's symmetric, with 1 on the diagonal,
    // so only half of it is actually computed
    _similarityMatrix = new WordRecord[masterWordList.length][masterWordList.length]; 
    println(similarityMatrixSwitch, "Building similarity matrix...");
    // Rows must be filled in ascending order, because a cell below the diagonal copies from row j,
    // which is already built when j < i.
    for (int i = 0; i < masterWordList.length; i++) {
      for (int j = 0; j < masterWordList.length; j++) {
        String word = masterWordList[i];
        String other = masterWordList[j];
        double similarity;
        if (i == j) {
          similarity = 1;
        } else if (j < i) {
          // the matrix is symmetric; reuse the already computed mirror entry
          similarity = _similarityMatrix[j][i]._similarity;
        } else {
          // Cosine similarity of the two count vectors.
          similarity = cosineSimilarity((long[])_wordToVector.get(word), 
                                     (long[])_wordToVector.get(other));
        }
        // Weight is the count of the row word in wordMap_, so every record in a row carries the
        // same weight.
        _similarityMatrix[i][j] = new WordRecord(word, other, similarity, 
                                                 getWordCount(word, wordMap_));
      }
      if (i%25 == 0) {
        println(debugSwitch, "Similarity Matrix at word " + i);
      }
      println(similarityMatrixSwitch, "  " + i + "(" + masterWordList[i] + ")" +
          Utilities.arrayToString(_similarityMatrix[i]));
    }
    println(debugSwitch, "Similarity Matrix Completed");
    long end = System.currentTimeMillis();
    long diff = end - start;
    // For example, 125000 ms gives 2 minutes 5 seconds.
    long seconds = diff/1000;
    long minutes = seconds/60;
    seconds = seconds%60;
    println(timerSwitch, "Time to init: " + minutes + " minutes " + seconds +
        " seconds");
  }
  
  /**
   * 
   * To find a cluster of a given word, just get the row corresponding to that 
   * word.
   * 
   * @param threshold the cosine similarity threshold
   * @param minWeight the weight threshold
   * @return a list of clusters, sorted by descending size
   */
  public List cluster(double threshold, // the threshold for how similar vectors must be
      long minWeight // the minimum number of times a source word must have been seen
      ) {
    println(debugSwitch, "Building clusters with threshold " + threshold + 
        " and min weight " + minWeight + "...");
    
    List clusters = new LinkedList();
    for (int i = 0; i < _similarityMatrix.length; i++) {
      Cluster c = new Cluster(_similarityMatrix[i], threshold, minWeight);
      // The diagonal entry usually puts the row word in its own cluster, so size > 1 keeps rows
      // with at least one other word.
      if (c.size() > 1) {
        clusters.add(c);
        println(clusterSwitch, i + ": " + c);
      }
    }
    // Sorted largest first, so merging starts from the biggest clusters.
    Collections.sort(clusters);
    
    // now merge all the clusters with overlaps
    mergeAllClusters(clusters);
    
    // and clean up by resorting
    Collections.sort(clusters);
    return clusters;
  }
  
  /**
   * Merges all clusters in a given list such that there are no two remaining
   * that overlap by at least 50%.
   */
  private void mergeAllClusters(List clusters) {    
    // Each merge shrinks the list, so the loop ends once every remaining cluster has been examined
    // in a row without a merge.
    if (clusters.size() == 0)  return;    
      // look for a merge for the first item; whether or not one is found,
      // it goes back to the end of the list. Stop once a full run of the
      // list has produced no merges.
      int noMergeCount = 0;
      while (noMergeCount < clusters.size()) {
        Set mergeables = new HashSet();
        Cluster toMerge = (Cluster)clusters.remove(0);
        Iterator i = clusters.iterator();
        while(i.hasNext()) {
          Cluster c = (Cluster)i.next();
          if (toMerge.overlaps(c)) {
            mergeables.add(c);
          }
        }
        if (mergeables.size() > 0) {
          noMergeCount = 0;
          // removeAll uses Cluster.equals, so every cluster whose word set equals a mergeable one
          // is removed too.
          clusters.removeAll(mergeables);
          Iterator toMergeIter = mergeables.iterator();
          while (toMergeIter.hasNext()) {
            Cluster other = (Cluster)toMergeIter.next();
            toMerge.mergeWith(other);
          }
          clusters.add(toMerge);
        } else {
          // no merge for this one; count it and put it back at the end
          noMergeCount++;
          clusters.add(toMerge);
        }
      }
  }
  
  public void save(String filename) {
    File file = new File(filename);
    try {
      FileOutputStream out = new FileOutputStream(file);
      ObjectOutputStream s = new ObjectOutputStream(out);
      // load reads the objects back in this same order.
      s.writeObject(_wordToVector);
      // WordRecord is an inner class, so writing it also writes its enclosing Clusterer, which
      // must therefore stay Serializable.
      s.writeObject(_similarityMatrix);
      s.flush();
      s.close();
    } catch (FileNotFoundException fnfe) {
      fnfe.printStackTrace();
    } catch (IOException ioe) {
      ioe.printStackTrace();
    }
  }
  
  public void load(String filename) {
    println(debugSwitch, "Loading cluster file " + filename + "...");
    File file = new File(filename);
    try {
      FileInputStream in = new FileInputStream(file);
      ObjectInputStream s = new ObjectInputStream(in);
      
      // Both are read before either field is set, so a failed read keeps the old pair.
      Map wordToVector = (Map)s.readObject();
      WordRecord[][] similarityMatrix = (WordRecord[][])s.readObject();
      s.close();
      _wordToVector = wordToVector;
      _similarityMatrix = similarityMatrix;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  

  private long dotProduct(long[] vector1, long[] vector2) {
    // A mismatch is only reported; the loop still runs over vector1's length.
    if (vector1.length != vector2.length) {
      System.err.println("Vectors have different lengths");
    }

    long sum = 0;

    for (int i = 0; i < vector1.length; i++) {
      sum += vector1[i] * vector2[i];
    }

    return sum;
  }

  private double length(long[] vector) {
    long sum = 0;

    for (int i = 0; i < vector.length; i++) {
      sum += vector[i] * vector[i];
    }

    return Math.sqrt(sum);
  }

  /**
   * Returns dot(v1, v2) / (|v1| * |v2|). For example, [1,2] and [2,4] give 10 / (sqrt(5) *
   * sqrt(20)) = 1.0. An all-zero vector gives NaN, which fails every threshold comparison.
   */
  private double cosineSimilarity(long[] vector1, long[] vector2) {
    if (vector1.length != vector2.length) {
      System.out.println("Vectors have different lengths");
    }

    double size1 = length(vector1);
    double size2 = length(vector2);
    return dotProduct(vector1, vector2) / (size1 * size2);
  }

  private long getLinkCount(String first, String second, Map table) {
    Map linkTable = (Map)table.get(first);
    // A word with no entry in the link map links to nothing.
    if (linkTable == null)  return 0;
    return getWordCount(second, linkTable);
  }
  
  private long getWordCount(String word, Map table) {
    Long value = (Long)table.get(word);
    if (value == null)  return 0;
    return value.longValue();
  }
  
  class WordRecord implements Comparable, Serializable {
    String _source;
    String _target;
    double _similarity;
    double _weight;
    
    public WordRecord(String source_, String target_, double similarity_,
        double weight_) {
      _source = source_;
      _target = target_;
      _similarity = similarity_;
      _weight = weight_;
    }
    
    /**
     * Orders by descending similarity; higher similarity sorts first.
     */
    public int compareTo(Object o) {
      WordRecord other = (WordRecord)o;
      if (_similarity < other._similarity) {
        return 1;
      } else if (_similarity == other._similarity) {
        return 0;
      } else {
        return -1;
      }
    }
    
    public boolean equals(Object o) {
      if (o == null || !(o instanceof WordRecord))  return false;
      WordRecord other = (WordRecord)o;
      if (_source == other._source && _target == other._target &&
          _similarity == other._similarity && _weight == other._weight) {
        return true;
      } else {
        return false;
      }
    }
    
    public String toString() {
      return _target + "(" + _similarity + ")";
    }
  }

  // basically, a thin wrapper around a Set
  class Cluster implements Comparable, Serializable {
    private String _source;
    private Set _strings;
    
    public Cluster(WordRecord[] words_, double threshold_, long minWeight_) {
      _strings = new HashSet();
      if (words_.length > 0) {
        // Every record in a row shares the same source, so the first one names the cluster; an
        // empty row leaves it null.
        _source = words_[0]._source;
      }
      // get all words in the row where similarity is above the threshold
      for (int i = 0; i < words_.length; i++) {
        // Weight is the source word's count, so a source below minWeight_ yields an empty cluster.
        if (words_[i]._similarity >= threshold_ && 
            words_[i]._weight  >= minWeight_) {
          _strings.add(words_[i]._target);
        }
      }
    }
    
    private Cluster() {
      _strings = new HashSet();
    }
    
    public int size() {
      return _strings.size();
    }
    
    public boolean contains(String s) {
      return _strings.contains(s);
    }
    
    /**
     * Returns true if the shared words make up at least 50% of either this
     * cluster or the given one.
     */
    public boolean overlaps(Cluster other) {
      double numOverlaps = 0;
      Iterator i = other._strings.iterator();
      while (i.hasNext()) {
        if (_strings.contains(i.next()))  numOverlaps++;
      }
      
      // For example, {a,b,c,d} and {a,b} share 2 words; 2/2 = 1.0 passes. Clusters from cluster()
      // all have more than one word, so neither divisor is zero there.
      if (numOverlaps/this.size() >= 0.5 || numOverlaps/other.size() >= 0.5) {
        return true;
      } else {
        return false;
      }
    }
    
    public void mergeWith(Cluster other) {
      _strings.addAll(other._strings);
    }
    
    /**
     * Orders by descending size; larger clusters sort first.
     */
    public int compareTo(Object o) {
      Cluster other = (Cluster)o;
      if (this.size() < other.size()) {
        return 1;
      } else if (this.size() == other.size()) {
        return 0;
      } else {
        // this.size() > other.size()
        return -1;
      }
    }
    
    public boolean equals(Object o) {
      if (o == null || !(o instanceof Cluster))  return false;
      Cluster other = (Cluster)o;
      return this._strings.equals(other._strings);
    }
    
    public int hashCode() {
      return _strings.hashCode();
    }
    
    public String toString() {
      String result = "";
      if (size() == 0) return result;
      result += "\n" + size() + "-word cluster[" + _source + "]: ";
      Iterator i = _strings.iterator();
      while (i.hasNext()) {
        result += i.next().toString();
        if (i.hasNext()) {
          result += ", ";
        }
      }
      return result;
    }
  }
  
  private static void println(boolean flag, Object o) {
    if (flag) System.out.println(o);
  }
  
  public static void main(String[] args) {
    YuretParser parser = new YuretParser();
    Clusterer clusterer = new Clusterer();

    // PARSE THE STORY AND BUILD THE CLUSTER FILE
    parser.parse(new File("stories/alice-3.txt"));
    println(parserSwitch, parser);
    clusterer.init(parser.getWordCountTable(), parser.getLinkCountTable());
    clusterer.save("clustering/alice-3-cluster.txt");

    // RUN CLUSTERING
    clusterer.load("clustering/alice-3-cluster.txt");
    // Keeps words with similarity at least 0.6 whose source word was seen at least 5 times.
    println(mergedSwitch, clusterer.cluster(0.6, 5));
  }
}
