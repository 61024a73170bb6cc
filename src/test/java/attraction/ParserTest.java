/*
 * Checks a Parser whose results depend on what the same instance parsed before. Training phrases
 * are parsed first, and then a full sentence must give a fixed link array. The tokenizer is also
 * checked: it keeps only letter runs, splits on punctuation, and returns null for a string holding
 * a digit token or for an empty string.
 */
package attraction;

import static org.junit.Assert.*;

import org.junit.Test;

public class ParserTest {

	@Test
	public void mainPhrasesTrainTheSentenceParse() {
		Parser parser = new Parser();
		String[] phrases = {"the pilot", "the driver", "the dog", "the cat", "the cow", "the train",
				"the airplane", "pilot saw", "driver saw", "over washington", "saw airplane", "saw train",
				"flying airplane", "flying pilot"};
		// All phrases go through the same instance before the sentence, whose expected links rely
		// on them.
		for (int i=0; i<phrases.length; i++) {
			parser.parse(phrases[i]);
		}
		Parser.Parse result = parser.parse("the pilot saw the train flying over washington.");
		// The link array has one entry per word, eight here, and the first entry is -1.
		assertArrayEquals(new int[] {-1,0,1,4,2,1,5,6}, result.getLinks());
	}

	@Test
	public void onlyWordTokensAreParsed() {
		Parser parser = new Parser();
		Parser.Parse result = parser.parse("the pilot, who was tired, saw the train!");
		assertArrayEquals(new String[] {"the","pilot","who","was","tired","saw","the","train"}, result.getWords());
		assertEquals(8, result.getLinks().length);
		result = parser.parse("alice didn't see the cat and/or dog");
		// The apostrophe and the slash both split tokens, so didn't becomes didn and t.
		assertArrayEquals(new String[] {"alice","didn","t","see","the","cat","and","or","dog"}, result.getWords());
		assertNull(parser.parse("the 3 pilots"));
		assertNull(parser.parse(""));
	}
}
