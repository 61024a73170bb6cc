/*
 * Learns word-to-word attachment statistics while parsing, and builds a dependency tree over the
 * words of each sentence. parse(String) splits text at punctuation and tokenizes it into
 * lower-case words. It then runs a memoized search over spans with parseWithLeftRoot and
 * parseWithRightRoot, which score candidate trees from the shared count tables. Finally it feeds
 * the winning tree back into those tables. Each call therefore changes the probabilities later
 * calls see, so the order of input sentences affects the results.
 */
package attraction;

import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class Parser {
	/**
	 * Total number of word occurrences counted so far; it is the denominator of the unigram
	 * estimate in p().
	 */
	long wordsProcessed = 0;
	/**
	 * Maps each word to a Long holding how many times it has occurred in accepted parses.
	 */
	Map wordTable = new HashMap();
	/**
	 * Maps a given word to an inner map from each word that was linked to it to a Long count;
	 * every link is recorded in both directions.
	 */
	Map connectionTable = new HashMap();
	/**
	 * Fallback probability returned whenever a count is zero, so an unseen pair shrinks a product
	 * without forcing it to zero.
	 */
	double defaultConditionalProbability = 0.0001;
	
	/**
	 * Debug switches; each one enables one group of trace prints through println(boolean, Object).
	 */
	boolean graftSwitch = false;
	boolean memoryReferenceSwitch = false;
	boolean recursiveBaseSwitch = false;
	boolean splittingSwitch = false;
	boolean bestResultSwitch = false;
	
	/**
	 * Returns null for text that has no words or contains a number; otherwise it returns the parse
	 * of the last non-null piece after splitting at punctuation.
	 */
	public Parse parse (String sentence) {
		int period = sentence.indexOf('.');
		int semicolon = sentence.indexOf(';');
		int colon = sentence.indexOf(':');
		int question = sentence.indexOf('?');
		
		// Picks the largest of the first positions of each mark. For "a. b? c", the period is at 1
		// and the question mark at 4, so the split is at 4 and "a. b" is split again on its own.
		int splitAt = Math.max(Math.max(Math.max(period, semicolon), colon), question);
		
		if (splitAt >= 0) {
			// Both sides are parsed, and so both are counted into the tables, even when only one
			// of them is returned.
			Parse first = parse(sentence.substring(0,splitAt));
			Parse second = parse(sentence.substring(splitAt+1));
			if (second != null) return second;
			else return first;
		}
		else {
			LinkedList list = new LinkedList();
			try {
				StreamTokenizer st = new StreamTokenizer(new StringReader(sentence));
				st.slashStarComments(true);
				st.slashSlashComments(true);
				// An apostrophe or a lone slash is skipped like other punctuation, not taken as a
				// quote or a comment that would swallow the rest of the sentence.
				st.ordinaryChar('\'');
				// Numbers are left to the default number parsing, which makes any numeric token
				// reject the whole piece.
				st.ordinaryChar('/');
				st.lowerCaseMode(true);
				while (st.nextToken() != StreamTokenizer.TT_EOF) {
					if (st.ttype == StreamTokenizer.TT_NUMBER) return null;
					if (st.ttype == StreamTokenizer.TT_WORD) list.add(st.sval);
				}
			}
			catch (Exception e) {}
			// Any exception ends tokenizing but keeps the words gathered so far.
			if (list.size() == 0) return null;
			String[] array = new String[list.size()];
			for (int i=0; i<list.size(); i++) {
				array[i] = (String) list.get(i);
			}
			return parse(array);				
		}
	}

	/**
	 * Allocates fresh memo tables for this sentence, so cached spans are never reused across
	 * sentences, while the count tables are.
	 */
	private Parse parse (String[] sentence) {
		for (int i=0; i< sentence.length; i++) {
			sentence[i] = sentence[i].toLowerCase();
		}
		Parse[][] leftRootMemorandum = new Parse[sentence.length][sentence.length];
		Parse[][] rightRootMemorandum = new Parse[sentence.length][sentence.length];
		Parse result = parse(sentence,0,sentence.length-1, leftRootMemorandum, rightRootMemorandum);
		// Counts the chosen tree before returning, so the next sentence is scored with this one's
		// links included.
		incrementCounts(result.getWords(), result.getLinks());
		return result;
	}
	
	/*
	 * Parses the span as a whole; simply delegates to the left-rooted parser.
	 */
	private Parse parse (String[] sentence, int start, int end, Parse[][] leftRootMemorandum, Parse[][] rightRootMemorandum) {
		return parseWithLeftRoot(sentence, start, end, 0, leftRootMemorandum, rightRootMemorandum);
	}
	
	/**
	 * Finds the most probable tree over sentence[start..end] whose root is the first word. In the
	 * returned links, entry k is the index, relative to start, of word k's head, or -1 for the
	 * root. The result is the best of two kinds of split, and ties keep the earlier candidate
	 * because the test uses a strict greater-than.
	 */
	private Parse parseWithLeftRoot (String[] sentence, int start, int end, int depth, Parse[][] leftRootMemorandum, Parse[][] rightRootMemorandum) {
		String printPrefix = "";
		for (int i=0; i<depth; i++) {
			printPrefix += " ";
		}
		// Only spans of three or more words are cached; one- and two-word spans are rebuilt each
		// time, which is cheap.
		Parse result = leftRootMemorandum[start][end];
		if (result != null) { 
			println(memoryReferenceSwitch, "Found remembered parsed phrase at "+start+", "+end);
			return result;
		}
		
		String[] words = new String[end-start+1];
		for (int i=0; i<words.length; i++) {
			words[i] = sentence[start+i];
		}
		result = new Parse(words);
		
		
		if (end == start) {
			println(recursiveBaseSwitch, "Just one word in left root parse.");
			result.setProbability(1);
			result.rootOneWord();
			return result;
		}
		
		if (end == start + 1) {
			println(recursiveBaseSwitch, "Just two words in left root parse.");
			// For two words, the second depends on the first: P(second | first) from the link
			// counts, with links [-1, 0].
			result.setProbability(pFirstGivenSecond(sentence[end],sentence[start]));  
			result.rootPairToLeft();
			return result;
		}

		
		// The entry is cached before the search. This is safe because every recursive call covers
		// a strictly shorter span or the other table, so this entry is read only after it is
		// complete.
		leftRootMemorandum[start][end] = result;
		
		// Starts below zero so the first candidate is always accepted, even when its product is 0.
		double bestProbabilitySoFar = -0.1;
		
		// Intermediate split: two left-rooted trees share word i. No new link is made, so the
		// score is just the product of the two sub-scores.
		for (int i = start+1; i < end; i++) {			
			Parse firstParse = parseWithLeftRoot(sentence,start,i,depth+1, leftRootMemorandum, rightRootMemorandum);
			Parse secondParse = parseWithLeftRoot(sentence,i,end,depth+1, leftRootMemorandum, rightRootMemorandum);
			double product = firstParse.getProbability()*secondParse.getProbability();
			
			println(splittingSwitch, "Trying intermediate "+firstParse+", "+secondParse);
			println(splittingSwitch, "...which yields "+firstParse.getProbability()+", "+secondParse.getProbability()+", "+product);

			if (product > bestProbabilitySoFar) {
				bestProbabilitySoFar = product;
				result.setProbability(product);
				result.setLinks(graftLeftRootedTreeToLeftRootedTree(firstParse.getLinks(),secondParse.getLinks()));
				println(splittingSwitch, printPrefix+"Intermediate improvement, "+i+", <"+result.getProbability()+">");
			}
		}
		
		// Terminal split: a left-rooted tree over start..i plus a right-rooted tree over i+1..end.
		// The last word is attached to the first word, so the score includes P(last | first).
		for (int i = start; i < end; i++) {
			Parse firstParse = parseWithLeftRoot(sentence,start,i,depth+1, leftRootMemorandum, rightRootMemorandum);
			Parse secondParse = parseWithRightRoot(sentence,i+1,end,depth+1, leftRootMemorandum, rightRootMemorandum);
			double p = pFirstGivenSecond(sentence[end],sentence[start]);
			double product =  p
							  *firstParse.getProbability()
							  *secondParse.getProbability();
			
			println(splittingSwitch, "Trying terminal "+firstParse+", "+secondParse);
			println(splittingSwitch, "...which yields "+firstParse.getProbability()+", "+secondParse.getProbability()+", "+p+", "+product);
		
			if (product > bestProbabilitySoFar) {
				bestProbabilitySoFar = product;			
				result.setProbability(product);
				result.setLinks(graftRightRootedTreeToLeftRootedTree(firstParse.getLinks(),secondParse.getLinks()));
				println(splittingSwitch, printPrefix+"Terminal improvement, "+i+", <"+result.getProbability()+">");
			}
		}
		println(bestResultSwitch,printPrefix+"Best observed: "+result+", <"+result.getProbability()+">");
		return result;	
	}
	
	
	/**
	 * Mirror of parseWithLeftRoot with the root on the last word. Terminal splits here attach the
	 * first word to the last and score P(first | last).
	 */
	private Parse parseWithRightRoot (String[] sentence, int start, int end, int depth, Parse[][] leftRootMemorandum, Parse[][] rightRootMemorandum) {
		String printPrefix = "";
		for (int i=0; i<depth; i++) {
			printPrefix += " ";
		}
		Parse result = rightRootMemorandum[start][end];
		if (result != null) {
			println(memoryReferenceSwitch, "Found remembered parsed phrase at "+start+", "+end);
			return result;
		}
		
		String[] words = new String[end-start+1];
		for (int i=0; i<words.length; i++) {
			words[i] = sentence[start+i];
		}
		result = new Parse(words);
		
		
		if (end == start) {
			println(recursiveBaseSwitch, "Just one word in right root parse.");
			result.setProbability(1);
			result.rootOneWord();
			return result;
		}
		
		if (end == start + 1) {
			println(recursiveBaseSwitch, "Just two words in right root parse.");
			// For two words, the first depends on the second, giving links [1, -1].
			result.setProbability(pFirstGivenSecond(sentence[start],sentence[end]));  
			result.rootPairToRight();
			return result;
		}

		
		rightRootMemorandum[start][end] = result;
		
		double bestProbabilitySoFar = -0.1;
		
		for (int i = start+1; i < end; i++) {			
			Parse firstParse = parseWithRightRoot(sentence,start,i,depth+1, leftRootMemorandum, rightRootMemorandum);
			Parse secondParse = parseWithRightRoot(sentence,i,end,depth+1, leftRootMemorandum, rightRootMemorandum);
			double product = firstParse.getProbability()*secondParse.getProbability();
			
			println(splittingSwitch, "Trying intermediate "+firstParse+", "+secondParse);
			println(splittingSwitch, "...which yields "+firstParse.getProbability()+", "+secondParse.getProbability()+", "+product);

			if (product > bestProbabilitySoFar) {
				bestProbabilitySoFar = product;
				result.setProbability(product);
				result.setLinks(graftRightRootedTreeToRightRootedTree(firstParse.getLinks(),secondParse.getLinks()));
				println(splittingSwitch, printPrefix+"Intermediate improvement, "+i+", <"+result.getProbability()+">");
			}
		}
		
		for (int i = start; i < end; i++) {
			Parse firstParse = parseWithLeftRoot(sentence,start,i,depth+1, leftRootMemorandum, rightRootMemorandum);
			Parse secondParse = parseWithRightRoot(sentence,i+1,end,depth+1, leftRootMemorandum, rightRootMemorandum);
			double p = pFirstGivenSecond(sentence[start],sentence[end]);
			double product =  p
							  *firstParse.getProbability()
							  *secondParse.getProbability();
			
			println(splittingSwitch, "Trying terminal "+firstParse+", "+secondParse);
			println(splittingSwitch, "...which yields "+firstParse.getProbability()+", "+secondParse.getProbability()+", "+p+", "+product);
		
			if (product > bestProbabilitySoFar) {
				bestProbabilitySoFar = product;			
				result.setProbability(product);
				result.setLinks(graftLeftRootedTreeToRightRootedTree(firstParse.getLinks(),secondParse.getLinks()));
				println(splittingSwitch, printPrefix+"Terminal improvement, "+i+", <"+result.getProbability()+">");
			}
		}
		println(bestResultSwitch,printPrefix+"Best observed: "+result+", <"+result.getProbability()+">");
		return result;	
	}

	
	// The two trees share one word (last of the first, first of the second); the root stays at the end.
	private int[] graftRightRootedTreeToRightRootedTree (int[] firstLinks, int[] secondLinks) {
		// The shared word takes its link from the second tree. For example, [1,-1] and [1,-1] give
		// [1, 2, -1], where the second tree's entries are shifted by firstLinks.length-1.
		int[] result = new int[firstLinks.length+secondLinks.length-1];
		
		for (int i=0; i<firstLinks.length-1; i++) {
			result[i] = firstLinks[i];
		}
		for (int i=firstLinks.length-1; i<result.length-1; i++) {
			result[i] = secondLinks[i-firstLinks.length+1] + firstLinks.length-1;
		}
		result[result.length-1] = -1;
		
		println(graftSwitch, "RightRight: "+stringify(firstLinks)+", "+stringify(secondLinks)+" --> "+stringify(result));
		return result;
	}


	// The two trees share one word (last of the first, first of the second); the root stays at the start.
	private int[] graftLeftRootedTreeToLeftRootedTree (int[] firstLinks, int[] secondLinks) {
		// The shared word keeps its link from the first tree, and secondLinks[0] (the second root)
		// is dropped. For example, [-1,0] and [-1,0] give [-1, 0, 1].
		int[] result = new int[firstLinks.length+secondLinks.length-1];
		
		for (int i=0; i<firstLinks.length; i++) {
			result[i] = firstLinks[i];
		}
		for (int i=firstLinks.length; i<result.length; i++) {
			result[i] = secondLinks[i-firstLinks.length+1] + firstLinks.length-1;
		}
		
		println(graftSwitch, "LeftLeft: "+stringify(firstLinks)+", "+stringify(secondLinks)+" --> "+stringify(result));
		return result;
	}

	
	// Adjacent trees; the last word (root of the second tree) is linked to the first word.
	private int[] graftRightRootedTreeToLeftRootedTree (int[] firstLinks, int[] secondLinks) {
		// The trees are laid end to end and the second is shifted by firstLinks.length. For
		// example, [-1] and [1,-1] give [-1, 2, 1], and setting the last entry to 0 then yields
		// [-1, 2, 0].
		int[] result = new int[firstLinks.length+secondLinks.length];
		
		for (int i=0; i<firstLinks.length; i++) {
			result[i] = firstLinks[i];
		}
		for (int i=firstLinks.length; i<result.length; i++) {
			result[i] = secondLinks[i-firstLinks.length]+firstLinks.length;
		}
		result[result.length-1] = 0;
		
		println(graftSwitch, "RightLeft: "+stringify(firstLinks)+", "+stringify(secondLinks)+" --> "+stringify(result));
		return result;
	}


	// Adjacent trees; the first word (root of the first tree) is linked to the last word.
	private int[] graftLeftRootedTreeToRightRootedTree (int[] firstLinks, int[] secondLinks) {
		// For example, [-1] and [1,-1] become [-1, 2, 1], and then [2, 2, -1] once the first word
		// points to the last and the last becomes the root.
		int[] result = new int[firstLinks.length+secondLinks.length];
		
		for (int i=0; i<firstLinks.length; i++) {
			result[i] = firstLinks[i];
		}
		for (int i=firstLinks.length; i<result.length; i++) {
			result[i] = secondLinks[i-firstLinks.length]+firstLinks.length;
		}
		result[0] = result.length-1;
		result[result.length-1] = -1;
		
		println(graftSwitch, "LeftRight: "+stringify(firstLinks)+", "+stringify(secondLinks)+" --> "+stringify(result));
		return result;
	}


	/**
	 * Unigram estimate count(word) / wordsProcessed, or the default when nothing has been counted
	 * or the word is unseen.
	 */
	private double p(String word) {
		if (wordsProcessed == 0) return defaultConditionalProbability;
		Object o = wordTable.get(word);
		if (o == null) return defaultConditionalProbability;
		double result = ((Long) o).longValue();
		return result/wordsProcessed;
	}
	
	/**
	 * Estimates P(first | second) = links between them / occurrences of second. For example, if
	 * "the" was counted 7 times and linked to "pilot" once, the result is 1/7; if either count is
	 * 0, the default is returned.
	 */
	private double pFirstGivenSecond(String first, String second) {
		long secondCount = getCount(second);
		if (secondCount == 0) return defaultConditionalProbability;
		long firstWhenSecondCount = getConnectedCount(first,second);
		if (firstWhenSecondCount == 0) return defaultConditionalProbability;
		return (double) firstWhenSecondCount/secondCount;
	}
	
	/**
	 * Joint estimate P(x | y)·P(y), using the default when the product is exactly zero.
	 */
	private double pJoint(String x, String y) {
		double result = pFirstGivenSecond(x,y)*p(y);
		if (result == 0) return defaultConditionalProbability;
		return result;
	}
	
	private long getCount (String word) {
		return getCount(word,wordTable);
	}
	
	/**
	 * A missing word counts as 0. A non-Long value is reported on stderr and also treated as 0.
	 */
	private long getCount (String word, Map table) {
		Object o = table.get(word);
		if (o == null) return 0;
		if (o instanceof Long) {
			return ((Long) o).longValue();
		}
		else {
			System.err.println("Found object of wrong type in word table.");
			return 0;
		}
	}

	private void putCount (String word, long l) {
		putCount(word, wordTable, l);
	}
	
	private void putCount (String word, Map table, long l) {
		table.put(word, new Long(l));
	}

	/**
	 * Creates and stores an empty inner map on a miss, so even lookups through getConnectedCount
	 * add entries to connectionTable.
	 */
	private Map getMap(String word) {
		Object o = connectionTable.get(word);
		if (o == null) {
			Map table = new HashMap();
			connectionTable.put(word, table);
			return table;
		}
		else return (Map) o;
	}
	
	/**
	 * Walks the parallel words and links arrays. Every word adds one to its own count and to
	 * wordsProcessed, and every non-root word also adds one link count with its head.
	 */
	private void incrementCounts(String[] words, int[] links) {
		for (int i=0; i<links.length; i++) {
			int target = links[i];
			incrementCount(words[i]);
			if (target >= 0) {
				incrementConnections(words[i],words[target]);
			}
		}
	}
	
	private void incrementCount(String word) {
		wordsProcessed++;
		putCount(word,getCount(word)+1);
	}
	
	/**
	 * Both directions are incremented, which is why pFirstGivenSecond gives the same numerator
	 * whichever argument order is used.
	 */
	private void incrementConnections (String wordA, String wordB) {
		putConnectedCount(wordA,wordB,getConnectedCount(wordA,wordB)+1);
		putConnectedCount(wordB,wordA,getConnectedCount(wordB,wordA)+1);
	}
	
	private void putConnectedCount (String connected, String given, long l) {
		Map table = getMap(given);
		putCount(connected,table,l);	
	}
	
	private long getConnectedCount (String connected, String given) {
		Map table = getMap(given);
		return getCount(connected,table);	
	}
	
	/**
	 * Formats an array as "[a, b, c]" for the graft traces.
	 */
	private String stringify(int[] array) {
		String result = "[";
		for (int i=0; i< array.length-1; i++) {
			result += array[i]+", ";
		}
		result += array[array.length-1]+"]";
		return result;
	}
	
	private void println (boolean x, Object o) {
		if (x) System.out.println(o);
	}
	
	/**
	 * A candidate tree for one span. words and links are parallel arrays, and links holds head
	 * indexes relative to the span, with -1 for the root.
	 */
	class Parse {
		String [] words;
		int [] links;
		double probability =0.0;
		
		public Parse (String[] w) {
			words = w;
			// Links start as all zeros until a root method or setLinks replaces them.
			links = new int[words.length];
		}
		
		public void rootOneWord() {
			if (links.length != 1) System.err.println("Tried to link one-word parse, but not one word!");
			links[0] = -1;
		}
		
		public void rootPairToLeft() {
			if (links.length != 2) System.err.println("Tried to link two-word parse, but not two words!");
			links[0] = -1;
			links[1] = 0;
		}

		public void rootPairToRight() {
			if (links.length != 2) System.err.println("Tried to link two-word parse, but not two words!");
			links[0] = 1;
			links[1] = -1;
		}

		public void setProbability(double p) {
			probability = p;
		}
		
		public double getProbability() {
			return probability;
		}

		public void setLinks(int[] l) {
			links = l;
		}
		
		public int[] getLinks() {
			return links;
		}
		
		public String[] getWords() {
			return words;
		}
		
		public String toString() {
			String result = "";
			for (int i=0; i<words.length; i++) {
				result += words[i]+"["+ links[i]+"] ";
			}
			result += " (p = "+getProbability()+")";
			return result;
		}
	}

	/**
	 * Seeds the tables with two-word phrases one call at a time, and then parses two full
	 * sentences that use the counts those calls built up.
	 */
	public static void main(String[] args) {
		Parser parser = new Parser();
		System.out.println(parser.parse("the pilot"));
		System.out.println(parser.parse("the driver"));
		System.out.println(parser.parse("the dog"));
		System.out.println(parser.parse("the cat"));
		System.out.println(parser.parse("the cow"));
		System.out.println(parser.parse("the train"));
		System.out.println(parser.parse("the airplane"));
		System.out.println(parser.parse("pilot saw"));
		System.out.println(parser.parse("driver saw"));
		System.out.println(parser.parse("over washington"));
		System.out.println(parser.parse("saw airplane"));
		System.out.println(parser.parse("saw train"));
		System.out.println(parser.parse("flying airplane"));
		System.out.println(parser.parse("flying pilot"));
		System.out.println(parser.parse("the pilot saw the train flying over washington."));
		System.out.println(parser.parse("the driver saw the airplane flying over washington."));
	}
}
