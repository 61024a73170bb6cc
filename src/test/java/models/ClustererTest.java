/*
 * Checks that Clusterer builds word groups from YuretParser's word and link count tables, and that
 * the minimum weight argument decides which groups appear. It also checks that save and load give
 * back equal clusters, and that main writes a cluster file under the working directory that loads
 * into non-empty clusters.
 */
package models;

import static org.junit.Assert.*;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClustererTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void wordsLinkedToTheSameWordsCluster() {
    YuretParser parser = new YuretParser();
    // cat and dog each appear twice after the, while pig and hen each appear once after a.
    parser.parse("the cat. the dog. the cat. the dog. a pig. a hen.");
    Clusterer clusterer = new Clusterer();
    clusterer.init(parser.getWordCountTable(), parser.getLinkCountTable());

    List clusters = clusterer.cluster(0.6, 2);
    assertEquals(1, clusters.size());
    Clusterer.Cluster c = (Clusterer.Cluster) clusters.get(0);
    assertEquals(2, c.size());
    assertTrue(c.contains("cat") && c.contains("dog"));
    // pig and hen were seen once each: only with minWeight 1 do they form a cluster
    assertEquals(2, clusterer.cluster(0.6, 1).size());

    String file = new File(folder.getRoot(), "cluster.txt").getPath();
    clusterer.save(file);
    Clusterer loaded = new Clusterer();
    loaded.load(file);
    // The two cluster lists are compared with equals, so clusters built in memory and clusters
    // loaded from the file must match element by element.
    assertEquals(clusterer.cluster(0.6, 1), loaded.cluster(0.6, 1));
  }

  @Test
  public void mainBuildsTheClusterFileFromTheStory() {
    // main writes relative to the working directory, so both folders are created first. Any old
    // output is deleted so that the existence check proves a fresh write.
    new File("parses").mkdirs();
    new File("clustering").mkdirs();
    File file = new File("clustering/alice-3-cluster.txt");
    file.delete();
    Clusterer.main(new String[0]);
    assertTrue(file.exists());
    Clusterer loaded = new Clusterer();
    loaded.load(file.getPath());
    assertFalse(loaded.cluster(0.6, 5).isEmpty());
  }
}
