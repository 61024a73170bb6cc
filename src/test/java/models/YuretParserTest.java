/*
 * Checks YuretParser's training, persistence and file parsing. A shared phrase list, ending with a
 * full sentence, is parsed before a second sentence whose links and probability are fixed, and
 * each parse by that instance is written as one line of temp.txt in the working directory. Saving
 * then loading must reproduce the count tables and later parses, and loading a missing file must
 * leave a fresh parser. Parsing a story file must write one line per sentence to
 * parses/farm-parse.txt and count the words across line breaks.
 */
package models;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class YuretParserTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The last entry is a whole sentence, so the sentence tested later shares most of its words
	 * and links with trained text.
	 */
	static final String[] PHRASES = {"the pilot", "the driver", "the dog", "the cat", "the cow", "the train",
			"the airplane", "pilot saw", "driver saw", "over washington", "saw airplane", "saw train",
			"flying airplane", "flying pilot", "the pilot saw the train flying over washington."};

	@Test
	public void mainPhrasesTrainTheSentenceParseAndReachTempFile() throws Exception {
		YuretParser parser = new YuretParser();
		for (int i=0; i<PHRASES.length; i++) {
			parser.parse(PHRASES[i]);
		}
		YuretParser.Parse result = parser.parse("the driver saw the airplane flying over washington.");
		assertArrayEquals(new int[] {-1,0,1,4,2,4,5,6}, result.getLinks());
		// The tolerance is zero, so any change in the scoring arithmetic makes this fail.
		assertEquals(4.115226337448559E-4, result.getProbability(), 0);
		List lines = Files.readAllLines(new File("temp.txt").toPath());
		// There is one line per training phrase plus one for the tested sentence, and the last
		// line is that parse's string form.
		assertEquals(PHRASES.length+1, lines.size());
		assertEquals(result.toString(), lines.get(PHRASES.length));
	}

	@Test
	public void saveThenLoadGivesTheSameTables() throws Exception {
		YuretParser parser = new YuretParser();
		for (int i=0; i<PHRASES.length; i++) {
			parser.parse(PHRASES[i]);
		}
		String file = new File(folder.getRoot(), "tables.ser").getPath();
		parser.save(file);
		YuretParser loaded = new YuretParser();
		loaded.load(file);
		// the maps' order may differ after loading, so the tables are compared as maps
		assertEquals(parser.toString().split("\n")[0], loaded.toString().split("\n")[0]);
		assertEquals(parser.getWordCountTable(), loaded.getWordCountTable());
		assertEquals(parser.getLinkCountTable(), loaded.getLinkCountTable());
		String next = "the driver saw the airplane flying over washington.";
		assertEquals(parser.parse(next).toString(), loaded.parse(next).toString());

		// Loading a file that does not exist does not throw here and leaves the tables as empty as
		// a new parser's.
		YuretParser missing = new YuretParser();
		missing.load(new File(folder.getRoot(), "none.ser").getPath());
		assertEquals(new YuretParser().toString(), missing.toString());
	}

	@Test
	public void storyFileIsParsedIntoParsesFolder() throws Exception {
		File story = folder.newFile("farm.txt");
		// The line break falls between the and horse, and the count checks show it separates words
		// rather than joining them into thehorse.
		Files.write(story.toPath(), "The girl didn't wash the\nhorse. The dog and/or cat ran.\n".getBytes());
		new File("parses").mkdirs();
		File out = new File("parses/farm-parse.txt");
		out.delete();
		YuretParser parser = new YuretParser();
		parser.parse(story);
		// Two sentences give two output lines.
		assertEquals(2, Files.readAllLines(out.toPath()).size());
		assertEquals(Long.valueOf(1), parser.getWordCountTable().get("horse"));
		assertNull(parser.getWordCountTable().get("thehorse"));
		assertEquals(Long.valueOf(1), parser.getWordCountTable().get("cat"));
		// The output file lives outside the temporary folder, so it is removed by hand.
		out.delete();
	}
}
